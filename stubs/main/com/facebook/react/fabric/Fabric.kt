// Stand-in for React Native's Fabric UI manager: its mount-notification state, read and written
// through the static accessors, and the binding that records reported mounts.
package com.facebook.react.fabric

class FabricUIManagerBinding {
    val reportedMounts = ArrayList<Int>()

    fun reportMount(surfaceId: Int) { reportedMounts.add(surfaceId) }
}

class FabricUIManager {
    var binding: FabricUIManagerBinding? = null
    var destroyed = false
    var mountNotificationScheduled = false
    var pendingMountSurfaceIds: List<Int> = ArrayList()

    companion object {
        @JvmStatic fun c(manager: FabricUIManager) = manager.binding
        @JvmStatic fun d(manager: FabricUIManager) = manager.destroyed
        @JvmStatic fun i(manager: FabricUIManager) = manager.pendingMountSurfaceIds
        @JvmStatic fun k(manager: FabricUIManager, scheduled: Boolean) { manager.mountNotificationScheduled = scheduled }
        @JvmStatic fun l(manager: FabricUIManager, ids: List<Int>) { manager.pendingMountSurfaceIds = ids }
    }
}
