// Stand-in for a loader's task: update() brings it in line with its stopped flag.
package app.loader

class LoaderTask {
    var stopped = false
    var active = true

    fun update() {
        active = !stopped
    }
}
