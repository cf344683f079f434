// Stand-in for React Native's BaseReactPackage: modules by name, view managers, module info provider.
package V1

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

abstract class c_2 {
    open fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
    abstract fun getModule(name: String, context: ReactApplicationContext): NativeModule?
    abstract fun getReactModuleInfoProvider(): r2.a_2
}
