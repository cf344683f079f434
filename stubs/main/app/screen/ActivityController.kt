// Stand-in for React Native's ReactActivity-side holder: the activity and the delegate it loads with.
package app.screen

import android.app.Activity
import app.delegate.ScreenDelegate

class ActivityController(val activity: Activity) {
    var delegate: ScreenDelegate? = null
}
