package decoder

/**
 * The strings of this source are hidden, and they stay hidden: this decodes nothing.
 * Each call returns its first argument as given, so every hidden string is "".
 */
object StringDecoder {
    @JvmStatic
    fun decode(data: String, key: String): String = data

    @JvmStatic
    fun xorDecrypt(data: String, key: String): String = data
}
