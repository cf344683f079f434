// Stand-in for CameraX's executors: the direct one and the main thread's (posting to the main Looper).
package common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

open class TaskExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

object ExecutorProvider {
    private val direct = Executor { it.run() }

    @JvmStatic fun direct(): Executor = direct
    @JvmStatic fun mainThread(): Executor = TaskExecutor(Handler(Looper.getMainLooper()))
}
