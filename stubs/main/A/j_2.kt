// Stand-in for CameraX's executors: the direct executor.
package A

object j_2 {
    @JvmStatic fun n() = common.ExecutorProvider.direct()
}
