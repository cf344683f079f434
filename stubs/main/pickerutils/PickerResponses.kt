// Stand-in for the image picker's response builders: the result map of picked assets and the error map.
package pickerutils

import android.content.Context
import android.net.Uri
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap

object PickerResponses {
    @JvmStatic
    fun buildResult(clips: List<*>, options: ReadableMap?, context: Context): JavaOnlyMap {
        val assets = clips.map { clip ->
            val uri = clip as Uri
            JavaOnlyMap.of("uri", uri.toString(), "fileName", uri.lastPathSegment, "type", context.contentResolver.getType(uri))
        }
        return JavaOnlyMap.of("assets", JavaOnlyArray.of(*assets.toTypedArray()))
    }

    @JvmStatic
    fun buildError(code: String, message: String?) = JavaOnlyMap.of("errorCode", code, "errorMessage", message)
}
