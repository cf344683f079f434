// Stand-in for emoji2's metadata repo: the loaded typeface and the table count read from its file.
package app.emoji

import android.graphics.Typeface

class EmojiMetadata(val typeface: Typeface, val tableCount: Int)
