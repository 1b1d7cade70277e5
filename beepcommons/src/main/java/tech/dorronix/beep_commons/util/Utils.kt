/*
 * Logs each line to Logcat under the tag Beep and, once storeLog has run, appends it to that file.
 */
package tech.dorronix.beep_commons.util

import android.util.Log
import java.io.File

class Utils {

    companion object {

        private const val TAG = "Beep"

        @Volatile
        private var logPath: String? = null

        /**
         * Every later log line is also appended to this file.
         */
        fun storeLog(path: String) {
            logPath = path
        }

        fun printLog(message: String) {
            Log.d(TAG, message)
            // A failed write throws out of printLog.
            logPath?.let { File(it).appendText("$message\n") }
        }
    }
}
