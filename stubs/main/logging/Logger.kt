// Stand-in for CameraX's logger: debug lines go to android.util.Log.
package logging

import android.util.Log

object Logger {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
