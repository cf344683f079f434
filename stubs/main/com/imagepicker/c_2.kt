// Stand-in for the module info provider that lists the async-storage module.
package com.imagepicker

import com.facebook.react.module.model.ReactModuleInfo
import org.asyncstorage.AsyncStorageModule

class c_2(val kind: Int) : r2.a_2 {
    override fun getReactModuleInfos() = mapOf(
        "RNAsyncStorage" to ReactModuleInfo("RNAsyncStorage", AsyncStorageModule::class.java.name, false, false, false)
    )
}
