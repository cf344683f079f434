// Stand-in for CameraX's surface processing: a GL renderer that keeps its state (no real GL runs), the surface
// processor that feeds it, its outputs, snapshots and release callbacks.
package processing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import app.dispatch.DispatchTask
import camera.ColorRange
import common.ExecutorProvider
import concurrent.FutureSource
import concurrent.ResultSink
import functions.ValueConsumer
import gl.SourceFormat
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

open class GlRenderer {
    var initialized = false
    var glThread: Thread = Thread.currentThread()
    var textureId = 0
    var colorRange: ColorRange? = null
    var inputFormat = SourceFormat.DEFAULT
    val currentProgram get() = "$inputFormat program"
    var programInUse: String? = null
    val surfaces = ArrayList<Surface>()

    /**
     * There is no already-initialized check, where CameraX's OpenGlRenderer.init throws; textureId
     * comes from a process-wide counter, not from GL.
     */
    open fun init(range: ColorRange) {
        glThread = Thread.currentThread()
        colorRange = range
        textureId = newTexture()
        initialized = true
    }

    fun useProgram(program: String) {
        programInUse = program
    }

    /**
     * Skips OpenGlRenderer's initialized and GL-thread checks, and adds duplicates, which CameraX
     * ignores.
     */
    fun registerOutputSurface(surface: Surface) {
        surfaces.add(surface)
    }

    fun unregisterOutputSurface(surface: Surface) {
        surfaces.remove(surface)
    }

    companion object {
        private var textures = 0
        fun newTexture() = ++textures
    }
}

typealias RenderProcessor = SurfaceProcessor

open class SurfaceProcessor(
    open val renderer: GlRenderer = GlRenderer(),
    val glHandler: Handler = Handler(Looper.getMainLooper()),
    val glExecutor: Executor = ExecutorProvider.direct(),
) : SurfaceTexture.OnFrameAvailableListener {
    val pendingSnapshots = ArrayList<SnapshotRequest>()
    val outputSurfaces = HashMap<SurfaceOutput, Surface>()
    var inputSurfaceCount = 0
    var frameCount = 0

    /**
     * Falls back only when the executor rejects; CameraX's DefaultSurfaceProcessor also runs the
     * fallback once it is released.
     */
    fun runOnGl(runnable: Runnable, fallback: Runnable) {
        try {
            glExecutor.execute(runnable)
        } catch (e: RejectedExecutionException) {
            fallback.run()
        }
    }

    fun runOnRenderThread(runnable: Runnable, fallback: Runnable) = runOnGl(runnable, fallback)

    /**
     * Updates no texture image and renders nothing to the output surfaces, unlike CameraX's
     * processor.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        frameCount++
        takeSnapshots()
    }

    /** Completes each pending snapshot with its request (quality, rotation) as the result. */
    fun takeSnapshots() {
        while (pendingSnapshots.isNotEmpty()) pendingSnapshots.removeAt(0).let { it.completer.set(it) }
    }
}

class SnapshotRequest(val quality: Int, val rotation: Int, val completer: ResultSink)

/** No camera frames arrive under the host, so the snapshot is taken from the frame at hand right after queueing. */
class SnapshotSource(val processor: SurfaceProcessor, val quality: Int, val rotation: Int) : FutureSource {
    override fun attach(completer: ResultSink): Any? {
        processor.runOnGl(
            Runnable {
                DispatchTask(processor, SnapshotRequest(quality, rotation, completer), 2).run()
                processor.takeSnapshots()
            },
            Runnable { completer.setException(Exception("Failed to snapshot: renderer is released.")) },
        )
        return "SurfaceProcessor#snapshot"
    }
}

class SurfaceOutput(val surface: Surface) {
    var executor: Executor? = null
    var closeCallback: ValueConsumer? = null
    var closed = false

    fun getSurface(executor: Executor, closeCallback: ValueConsumer): Surface {
        this.executor = executor
        this.closeCallback = closeCallback
        return surface
    }

    fun close() {
        closed = true
    }
}

/** Hands a finished input surface back: releases texture and surface and lowers the processor's input count. */
open class SurfaceReleaseCallback(
    val processor: SurfaceProcessor,
    val request: Any?,
    val surfaceTexture: SurfaceTexture,
    val surface: Surface,
) : ValueConsumer {
    override fun accept(value: Any?) {
        surfaceTexture.setOnFrameAvailableListener(null)
        surfaceTexture.release()
        surface.release()
        processor.inputSurfaceCount--
    }
}

class ResultForwarder(val kind: Int, val completer: ResultSink) : ValueConsumer {
    override fun accept(value: Any?) {
        completer.set(value)
    }
}
