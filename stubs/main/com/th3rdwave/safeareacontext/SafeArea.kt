// Stand-in for react-native-safe-area-context: its module (listed through @ReactModule) and view managers.
package com.th3rdwave.safeareacontext

import android.widget.FrameLayout
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ViewManager

@ReactModule(name = "RNCSafeAreaContext")
class SafeAreaContextModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Exports no constants, unlike the library's module, which exports initialWindowMetrics.
     */
    override fun getName() = "RNCSafeAreaContext"
}

class SafeAreaProviderManager : ViewManager<FrameLayout, Any>()

class SafeAreaViewManager : ViewManager<FrameLayout, Any>()
