// Stand-in for React Native's ReactActivityDelegate state: the activity, its host, surface or root view.
package app.delegate

import android.app.Activity
import app.config.ArchitectureFlags
import app.host.HostHandle
import app.surface.AppSurface
import com.facebook.react.ReactRootView

class ScreenDelegate(val activity: Activity, val host: HostHandle?) {
    var surface: AppSurface? = null
    var rootView: ReactRootView? = null
    val fabricEnabled = ArchitectureFlags.isNewArchitectureEnabled()
}
