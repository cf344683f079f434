/*
 * Clears status and navigation bar contrast enforcement on a window; both setters need API 29 or
 * later.
 */
package camera

import android.view.Window

object WindowHelper {
    // The camera preview runs edge to edge, so the system bars get no contrast scrim over it.
    fun configure(window: Window) {
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}
