// Stand-in for androidx.core's ContextCompat (permission check) and FileProvider (content URIs for files under the
// roots its paths xml names, opened read-only).
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.Process
import java.io.File
import java.util.concurrent.Executor
import org.xmlpull.v1.XmlPullParser

object ContextCompat {
    @JvmStatic fun checkSelfPermission(context: Context, permission: String) =
        context.checkPermission(permission, Process.myPid(), Process.myUid())

    /**
     * Calls Context.getMainExecutor directly, an API 28 method; androidx's ContextCompat falls
     * back to a main-looper Handler executor on older releases.
     */
    @JvmStatic fun getMainExecutor(context: Context): Executor = context.mainExecutor
}

open class FileProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * query, getType and delete throw here, while androidx's FileProvider answers them with name
     * and size, an extension-based MIME type, and a file deletion.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = unsupported()
    override fun getType(uri: Uri): String? = unsupported()
    override fun insert(uri: Uri, values: ContentValues?): Uri? = unsupported()
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = unsupported()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int = unsupported()
    /** Opens, read-only, the file that [uri] names under a root of the paths xml; a URI outside the roots is refused. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Only "r" is accepted; androidx's FileProvider also opens files for writing modes.
        if (mode != "r") throw SecurityException("Read-only provider: $mode")
        val root = roots(context!!, uri.authority!!).firstOrNull { it.first == uri.pathSegments.firstOrNull() }?.second
            ?: throw IllegalArgumentException("Unable to find configured root for $uri")
        val file = File(root, uri.pathSegments.drop(1).joinToString("/")).canonicalFile
        if (!file.path.startsWith("$root/")) throw SecurityException("Resolved path jumped beyond configured root")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }
    private fun unsupported(): Nothing = throw UnsupportedOperationException("Not served by this FileProvider")

    companion object {
        /** content://<authority>/<root name>/<path under the root>, for a file under a root of the paths xml. */
        @JvmStatic fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            val (name, root) = roots(context, authority).filter { path.startsWith(it.second + "/") }
                .maxByOrNull { it.second.length } ?: throw IllegalArgumentException("Failed to find configured root that contains $path")
            return Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(name) + "/" + Uri.encode(path.substring(root.length + 1), "/")).build()
        }

        /** The (name, canonical path) roots of the provider's paths xml. */
        private fun roots(context: Context, authority: String): List<Pair<String, String>> {
            val pm = context.packageManager
            val info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("Couldn't find meta-data for provider with authority $authority")
            val xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")
            val roots = ArrayList<Pair<String, String>>()
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                // Only cache-path roots are read; androidx's FileProvider also reads files,
                // external and root path tags.
                if (xml.eventType == XmlPullParser.START_TAG && xml.name == "cache-path") {
                    val path = xml.getAttributeValue(null, "path").orEmpty()
                    roots.add(xml.getAttributeValue(null, "name") to File(context.cacheDir, path).canonicalPath)
                }
            }
            return roots
        }
    }
}
