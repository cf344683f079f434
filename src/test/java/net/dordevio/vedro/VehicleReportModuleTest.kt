/*
 * Robolectric tests of the report module's constants, theme preference, release diagnostic and PDF
 * sharing, each started through startMain. demoIntent carries screenshot and diagnostic extras
 * that count only once the build fingerprint looks like an emulator, so ShadowBuild is changed
 * mid-test to show the same module switching. The PDF tests read the written file back with PDFBox
 * to check its text, pages and page image. They also check the chooser intent that Robolectric
 * recorded.
 */
package net.dordevio.vedro

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import app.camera.DeepLinkHandler
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import io.sentry.L1_2
import io.sentry.SentryOptions
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.util.Locale
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class VehicleReportModuleTest {
    private val demoIntent = Intent(Intent.ACTION_MAIN)
        .putExtra("vedro_screenshot_demo", true)
        .putExtra("vedro_screenshot_theme", "dark")
        .putExtra("vedro_screenshot_locale", "de-DE")
        .putExtra("vedro_release_diagnostic", true)

    @Test
    @Config(qualifiers = "sw600dp")
    fun constantsDescribeTheDevice() {
        ShadowBuild.setModel("Pixel Fold")
        val constants = startMain().module.getConstants()
        assertEquals(true, constants["isTablet"])
        assertEquals(true, constants["isFoldable"])
        assertEquals("1.2.0", constants["appVersion"])
        assertEquals(15, constants["appBuild"])
    }

    @Test
    fun screenshotAndDiagnosticExtrasCountOnlyOnAnEmulator() {
        val module = startMain(demoIntent).module
        var constants = module.getConstants()
        // Robolectric's default fingerprint is not an emulator's, so every demo extra below is
        // ignored and the defaults show.
        assertEquals(false, constants["isEmulator"])
        assertEquals(false, constants["isTablet"])
        assertEquals(false, constants["screenshotDemo"])
        assertEquals("system", constants["screenshotTheme"])
        assertEquals(Locale.getDefault().toLanguageTag(), constants["locale"])
        assertEquals(false, constants["diagnosticRequested"])
        // getConstants reads the build on each call, so the same module now reports an emulator
        // and honours the extras.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64")
        constants = module.getConstants()
        assertEquals(true, constants["isEmulator"])
        assertEquals(true, constants["screenshotDemo"])
        assertEquals("dark", constants["screenshotTheme"])
        assertEquals("de-DE", constants["locale"])
        assertEquals(true, constants["diagnosticRequested"])
    }

    @Test
    fun themePreferenceStoresLightDarkOrSystem() {
        val activity = startMain()
        val module = activity.module
        // Nothing has been stored yet, which gives system.
        assertEquals("system", call { module.getThemePreference(it) }.value)
        assertEquals("dark", call { module.setThemePreference("dark", it) }.value)
        assertEquals("dark", call { module.getThemePreference(it) }.value)
        assertEquals("light", call { module.setThemePreference("light", it) }.value)
        // Matching is case-sensitive: Dark is not a known value, so system is stored and returned,
        // as the stored string below confirms.
        assertEquals("system", call { module.setThemePreference("Dark", it) }.value)
        assertEquals("system", activity.getSharedPreferences("vedro_preferences", 0).getString("theme_preference", null))
    }

    @Test
    fun releaseDiagnosticSendsATaggedEventWhenTheHubIsOn() {
        val module = startMain(demoIntent).module
        // Not an emulator, so the diagnostic resolves null.
        assertNull(call { module.releaseDiagnostic(it) }.value)
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64")
        // On an emulator but with Sentry not initialised, the result only reports that native
        // sending is off.
        assertEquals(mapOf("nativeEnabled" to false), (call { module.releaseDiagnostic(it) }.value as JavaOnlyMap).toHashMap())
        L1_2.init(SentryOptions())
        try {
            val result = (call { module.releaseDiagnostic(it) }.value as JavaOnlyMap).toHashMap()
            // Exactly one event must reach the hub, and its id is the one the result returns.
            val event = L1_2.c().events.single()
            assertEquals(mapOf("nativeEnabled" to true, "nativeEventId" to event.id.toString()), result)
            assertEquals(mapOf("is_test" to "true", "diagnostic_source" to "native", "app_version" to "1.2.0"), event.tags)
        } finally {
            // Closing the hub keeps later tests from seeing Sentry switched on.
            L1_2.close()
        }
        // Without the extra the gate stays shut even on an emulator.
        assertNull(call { startMain().module.releaseDiagnostic(it) }.value)
    }

    @Test
    fun sharePdfWritesTheReportAndOffersItToAChooser() {
        val activity = startMain()
        // Android's part: the package manager knows the app's own icon.
        shadowOf(activity.packageManager).setApplicationIcon(activity.packageName, activity.getDrawable(R.drawable.ic_launcher))
        val photo = File(activity.cacheDir, "camera/photo.jpg").apply { parentFile!!.mkdirs() }
        // A 40x30 solid red JPEG, so red must show up in the page image.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The page image shows the red photo and the blue icon.
        val showsPhotoAndIcon = { path: Any? ->
            Loader.loadPDF(File(path as String)).use { document ->
                val resources = document.getPage(0).resources
                // The page must hold exactly one image XObject; single() fails if there are none
                // or several.
                val page = (resources.getXObject(resources.xObjectNames.single()) as PDImageXObject).image
                // Pixels are listed row by row: index i maps to x = i % width and y = i / width.
                // On a 100-pixel-wide page, index 250 is (50, 2).
                val colours = List(page.width * page.height) { Color.valueOf(page.getRGB(it % page.width, it / page.width)) }
                listOf(Color.RED, Color.rgb(31, 111, 158)).map(Color::valueOf).all { want ->
                    colours.any { abs(want.red() - it.red()) + abs(want.green() - it.green()) + abs(want.blue() - it.blue()) < 0.05f }
                }
            }
        }
        val report = JavaOnlyMap.of(
            "title", "Vehicle inspection", "subtitle", "Sedan", "generatedAt", "16 Dec 2026",
            "rows", JavaOnlyArray.of(JavaOnlyMap.of("label", "Plate", "value", "AB 123")),
            "descriptionTitle", "Notes", "description", "Scratch on the rear door",
            "sections", JavaOnlyArray.of(
                JavaOnlyMap.of("title", "Damage", "items", JavaOnlyArray.of("Rear door", null)),
                JavaOnlyMap.of("title", "Tyres", "items", JavaOnlyArray()),
            ),
            "footer", "Checked by Vedro",
        )
        val path = call { activity.module.sharePdf(report, Uri.fromFile(photo).toString(), it) }.value as String
        val file = File(path)
        assertEquals(File(activity.cacheDir, "reports"), file.parentFile)
        assertTrue(file.name.matches(Regex("vehicle-report-\\d+\\.pdf")))
        val text = Loader.loadPDF(file).use { assertEquals(1, it.numberOfPages); PDFTextStripper().getText(it) }
        // Some expected text, such as the dash before each item, comes from the module and not
        // from the report map.
        for (part in listOf("Vedro", "Vehicle inspection", "Sedan", "Plate", "AB 123", "Notes", "Scratch on the rear door", "Damage", "- Rear door", "Checked by Vedro")) {
            assertTrue(part, text.contains(part))
        }
        assertFalse(text.contains("Tyres"))
        assertTrue(showsPhotoAndIcon(path))
        val chooser = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        // The PDF is shared through the app's FileProvider under a reports path, not as a file:
        // URI.
        assertEquals(
            Uri.parse("content://net.dordevio.vedro.fileprovider/reports/${file.name}"),
            send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java),
        )
        // The same photo as the content: URI that a demo photo link hands out.
        DeepLinkHandler.demoPhotoId = Uri.fromFile(photo).toString()
        // consumePendingDemoPhoto turns the file: URI into a content: URI, so this shows that
        // sharePdf reads the photo from either scheme.
        val contentUri = call { activity.module.consumePendingDemoPhoto(it) }.value as String
        assertTrue(showsPhotoAndIcon(call { activity.module.sharePdf(report, contentUri, it) }.value))
    }

    @Test
    fun sharePdfBreaksLongWordsAndPagesAndRejectsWhenItCannotWrite() {
        val activity = startMain()
        // 300 characters with no break point cannot fit on one line, so the word must be split.
        // Joining the lines back proves no character is lost.
        val longWord = "W".repeat(300)
        // Twenty rows below the long title overflow the first page, so the last row lands on page
        // 2.
        val rows = JavaOnlyArray.of(*Array(20) { JavaOnlyMap.of("label", "Row $it", "value", "Value $it") })
        val report = JavaOnlyMap.of("title", longWord, "rows", rows)
        val path = call { activity.module.sharePdf(report, null, it) }.value as String
        Loader.loadPDF(File(path)).use { document ->
            assertEquals(2, document.numberOfPages)
            val firstPage = PDFTextStripper().apply { endPage = 1 }.getText(document)
            val titleLines = firstPage.lines().filter { it.isNotBlank() && it.all { c -> c == 'W' } }
            assertTrue(titleLines.size > 1)
            assertEquals(longWord, titleLines.joinToString(""))
            assertTrue(PDFTextStripper().apply { startPage = 2 }.getText(document).contains("Value 19"))
        }
        File(activity.cacheDir, "reports").deleteRecursively()
        // A plain file where the reports folder should be makes writing fail, and the promise
        // rejects with vehicle_report_share_failed.
        File(activity.cacheDir, "reports").writeText("not a folder")
        val failed = call { activity.module.sharePdf(report, null, it) }
        assertEquals("vehicle_report_share_failed", failed.code)
    }
}
