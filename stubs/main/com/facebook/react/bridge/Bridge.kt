// Stand-in for React Native's bridge (com.facebook.react.bridge): module base types, a promise
// that keeps its settlement, map- and list-backed data, and the context that hands on activity events.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

interface NativeModule {
    fun getName(): String
    fun invalidate()
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule {
    open fun getConstants(): Map<String, Any>? = null
    override fun invalidate() {}
}

annotation class ReactMethod

open class BaseActivityEventListener {
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}

class ReactApplicationContext(context: Context) : ContextWrapper(context.applicationContext) {
    private val listeners = CopyOnWriteArrayList<BaseActivityEventListener>()
    var currentActivity: Activity? = null
        private set

    fun addActivityEventListener(listener: BaseActivityEventListener) { listeners.add(listener) }
    fun removeActivityEventListener(listener: BaseActivityEventListener) { listeners.remove(listener) }
    /**
     * Unlike this stub, React Native's context does not clear the current activity on pause; it
     * keeps it until the host is destroyed.
     */
    fun onHostResume(activity: Activity) { currentActivity = activity }
    fun onHostPause(activity: Activity) { if (currentActivity === activity) currentActivity = null }
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in listeners) listener.onActivityResult(activity, requestCode, resultCode, data)
    }
}

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

// Keeps the first settlement; later calls are ignored, as with a real promise.
class PromiseImpl : Promise {
    var settled = false; private set
    var value: Any? = null; private set
    var code: String? = null; private set
    var message: String? = null; private set
    var error: Throwable? = null; private set

    override fun resolve(value: Any?) {
        if (settled) return
        settled = true
        this.value = value
    }
    override fun reject(code: String, message: String?) = reject(code, message, null)
    override fun reject(code: String, message: String?, throwable: Throwable?) {
        if (settled) return
        settled = true
        this.code = code
        this.message = message
        error = throwable
    }
}

interface ReadableMapKeySetIterator {
    fun hasNextKey(): Boolean
    fun nextKey(): String
}

interface ReadableMap {
    fun hasKey(name: String): Boolean
    fun isNull(name: String): Boolean
    fun getString(name: String): String?
    fun getArray(name: String): ReadableArray?
    fun getMap(name: String): ReadableMap?
    fun keySetIterator(): ReadableMapKeySetIterator
    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
    fun putDouble(key: String, value: Double)
    fun putBoolean(key: String, value: Boolean)
}

interface ReadableArray {
    fun size(): Int
    fun getString(index: Int): String?
    fun getMap(index: Int): ReadableMap?
    fun toArrayList(): ArrayList<Any?>
}

private fun plain(value: Any?): Any? = when (value) {
    is ReadableMap -> value.toHashMap()
    is ReadableArray -> value.toArrayList()
    else -> value
}

class JavaOnlyMap : WritableMap {
    private val map = LinkedHashMap<String, Any?>()

    override fun hasKey(name: String) = map.containsKey(name)
    override fun isNull(name: String) = map[name] == null
    override fun getString(name: String) = map[name] as String?
    override fun getArray(name: String) = map[name] as ReadableArray?
    override fun getMap(name: String) = map[name] as ReadableMap?
    override fun keySetIterator() = object : ReadableMapKeySetIterator {
        private val keys = map.keys.iterator()
        override fun hasNextKey() = keys.hasNext()
        override fun nextKey() = keys.next()
    }
    override fun toHashMap() = HashMap<String, Any?>().apply { map.forEach { (key, value) -> put(key, plain(value)) } }
    override fun putString(key: String, value: String?) { map[key] = value }
    override fun putDouble(key: String, value: Double) { map[key] = value }
    override fun putBoolean(key: String, value: Boolean) { map[key] = value }
    override fun toString() = map.toString()

    companion object {
        @JvmStatic
        fun of(vararg keysAndValues: Any?) = JavaOnlyMap().apply {
            // An odd argument count fails here with an index error on the last key, while React
            // Native's JavaOnlyMap throws IllegalArgumentException before reading any pair.
            for (i in keysAndValues.indices step 2) map[keysAndValues[i] as String] = keysAndValues[i + 1]
        }
    }
}

class JavaOnlyArray : ReadableArray {
    private val items = ArrayList<Any?>()

    override fun size() = items.size
    override fun getString(index: Int) = items[index] as String?
    override fun getMap(index: Int) = items[index] as ReadableMap?
    override fun toArrayList() = ArrayList(items.map(::plain))
    override fun toString() = items.toString()

    companion object {
        @JvmStatic
        fun of(vararg values: Any?) = JavaOnlyArray().apply { items.addAll(values) }
    }
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()
}

object UiThreadUtil {
    @JvmStatic
    fun assertOnUiThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Expected to run on UI thread!" }
}
