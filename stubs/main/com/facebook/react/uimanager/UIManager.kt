// Stand-in for React Native's uimanager: the UI manager module, the view manager base, and two
// small stored-action runners (one class under both names).
package com.facebook.react.uimanager

class UIManagerModule(private val uiImplementation: Any) {
    fun getUIImplementation(): Any = uiImplementation
}

abstract class ViewManager<T, C>

class a0_2(private val action: Runnable) {
    fun invoke() = action.run()
}

typealias b0_2 = a0_2
