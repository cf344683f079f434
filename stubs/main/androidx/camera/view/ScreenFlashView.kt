// Stand-in for CameraX's screen-flash view, a plain View whose alpha is animated.
package androidx.camera.view

import android.content.Context
import android.view.View

class ScreenFlashView(context: Context) : View(context)
