// Stand-in for React Native's ReactRootView (old-architecture root view): a FrameLayout with its Fabric flag.
package com.facebook.react

import android.content.Context
import android.widget.FrameLayout

class ReactRootView(context: Context) : FrameLayout(context) {
    var isFabric = false
        private set

    fun setIsFabric(fabric: Boolean) { isFabric = fabric }
}
