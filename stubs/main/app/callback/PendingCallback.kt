// Stand-in for a pending callback: execute() runs the stored action.
package app.callback

class PendingCallback(private val action: Runnable) {
    fun execute() = action.run()
}
