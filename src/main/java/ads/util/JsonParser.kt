package ads.util

import com.google.gson.Gson

/** JSON to objects and back, on Gson. */
object JsonParser {
    private val gson = Gson()

    fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)

    fun <T> parse(json: String?, type: Class<T>): T? = fromJson(json, type)

    fun toJson(obj: Any?): String = gson.toJson(obj)
}
