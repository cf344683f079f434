// Stand-in for androidx.core's typeface compat: builds a typeface from fetched font files.
package app.typeface

import android.content.Context
import android.graphics.Typeface
import androidx.emoji2.text.q_2
import java.io.FileInputStream

object TypefaceSupport {
    val backend = Backend()

    class Backend {
        /** The first font that opens, in [style]; null when none does. */
        fun createFromFonts(context: Context, fonts: Array<q_2.FontInfo>, style: Int): Typeface? {
            for (font in fonts) {
                val stream = context.contentResolver.openInputStream(font.uri) as? FileInputStream ?: continue
                stream.use { return Typeface.create(Typeface.Builder(it.fd).build(), style) }
            }
            return null
        }
    }
}
