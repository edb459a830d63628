package unnamed

import android.util.Log

/**
 * The app's trace log: each line goes to logcat under the tag "AppLogger".
 */
class AppLogger {

    class Logger {
        fun log(message: String) {
            Log.d("AppLogger", message)
        }
    }

    companion object {
        @JvmField
        val logger = Logger()

        @JvmField
        val instance = logger

        @JvmStatic
        fun log(message: String) = logger.log(message)
    }
}
