// Stand-in for React Native's new-architecture feature flag (off until the app turns it on).
package app.config

object ArchitectureFlags {
    @JvmStatic
    var enabled = false

    @JvmStatic
    fun isNewArchitectureEnabled() = enabled
}
