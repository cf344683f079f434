// Stand-in for CameraX's GL utilities: state checks and the renderer's input formats.
package gl

object GlChecks {
    @JvmStatic
    fun checkInitialized(flag: Boolean, expected: Boolean) {
        check(flag == expected) { if (expected) "renderer is not initialized" else "renderer is already initialized" }
    }

    @JvmStatic
    fun checkGlThread(thread: Thread) {
        check(Thread.currentThread() === thread) { "not on the GL thread" }
    }
}

enum class SourceFormat { YUV, DEFAULT }
