/*
 * Maps six decoded platform names to the ids 1 to 6 and back.
 */
package ad.callback

import decoder.StringDecoder

object AdPlatform {
    val platformOne = StringDecoder.decode("", "")
    val platformTwo = StringDecoder.decode("", "")
    val platformThree = StringDecoder.decode("", "")
    val platformFour = StringDecoder.decode("", "")

    init {
        StringDecoder.decode("", "")
    }

    val platformFive = StringDecoder.decode("", "")
    val platformSix = StringDecoder.decode("", "")

    /**
     * Branches match in order, so a name matching none of the six yields 0.
     */
    @JvmStatic
    fun toId(name: String): Int = when (name) {
        platformOne -> 1
        platformTwo -> 2
        platformThree -> 3
        platformFour -> 4
        platformFive -> 5
        platformSix -> 6
        else -> 0
    }

    /**
     * Ids outside 1 to 6, including the 0 that toId returns, fall back to platformOne.
     */
    @JvmStatic
    fun toName(id: Int): String = when (id) {
        1 -> platformOne
        2 -> platformTwo
        3 -> platformThree
        4 -> platformFour
        5 -> platformFive
        6 -> platformSix
        else -> platformOne
    }
}
