// Stand-in for the Fabric mount-notification task's holder of its UI manager.
package app.fabric

import com.facebook.react.fabric.FabricUIManager

class MountReporter(val uiManager: FabricUIManager)
