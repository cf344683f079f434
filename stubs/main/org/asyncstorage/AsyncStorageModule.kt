// Stand-in for the async-storage React Native module and the provider that lists it.
package org.asyncstorage

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * Unlike the library module, this stub has no storage methods and only reports its name.
 */
class AsyncStorageModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName() = "RNAsyncStorage"
}

class AsyncStorageModuleInfoProvider : ReactModuleInfoProvider {
    override fun getReactModuleInfos() = mapOf(
        "RNAsyncStorage" to ReactModuleInfo("RNAsyncStorage", AsyncStorageModule::class.java.name, false, false, false)
    )
}
