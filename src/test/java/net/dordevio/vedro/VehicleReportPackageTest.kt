/*
 * One VehicleReportPackage class serves a single module, chosen by its constructor kind: 0 the
 * report module, 1 the safe area context module, 2 async storage. For each kind, the test asks
 * getModule for all three names and expects the kind's own module and null for the others. It also
 * checks the module info filed under the kind's name. Finally it checks that only kind 1 brings
 * view managers: the safe area provider and view managers, in that order.
 */
package net.dordevio.vedro

import app.camera.VehicleReportPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.th3rdwave.safeareacontext.SafeAreaContextModule
import com.th3rdwave.safeareacontext.SafeAreaProviderManager
import com.th3rdwave.safeareacontext.SafeAreaViewManager
import org.asyncstorage.AsyncStorageModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VehicleReportPackageTest {
    @Test
    fun eachKindServesOnlyItsOwnModule() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val names = listOf("VehicleReport", "RNCSafeAreaContext", "RNAsyncStorage")
        val types = listOf(VehicleReportModule::class.java, SafeAreaContextModule::class.java, AsyncStorageModule::class.java)
        for (kind in 0..2) {
            val reactPackage = VehicleReportPackage(kind)
            for (name in names) {
                val module = reactPackage.getModule(name, context)
                if (name == names[kind]) assertTrue(types[kind].isInstance(module)) else assertNull(module)
            }
            // getValue throws if the kind's own name is missing from the module infos.
            val info = reactPackage.getReactModuleInfoProvider().getReactModuleInfos().getValue(names[kind])
            assertEquals(types[kind].name, info.className)
        }
        assertTrue(VehicleReportPackage(0).createViewManagers(context).isEmpty())
        assertEquals(
            listOf(SafeAreaProviderManager::class.java, SafeAreaViewManager::class.java),
            VehicleReportPackage(1).createViewManagers(context).map { it.javaClass },
        )
    }
}
