// Stand-in for a threads utility: j() checks that it runs on the main thread.
package Q3

import android.os.Looper

object a_2 {
    fun j() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
}
