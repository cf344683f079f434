package app.camera

import M4.j_2
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.uimanager.ViewManager
import com.th3rdwave.safeareacontext.SafeAreaContextModule
import com.th3rdwave.safeareacontext.SafeAreaProviderManager
import com.th3rdwave.safeareacontext.SafeAreaViewManager
import net.dordevio.vedro.VehicleReportModule
import org.asyncstorage.AsyncStorageModule

/**
 * Kind picks the package: 0 is VehicleReport, 1 is safe-area context, and anything else is async
 * storage with the base class's view managers.
 */
class VehicleReportPackage(
    private val kind: Int,
) : V1.c_2() {
    override fun createViewManagers(reactContext: ReactApplicationContext) : List<ViewManager<*, *>> {
        when (kind) {
            0 -> {
                val viewManagers: List<ViewManager<*, *>> = emptyList<ViewManager<*, *>>()
                return viewManagers
            }
            1 -> {
                val viewManagers: List<ViewManager<*, *>> = listOf(SafeAreaProviderManager(), SafeAreaViewManager())
                return viewManagers
            }
            else -> return super.createViewManagers(reactContext)
        }
    }

    override fun getModule(name: String, context: ReactApplicationContext): NativeModule? {
        return when (kind) {
            // Each kind serves only its own module name and returns null for any other name.
            0 -> if (name == "VehicleReport") VehicleReportModule(context) else null
            1 -> if (name == "RNCSafeAreaContext") SafeAreaContextModule(context) else null
            else -> if (name == "RNAsyncStorage") AsyncStorageModule(context) else null
        }
    }

    override fun getReactModuleInfoProvider(): r2.a_2 {
        when (kind) {
            0 -> {
                val moduleInfo = ReactModuleInfo(
                    "VehicleReport",
                    VehicleReportModule::class.java.name,
                    false,
                    false,
                    false,
                )
                return j_2(0, moduleInfo)
            }
            // Info comes from SafeAreaContextModule's q2.a_2 annotation. Without that annotation
            // the map stays empty and the module is not listed.
            1 -> {
                val moduleInfos = HashMap<String, ReactModuleInfo>()
                val moduleClass = SafeAreaContextModule::class.java
                val annotation = moduleClass.getAnnotation(q2.a_2::class.java)
                if (annotation != null) {
                    moduleInfos[annotation.name] = ReactModuleInfo(
                        annotation.name,
                        moduleClass.name,
                        true,
                        annotation.needsEagerInit,
                        true,
                    )
                }
                return j_2(1, moduleInfos)
            }
            else -> return com.imagepicker.c_2(1)
        }
    }
}
