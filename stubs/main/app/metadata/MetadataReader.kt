// Stand-in for emoji2's metadata reader: reads the font header's table count.
package app.metadata

import java.nio.ByteBuffer

/**
 * read gives only the table count; emoji2's MetadataListReader returns the metadata list from the
 * font's meta table.
 */
object MetadataReader {
    /** The OpenType header's numTables (unsigned 16 bits at offset 4). */
    fun read(buffer: ByteBuffer): Int = buffer.getShort(4).toInt() and 0xFFFF
}
