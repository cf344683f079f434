// Stand-in for CameraX's thread factory: each thread runs its command at background priority.
package threading

import app.dispatch.DispatchTask
import java.util.concurrent.ThreadFactory

class BackgroundThreadFactory(private val name: String = "CameraX-background") : ThreadFactory {
    override fun newThread(command: Runnable) = Thread(DispatchTask(this, command, 1), name)
}
