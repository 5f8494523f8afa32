/*
 * Vibrates the device for a given duration or with a pattern, or cancels vibration. Each call
 * looks up the vibrator again. On Android 12 (API S) and later it goes through VibratorManager's
 * default vibrator, and before that it gets the Vibrator system service directly.
 */
package ads.util

import decoder.StringDecoder
import android.app.Application
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager

object VibrationHelper {
  fun vibrate(application: Application, duration: Long) {
    val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val vibratorManager = application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
      vibratorManager.defaultVibrator
    } else {
      @Suppress("DEPRECATION")
      application.getSystemService(StringDecoder.decode("", "")) as Vibrator
    }
    // The duration is in milliseconds, as the Vibrator API defines it.
    vibrator.vibrate(duration)
  }

  fun vibratePattern(application: Application, pattern: LongArray, repeat: Int) {
    val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val vibratorManager = application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
      vibratorManager.defaultVibrator
    } else {
      @Suppress("DEPRECATION")
      application.getSystemService(StringDecoder.decode("", "")) as Vibrator
    }
    // repeat is the index in the pattern to loop from, or -1 to play the pattern once.
    vibrator.vibrate(pattern, repeat)
  }
  fun cancelVibration(application: Application) {
    val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val vibratorManager = application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
      vibratorManager.defaultVibrator
    } else {
      @Suppress("DEPRECATION")
      application.getSystemService(StringDecoder.decode("", "")) as Vibrator
    }
    // Only cancel is guarded here; exceptions from the vibrate methods reach the caller.
    try {
      vibrator.cancel()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
