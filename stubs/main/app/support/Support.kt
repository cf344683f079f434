// Stand-in for support-library internals: an owner of cache entries, and font file mapping.
package app.support

import android.content.Context
import android.net.Uri
import app.resource.CacheEntry
import app.resource.EntryMap
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

class EntryOwner(var entries: EntryMap<Any, CacheEntry>? = null)

object FontFiles {
    /** Maps the file at [uri] read-only; null when it can't be opened. */
    fun mapFile(context: Context, uri: Uri): MappedByteBuffer? = try {
        (context.contentResolver.openInputStream(uri) as FileInputStream).use {
            it.channel.map(FileChannel.MapMode.READ_ONLY, 0, it.channel.size())
        }
    } catch (e: Exception) {
        null
    }
}
