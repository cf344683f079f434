// Stand-in for a font-request callback: keeps the typeface it is handed.
package fonts

import android.graphics.Typeface

class FontRequestCallback {
    var typeface: Typeface? = null

    fun onTypefaceReady(tf: Typeface) {
        typeface = tf
    }
}
