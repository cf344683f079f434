// Stand-in for Android's PDF backend (android.graphics.pdf.PdfDocument, whose native side
// Robolectric lacks): a Robolectric shadow whose pages draw on bitmap canvases that also keep the
// drawn text; writeTo writes the pages with pdfbox, each the page bitmap under an invisible text layer.
package net.dordevio.vedro.shadows

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode
import org.apache.pdfbox.util.Matrix
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

class DrawnText(val text: String, val x: Float, val y: Float, val size: Float)

/** Draws on [bitmap] and keeps each drawText(String, x, y, Paint) call in [texts]. */
class PageCanvas(val bitmap: Bitmap) : Canvas(bitmap) {
    val texts = mutableListOf<DrawnText>()

    /**
     * Only this drawText overload is recorded, and only the paint's text size is kept, not its
     * typeface, color or alignment; Android's PdfDocument keeps text from every draw call.
     */
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        super.drawText(text, x, y, paint)
        texts.add(DrawnText(text, x, y, paint.textSize))
    }
}

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    val pages = mutableListOf<PdfDocument.Page>()
    var closed = false

    /**
     * Opens a new page even while another is unfinished, where Android's PdfDocument throws.
     */
    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, PageCanvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
    }

    /**
     * Adds the page without Android's checks for a closed document or a null, foreign or already
     * finished page; the page also keeps its canvas, which writeTo reads back.
     */
    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages.add(page)
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        PDDocument().use { pdf ->
            val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
            for (page in pages) {
                val canvas = page.canvas as PageCanvas
                val width = page.info.pageWidth
                val height = page.info.pageHeight
                val pixels = IntArray(width * height)
                canvas.bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, width, height, pixels, 0, width)
                val pdfPage = PDPage(PDRectangle(width.toFloat(), height.toFloat()))
                pdf.addPage(pdfPage)
                PDPageContentStream(pdf, pdfPage).use { content ->
                    content.drawImage(LosslessFactory.createFromImage(pdf, image), 0f, 0f, width.toFloat(), height.toFloat())
                    content.beginText()
                    content.setRenderingMode(RenderingMode.NEITHER)
                    for (drawn in canvas.texts) {
                        content.setFont(font, drawn.size)
                        content.setTextMatrix(Matrix.getTranslateInstance(drawn.x, height - drawn.y))
                        // Helvetica has no glyph for some characters (e.g. Cyrillic): those become '?'.
                        content.showText(drawn.text.map { if (runCatching { font.encode("$it") }.isSuccess) it else '?' }.joinToString(""))
                    }
                    content.endText()
                }
            }
            pdf.save(out)
        }
    }

    @Implementation
    fun close() {
        closed = true
    }
}
