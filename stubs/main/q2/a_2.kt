// Stand-in for React Native's @ReactModule annotation (kept at runtime).
package q2

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class a_2(val name: String, val needsEagerInit: Boolean = false)
