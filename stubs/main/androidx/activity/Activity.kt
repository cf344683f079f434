// Stand-in for androidx.activity: a plain Activity base and the small holders the dispatch classes run.
package androidx.activity

/**
 * Unlike androidx's ComponentActivity, this adds nothing to Activity: no lifecycle, saved state or
 * back-press dispatcher.
 */
open class ComponentActivity : android.app.Activity()

/** Something handed to an owner: the callback an [h_2] calls with that owner. */
fun interface y_2 {
    fun a(owner: n_2)
}

/** Hands [b] to its owner [c] when run. */
class h_2(val b: y_2, val c: n_2) : Runnable {
    override fun run() = b.a(c)
}

/** An owner whose runner [a] runs each action handed to it and keeps it in [Runner.ran]. */
open class n_2 {
    @JvmField val a = Runner()

    class Runner {
        val ran = ArrayList<Runnable>()

        fun a(action: Runnable) {
            ran.add(action)
            action.run()
        }
    }
}

/** Holds an action [b] that is run once and then cleared. */
class k_2(@JvmField var b: Runnable?)

/** Holds an action that [a] runs. */
class o_2(val b: Runnable) {
    companion object {
        @JvmStatic fun a(owner: o_2) = owner.b.run()
    }
}
