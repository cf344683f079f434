// Stand-in for React Native's ReactModuleInfo: what a package lists about one of its modules.
package com.facebook.react.module.model

class ReactModuleInfo(
    val name: String,
    val className: String,
    val canOverrideExistingModule: Boolean,
    val needsEagerInit: Boolean,
    val isTurboModule: Boolean,
)
