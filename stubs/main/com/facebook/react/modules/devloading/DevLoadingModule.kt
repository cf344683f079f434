// Stand-in for React Native's DevLoadingModule: the dev loading view's shown state.
package com.facebook.react.modules.devloading

class DevLoadingModule {
    var isShowing = false

    companion object {
        // Hides the loading view.
        @JvmStatic
        fun b(module: DevLoadingModule) { module.isShowing = false }
    }
}
