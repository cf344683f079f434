// Stand-in for ContextCompat.getMainExecutor: the context's main-thread executor.
package v0

import android.content.Context
import java.util.concurrent.Executor

object u_2 {
    @JvmStatic fun i(context: Context): Executor = context.mainExecutor
}
