// Stand-in for the camera screen-flash view, a plain View whose alpha is animated.
package L

import android.content.Context
import android.view.View

class p_2(context: Context) : View(context)
