// Stand-in for CameraX's config options bundle (ImageOutputConfig): keyed options, target rotation and size keys.
package cameraconfig

open class OptionsBundle(@JvmField val options: MutableMap<String, Any?> = LinkedHashMap()) {
    fun retrieveOption(key: String, default: Any?): Any? = if (options.containsKey(key)) options[key] else default

    /** The target rotation, or [default] when none is stored. */
    fun getTargetRotation(default: Int) = retrieveOption(TARGET_ROTATION, default) as Int

    fun insertOption(key: String, value: Any?) {
        options[key] = value
    }

    companion object {
        const val TARGET_ROTATION = "camerax.core.imageOutput.targetRotation"
        const val APP_TARGET_ROTATION = "camerax.core.imageOutput.appTargetRotation"
        const val TARGET_RESOLUTION = "camerax.core.imageOutput.targetResolution"
        const val TARGET_ASPECT_RATIO = "camerax.core.imageOutput.targetAspectRatio"

        @JvmStatic fun from(bundle: OptionsBundle) = OptionsBundle(LinkedHashMap(bundle.options))

        /** A config may not set both a target resolution and a target aspect ratio. */
        @JvmStatic fun validate(config: OptionsBundle) =
            require(config.retrieveOption(TARGET_RESOLUTION, null) == null || config.retrieveOption(TARGET_ASPECT_RATIO, null) == null) {
                "Cannot use both setTargetResolution and setTargetAspectRatio on the same config."
            }
    }
}
