// Stand-in for activity-recreate compat: the main handler and reflective handles on Activity/ActivityThread.
package app.recreate

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

object ActivityRecreation {
    private val thread: Class<*>? = try { Class.forName("android.app.ActivityThread") } catch (e: Throwable) { null }

    private fun method(name: String, vararg types: Class<*>): Method? =
        try { thread?.getDeclaredMethod(name, *types)?.apply { isAccessible = true } } catch (e: Throwable) { null }

    /**
     * A missing field throws and fails this object's initialisation, where androidx's
     * ActivityRecreator yields null.
     */
    private fun field(name: String): Field = Activity::class.java.getDeclaredField(name).apply { isAccessible = true }

    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val relaunchMethod: Method? = method(
        "requestRelaunchActivity", IBinder::class.java, List::class.java, List::class.java, Int::class.java,
        Boolean::class.java, Configuration::class.java, Configuration::class.java, Boolean::class.java, Boolean::class.java
    )
    @JvmField val stopMethodThreeParams: Method? =
        method("performStopActivity", IBinder::class.java, Boolean::class.java, String::class.java)
    @JvmField val stopMethodTwoParams: Method? = method("performStopActivity", IBinder::class.java, Boolean::class.java)
    @JvmField val tokenField: Field = field("mToken")
    @JvmField val mainThreadField: Field = field("mMainThread")
}

/** Watches the lifecycle of [activity], the one being recreated: records the events it gets, in order. */
class RecreationCallbacks(val activity: Activity) : Application.ActivityLifecycleCallbacks {
    /**
     * Only records events; ActivityRecreator's callbacks also queue the old activity's stop once
     * it pauses.
     */
    val events = ArrayList<String>()

    private fun note(a: Activity, event: String) {
        if (a === activity) events.add(event)
    }

    override fun onActivityCreated(a: Activity, state: Bundle?) = note(a, "created")
    override fun onActivityStarted(a: Activity) = note(a, "started")
    override fun onActivityResumed(a: Activity) = note(a, "resumed")
    override fun onActivityPaused(a: Activity) = note(a, "paused")
    override fun onActivityStopped(a: Activity) = note(a, "stopped")
    override fun onActivitySaveInstanceState(a: Activity, state: Bundle) = note(a, "saved")
    override fun onActivityDestroyed(a: Activity) = note(a, "destroyed")
}
