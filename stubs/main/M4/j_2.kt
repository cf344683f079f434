// Stand-in for a package's module info provider: kind 0 lists one module info, kind 1 a ready map.
package M4

import com.facebook.react.module.model.ReactModuleInfo

class j_2(private val kind: Int, private val value: Any) : r2.a_2 {
    @Suppress("UNCHECKED_CAST")
    override fun getReactModuleInfos(): Map<String, ReactModuleInfo> =
        if (kind == 0) (value as ReactModuleInfo).let { mapOf(it.name to it) } else value as Map<String, ReactModuleInfo>
}
