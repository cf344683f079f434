// Stand-in for React Native's TurboModuleManager: creates modules by name through the host's packages.
package com.facebook.react.internal.turbomodule.core

import com.facebook.react.bridge.NativeModule
import com.facebook.react.runtime.ReactHostImpl

class TurboModuleManager(private val host: ReactHostImpl) {
    fun getEagerInitModuleNames(): List<String> = host.packages
        .flatMap { it.getReactModuleInfoProvider().getReactModuleInfos().values }
        .filter { it.needsEagerInit }
        .map { it.name }

    fun getModule(name: String): NativeModule? = host.getNativeModule(name)
}
