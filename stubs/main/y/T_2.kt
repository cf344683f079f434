// Stand-in for CameraX's config options bundle (ImageOutputConfig): keyed options, target rotation and size keys.
package y

open class T_2(@JvmField val options: MutableMap<String, Any?> = LinkedHashMap()) {
    fun d(key: String, default: Any?): Any? = if (options.containsKey(key)) options[key] else default

    /** The target rotation, or [default] when none is stored. */
    fun v(default: Int) = d(c0, default) as Int

    fun insertOption(key: String, value: Any?) {
        options[key] = value
    }

    fun p(key: String, value: Any?) = insertOption(key, value)

    companion object {
        const val c0 = "camerax.core.imageOutput.targetRotation"
        const val d0 = "camerax.core.imageOutput.appTargetRotation"
        const val f0 = "camerax.core.imageOutput.targetResolution"
        const val TARGET_ASPECT_RATIO = "camerax.core.imageOutput.targetAspectRatio"
        const val TARGET_ROTATION = c0
        const val APP_TARGET_ROTATION = d0

        @JvmStatic fun from(bundle: T_2) = T_2(LinkedHashMap(bundle.options))

        /** A config may not set both a target resolution and a target aspect ratio. */
        @JvmStatic fun validate(config: T_2) = require(config.d(f0, null) == null || config.d(TARGET_ASPECT_RATIO, null) == null) {
            "Cannot use both setTargetResolution and setTargetAspectRatio on the same config."
        }
    }
}
