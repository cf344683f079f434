/*
 * Holds one shared, empty ReadableArray, so callers can return it without allocating.
 */
package camera

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableArray

object EmptyReadableArray {
    // Shared by every lookup of a missing or null array key; it has no items.
    @JvmField
    val instance: ReadableArray = JavaOnlyArray()
}
