// Stand-in for CameraX's fallback run when the GL executor rejects work: records that it ran.
package fallbacks

class FallbackAction(val kind: Int) : Runnable {
    var ran = false

    override fun run() {
        ran = true
    }
}
