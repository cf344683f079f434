// Stand-in for React Native's edge-to-edge window setup: content behind transparent system bars.
package app.window

import android.graphics.Color
import android.os.Build
import android.view.Window

object WindowStyler {
    @JvmStatic
    var enabled = false

    @JvmStatic
    @Suppress("DEPRECATION")
    fun apply(window: Window) {
        if (Build.VERSION.SDK_INT >= 30) window.setDecorFitsSystemWindows(false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }
}
