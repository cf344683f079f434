// Stand-in for React Native's BaseReactPackage: modules by name, view managers, module info provider.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ViewManager

abstract class BaseReactPackage {
    open fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
    abstract fun getModule(name: String, context: ReactApplicationContext): NativeModule?
    abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider
}
