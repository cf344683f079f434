// Stand-in for CameraX's threads utility: checkMainThread() checks that it runs on the main thread.
package threading

import android.os.Looper

object Threads {
    fun checkMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
}
