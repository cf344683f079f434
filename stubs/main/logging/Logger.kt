// Stand-in for CameraX's logger: debug and info lines go to android.util.Log.
package logging

import android.util.Log

object Logger {
    @JvmStatic
    fun debug(tag: String, message: String) {
        // Always logs, unlike CameraX's Logger, which checks the log level first.
        Log.d(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }
}
