/*
 * Returns the current local date and time formatted with one shared formatter, whose pattern is
 * fixed when the object is initialised.
 */
package ads.util

import decoder.StringDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object TimeUtils {
    private val formatter = DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))
    @JvmStatic
    fun getCurrentTime(): String {
        return LocalDateTime.now().format(formatter)
    }
}
