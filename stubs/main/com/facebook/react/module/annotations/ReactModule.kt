// Stand-in for React Native's @ReactModule annotation (kept at runtime).
package com.facebook.react.module.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ReactModule(val name: String, val needsEagerInit: Boolean = false)
