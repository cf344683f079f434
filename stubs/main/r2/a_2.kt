// Stand-in for React Native's ReactModuleInfoProvider.
package r2

import com.facebook.react.module.model.ReactModuleInfo

interface a_2 {
    fun getReactModuleInfos(): Map<String, ReactModuleInfo>
}
