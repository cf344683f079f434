// Stand-in for a logger: i() logs at info level through android.util.Log.
package c2

import android.util.Log

object c_2 {
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
