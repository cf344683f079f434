/*
 * Owns the process-wide React host, built on first access, and turns on the architecture flag at
 * process start.
 */
package net.dordevio.vedro

import android.app.Application
import app.camera.VehicleReportPackage
import app.config.ArchitectureFlags
import app.host.HostApplication
import com.facebook.react.runtime.ReactHostImpl

class MainApplication : Application(), HostApplication {
    // Built on first use with the three packages: VehicleReport, safe-area context, async storage.
    val reactHostHolder: Lazy<ReactHostImpl> = lazy {
        ReactHostImpl(this, listOf(VehicleReportPackage(0), VehicleReportPackage(1), VehicleReportPackage(2)))
    }

    override fun onCreate() {
        super.onCreate()
        // This must run before MainActivity runs task 12, which throws if the flag is off.
        ArchitectureFlags.enabled = true
    }
}
