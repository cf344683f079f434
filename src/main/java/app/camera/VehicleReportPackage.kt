/*
 * Registers React Native native code for one of three packages chosen by kind. Kind 0 exposes
 * VehicleReportModule, kind 1 the safe-area module and its two view managers, and any other kind
 * AsyncStorage. For each kind, the module name given by getReactModuleInfoProvider is the name
 * that getModule answers to.
 */
package app.camera

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ViewManager
import com.th3rdwave.safeareacontext.SafeAreaContextModule
import com.th3rdwave.safeareacontext.SafeAreaProviderManager
import com.th3rdwave.safeareacontext.SafeAreaViewManager
import net.dordevio.vedro.VehicleReportModule
import org.asyncstorage.AsyncStorageModule
import org.asyncstorage.AsyncStorageModuleInfoProvider

class VehicleReportPackage(
    private val kind: Int,
) : BaseReactPackage() {
    override fun createViewManagers(reactContext: ReactApplicationContext) : List<ViewManager<*, *>> {
        when (kind) {
            // The app module supplies no native views.
            0 -> return emptyList()
            1 -> return listOf(SafeAreaProviderManager(), SafeAreaViewManager())
            else -> return super.createViewManagers(reactContext)
        }
    }

    override fun getModule(name: String, context: ReactApplicationContext): NativeModule? {
        return when (kind) {
            // Any name other than this kind's own module yields null.
            0 -> if (name == VehicleReportModule.NAME) VehicleReportModule(context) else null
            1 -> if (name == "RNCSafeAreaContext") SafeAreaContextModule(context) else null
            else -> if (name == "RNAsyncStorage") AsyncStorageModule(context) else null
        }
    }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        when (kind) {
            0 -> {
                val moduleInfo = ReactModuleInfo(
                    VehicleReportModule.NAME,
                    VehicleReportModule::class.java.name,
                    false,
                    false,
                    false,
                )
                // Keyed by VehicleReportModule.NAME, so the map has exactly one entry.
                return ReactModuleInfoProvider { mapOf(moduleInfo.name to moduleInfo) }
            }
            // Info comes from SafeAreaContextModule's @ReactModule annotation. Without that annotation
            // the map stays empty and the module is not listed.
            1 -> {
                val moduleInfos = HashMap<String, ReactModuleInfo>()
                val moduleClass = SafeAreaContextModule::class.java
                val annotation = moduleClass.getAnnotation(ReactModule::class.java)
                if (annotation != null) {
                    // The module is eager only if its annotation asks for it, whereas kind 0
                    // passes false in this position.
                    moduleInfos[annotation.name] = ReactModuleInfo(
                        annotation.name,
                        moduleClass.name,
                        true,
                        annotation.needsEagerInit,
                        true,
                    )
                }
                // The lambda returns the same map instance on every call.
                return ReactModuleInfoProvider { moduleInfos }
            }
            else -> return AsyncStorageModuleInfoProvider()
        }
    }
}
