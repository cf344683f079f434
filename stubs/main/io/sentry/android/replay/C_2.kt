// Stand-in for Sentry's replay recorder: g holds the root views; j(view) takes a resized root view.
package io.sentry.android.replay

import android.view.View
import java.lang.ref.WeakReference

class C_2 {
    val g = ArrayList<WeakReference<View>>()
    var resizedView: View? = null

    fun j(view: View) { resizedView = view }
}
