// Stand-in for androidx.emoji2's font-request loader: fetches the font at a uri, hands the load result to its callback.
package androidx.emoji2.text

import android.content.Context
import android.net.Uri
import app.emoji.EmojiMetadata

class q_2(val a: Context, private val uri: Uri, @JvmField var h: Callback?) {
    @JvmField val d = Any()

    /** The fetched font: [resultCode] 0 when the file at [uri] opens, 1 when not found. */
    class FontInfo(val uri: Uri, val resultCode: Int)

    interface Callback {
        fun r(metadata: EmojiMetadata?)
        fun q(error: Throwable)
    }

    fun c(): FontInfo {
        val code = try {
            a.contentResolver.openInputStream(uri)!!.close()
            0
        } catch (e: Exception) {
            1
        }
        return FontInfo(uri, code)
    }

    /** Cleans up after a load: the callback is dropped. */
    fun b() {
        synchronized(d) { h = null }
    }
}
