/*
 * Exposes a React Native native module that gives JavaScript device and launch constants, hands
 * over pending deep-link values, stores a theme choice, runs a back-camera capture, and builds and
 * shares a PDF vehicle report. A camera capture spans two calls. captureBackCamera stores the
 * promise and a temp output file, then starts BackCameraActivity for a result.
 * resolveCameraCapture later settles that same promise, so only one capture can be pending. Report
 * export runs from sharePdf through createPdf, which lays out the report with a running y
 * coordinate and paginates, then through shareFile. wrapText is used both to draw text and to
 * estimate block heights, so page breaks match what is drawn.
 */
package net.dordevio.vedro

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.camera.ActivityResultListener
import app.camera.DeepLinkHandler
import camera.EmptyReadableArray
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import io.sentry.L1_2
import io.sentry.b0_2
import io.sentry.k2_2
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class VehicleReportModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Registered in init and removed in invalidate, so the module stops getting activity results
   * once React tears it down.
   */
  private val activityEventListener = ActivityResultListener(this)
  /**
   * Lazy, so the preferences file is opened only on the first theme read or write.
   */
  private val preferences: SharedPreferences by lazy { reactContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) }

  /**
   * Non-null exactly while a capture is in flight; captureBackCamera uses it as the busy flag and
   * resolveCameraCapture as the target to settle.
   */
  private var cameraCapturePromise: Promise? = null
  private var cameraCaptureFile: File? = null

  init {
    reactContext.addActivityEventListener(activityEventListener)
  }

  override fun getName(): String = NAME

  /**
   * Reads the current activity's launch intent, so the screenshot and diagnostic values depend on
   * how that activity was started when React asks for constants.
   */
  override fun getConstants(): Map<String, Any> {
    val currentActivity = reactContext.currentActivity
    val currentIntent = currentActivity?.intent
    val isEmulator = emulator()
    // Screenshot extras are honoured only on an emulator; on a physical device the theme stays
    // "system" and the locale is the default tag whatever the intent carries.
    val isScreenshotDemo = isEmulator && currentIntent?.getBooleanExtra("vedro_screenshot_demo", false) == true
    // A 600dp smallest width is the cutoff: a phone reporting 411 gives false, a device reporting
    // 800 gives true.
    val isTablet = reactContext.resources.configuration.smallestScreenWidthDp >= 600
    val model = Build.MODEL.lowercase(Locale.ROOT)
    val isFoldable = model.contains("fold") ||
      reactContext.packageManager.hasSystemFeature("android.hardware.sensor.hinge_angle")
    val screenshotTheme = if (isScreenshotDemo) {
      currentIntent?.getStringExtra("vedro_screenshot_theme") ?: "system"
    } else {
      "system"
    }
    val screenshotLocale = if (isScreenshotDemo) {
      currentIntent?.getStringExtra("vedro_screenshot_locale") ?: Locale.getDefault().toLanguageTag()
    } else {
      Locale.getDefault().toLanguageTag()
    }
    val diagnosticRequested = isEmulator && currentIntent?.getBooleanExtra("vedro_release_diagnostic", false) == true
    return mapOf(
      "appMetricaApiKey" to "YOUR_APPMETRICA_API_KEY",
      "appVersion" to "1.2.0",
      "appBuild" to 15,
      "isEmulator" to isEmulator,
      "isTablet" to isTablet,
      "isFoldable" to isFoldable,
      "screenshotDemo" to isScreenshotDemo,
      "screenshotTheme" to screenshotTheme,
      "locale" to screenshotLocale,
      "diagnosticRequested" to diagnosticRequested,
    )
  }

  @ReactMethod
  fun consumePendingCameraLaunch(promise: Promise) {
    // Reading and clearing under one lock on DeepLinkHandler hands a pending launch to JavaScript
    // at most once, provided other writers lock the same monitor.
    val requested = synchronized(DeepLinkHandler) {
      val requested = DeepLinkHandler.cameraRequested
      DeepLinkHandler.cameraRequested = false
      requested
    }
    promise.resolve(requested)
  }

  @ReactMethod
  fun consumePendingDemoPhoto(promise: Promise) {
    val photoId = synchronized(DeepLinkHandler) {
      val photoId = DeepLinkHandler.demoPhotoId
      DeepLinkHandler.demoPhotoId = null
      photoId
    }
    // Nothing is pending, or it was already consumed.
    if (photoId == null) {
      promise.resolve(null)
      return
    }

    // Non-file values and file paths that no longer exist are returned unchanged; only existing
    // local files are turned into a content: URI.
    val uri = Uri.parse(photoId)
    if (uri.scheme != "file") {
      promise.resolve(photoId)
      return
    }

    val photo = File(uri.path.orEmpty())
    if (!photo.exists()) {
      promise.resolve(photoId)
      return
    }

    val reactUri = try {
      FileProvider.getUriForFile(
        reactContext,
        "${reactContext.packageName}.fileprovider",
        photo
      )
    } catch (_: IllegalArgumentException) {
      // A file outside the provider's roots has no content: URI and is handed on as given.
      promise.resolve(photoId)
      return
    }
    promise.resolve(reactUri.toString())
  }

  @ReactMethod
  fun getThemePreference(promise: Promise) {
    // Falls back to "system" both when the key is absent and when the stored value is null.
    promise.resolve(preferences.getString(KEY_THEME_PREFERENCE, THEME_SYSTEM) ?: THEME_SYSTEM)
  }

  @ReactMethod
  fun setThemePreference(theme: String, promise: Promise) {
    // Any value other than exactly "light" or "dark" (for example "Dark" or "") is stored and
    // returned as "system".
    val normalized = if (theme == THEME_LIGHT || theme == THEME_DARK) theme else THEME_SYSTEM
    // apply writes asynchronously, so the promise resolves before the value reaches disk.
    preferences.edit().putString(KEY_THEME_PREFERENCE, normalized).apply()
    promise.resolve(normalized)
  }

  @ReactMethod
  fun captureBackCamera(promise: Promise) {
    if (!hasCamera()) {
      promise.reject("camera_unavailable", "Camera is unavailable on this device.")
      return
    }
    // Only one capture can be pending because the single promise field would otherwise be
    // overwritten and the first caller never settled.
    if (cameraCapturePromise != null) {
      promise.reject("camera_capture_in_progress", "Camera capture is already in progress.")
      return
    }
    val activity = reactContext.currentActivity
    if (activity == null) {
      promise.reject("camera_activity_unavailable", "Activity is unavailable.")
      return
    }

    // Kept outside the try so each catch can delete a temp file that was created before the
    // failure.
    var outputFile: File? = null
    try {
      val cameraDir = File(reactContext.cacheDir, "camera")
      cameraDir.mkdirs()
      val createdOutputFile = File.createTempFile("vehicle-camera-", ".jpg", cameraDir)
      outputFile = createdOutputFile
      val intent = Intent(activity, BackCameraActivity::class.java)
      intent.putExtra("net.dordevio.vedro.extra.OUTPUT_PATH", createdOutputFile.absolutePath)
      // State is stored before the activity starts so a result arriving for this request finds its
      // promise; every catch below clears it again so later captures are not blocked.
      cameraCapturePromise = promise
      cameraCaptureFile = createdOutputFile
      activity.startActivityForResult(intent, REQUEST_CAPTURE_BACK_CAMERA)
    } catch (error: ActivityNotFoundException) {
      clearPendingCameraCapture()
      outputFile?.delete()
      promise.reject("camera_activity_not_found", error.message, error)
    } catch (error: SecurityException) {
      clearPendingCameraCapture()
      outputFile?.delete()
      promise.reject("camera_permission_denied", error.message, error)
    } catch (error: Throwable) {
      clearPendingCameraCapture()
      outputFile?.delete()
      promise.reject("camera_launch_failed", error.message, error)
    }
  }

  /**
   * Returns at once when no capture is pending, so a stray or repeated result has no effect.
   */
  fun resolveCameraCapture(resultCode: Int, data: Intent?) {
    val promise = cameraCapturePromise ?: return
    val outputFile = cameraCaptureFile
    // Cleared before settling so a new capture can start even while JavaScript handles this
    // result.
    clearPendingCameraCapture()

    // A failed or cancelled capture deletes the temp file. It rejects with the extra error code
    // when one is given; otherwise it resolves null, which JavaScript sees as no photo.
    if (resultCode != Activity.RESULT_OK || outputFile == null) {
      outputFile?.delete()
      val errorCode = data?.getStringExtra("net.dordevio.vedro.extra.ERROR_CODE")
      if (!errorCode.isNullOrBlank()) {
        promise.reject(errorCode, data?.getStringExtra("net.dordevio.vedro.extra.ERROR_MESSAGE").orEmpty())
      } else {
        promise.resolve(null)
      }
      return
    }

    // An OK result still counts as a failure if the activity left the file missing or zero bytes
    // long.
    if (!outputFile.exists() || outputFile.length() == 0L) {
      outputFile.delete()
      promise.reject("camera_empty_result", "Camera returned an empty image.")
      return
    }

    val uri = Uri.fromFile(outputFile)
    val result: WritableMap = Arguments.createMap()
    result.putString("uri", uri.toString())
    result.putString("originalPath", outputFile.absolutePath)
    result.putString("type", "image/jpeg")
    result.putString("fileName", outputFile.name)
    // Stored as a double because the bridge map has no long type.
    result.putDouble("fileSize", outputFile.length().toDouble())
    promise.resolve(result)
  }

  @ReactMethod
  fun releaseDiagnostic(promise: Promise) {
    // Resolves null unless running on an emulator whose launch intent asked for the diagnostic,
    // matching diagnosticRequested in getConstants.
    if (!emulator()) {
      promise.resolve(null)
      return
    }

    val currentIntent = reactContext.currentActivity?.intent
    if (currentIntent?.getBooleanExtra("vedro_release_diagnostic", false) != true) {
      promise.resolve(null)
      return
    }

    val result: WritableMap = Arguments.createMap()
    // Reports the isEnabled flag; only when it is true is t called with k2_2.INFO and the tagging
    // callback, and its returned id is added as a string.
    result.putBoolean("nativeEnabled", L1_2.c().isEnabled)
    if (L1_2.c().isEnabled) {
      val eventId = L1_2.c().t(k2_2.INFO) { scope -> tagDiagnosticScope(scope) }
      result.putString("nativeEventId", eventId.toString())
    }
    promise.resolve(result)
  }

  @ReactMethod
  fun sharePdf(report: ReadableMap, imageUri: String?, promise: Promise) {
    try {
      // The millisecond timestamp in the name keeps successive exports from overwriting each other
      // in the cache directory.
      val reportsDir = File(reactContext.cacheDir, "reports").apply { mkdirs() }
      val pdfFile = File(reportsDir, "vehicle-report-${System.currentTimeMillis()}.pdf")
      createPdf(report, imageUri, pdfFile)
      shareFile(pdfFile)
      // Resolves after the chooser has been started, not after the user shares; any failure in
      // layout, writing or sharing rejects with one code.
      promise.resolve(pdfFile.absolutePath)
    } catch (error: Throwable) {
      promise.reject("vehicle_report_share_failed", error.message, error)
    }
  }

  override fun invalidate() {
    reactContext.removeActivityEventListener(activityEventListener)
    super.invalidate()
  }

  private fun hasCamera(): Boolean {
    val packageManager = reactContext.packageManager
    // Accepts either flag, so a device with only a front camera also passes this check.
    return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ||
      packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
  }

  private fun clearPendingCameraCapture() {
    cameraCapturePromise = null
    cameraCaptureFile = null
  }

  /**
   * Heuristic: any one match on fingerprint, model or hardware name counts as an emulator, and it
   * gates both screenshot extras and the diagnostic.
   */
  private fun emulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") ||
      Build.FINGERPRINT.contains("emulator") ||
      Build.MODEL.lowercase(Locale.ROOT).contains("sdk") ||
      listOf("goldfish", "ranchu").contains(Build.HARDWARE)

  private fun shareFile(file: File) {
    // The authority must match the provider declared for the package; getUriForFile throws for
    // files outside its roots, and sharePdf turns that into a rejection.
    val uri = FileProvider.getUriForFile(
      reactContext,
      "${reactContext.packageName}.fileprovider",
      file
    )
    val intent = Intent(Intent.ACTION_SEND).apply {
      type = "application/pdf"
      putExtra(Intent.EXTRA_STREAM, uri)
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      // Needed because the module starts activities from a non-Activity context; the chooser
      // carries the same flag for the same reason.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    val chooser = Intent.createChooser(intent, "Share PDF").apply {
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    reactContext.startActivity(chooser)
  }

  /**
   * Lays out content top to bottom. y always holds the next free position and is advanced by each
   * draw helper's return value. Every block calls ensureSpace with its estimated height before
   * drawing.
   */
  private fun createPdf(report: ReadableMap, imageUri: String?, file: File) {
    val pageWidth = 595
    val pageHeight = 842
    val margin = 40f
    // 595 minus 40 on each side gives 515 points of usable width.
    val contentWidth = pageWidth - margin * 2
    val document = PdfDocument()
    var pageNumber = 1
    var page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
    var canvas: Canvas = page.canvas
    var y = margin

    // Starts a new page when the next block would run past the bottom margin.
    fun ensureSpace(height: Float) {
      // Replaces page and canvas, so each draw after this call must read canvas anew; the helpers
      // below take it as a parameter and do so.
      if (y + height > pageHeight - margin) {
        document.finishPage(page)
        pageNumber += 1
        page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
        canvas = page.canvas
        y = margin
      }
    }

    val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.rgb(23, 36, 45)
      textSize = 22f
      typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    val headingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.rgb(23, 36, 45)
      textSize = 16f
      typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.rgb(80, 112, 131)
      textSize = 12f
      typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    val kickerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.rgb(99, 121, 133)
      textSize = 10f
      typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.rgb(23, 36, 45)
      textSize = 11f
    }
    val sectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.rgb(23, 36, 45)
      textSize = 14f
      typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.rgb(215, 225, 230)
      strokeWidth = 1f
    }

    val appIcon = decodeAppIcon()
    val appTitle = reactContext.getString(R.string.app_name)
    // With y at 40 the divider lands at 40 + 34 + 14 = 88, and the title block starts at 106.
    y = drawAppHeader(canvas, appIcon, appTitle, margin, y, contentWidth, headingPaint, linePaint)
    y += 18f

    y = drawWrappedText(canvas, getString(report, "title"), margin, y, contentWidth, titlePaint, 27f)
    y += 8f
    y = drawWrappedText(canvas, getString(report, "subtitle"), margin, y, contentWidth, labelPaint, 15f)
    y = drawWrappedText(canvas, getString(report, "generatedAt"), margin, y, contentWidth, labelPaint, 15f)
    y += 12f

    val bitmap = decodeBitmap(imageUri)
    if (bitmap != null) {
      // Reserves 190 points, the 170-point image cap plus its 16-point gap and some slack, so the
      // photo is never split by a page break.
      ensureSpace(190f)
      y = drawBitmap(canvas, bitmap, margin, y, contentWidth, 170f) + 16f
    }

    val rows = getArray(report, "rows")
    for (index in 0 until rows.size()) {
      // Null entries are skipped instead of failing the export.
      val row = rows.getMap(index) ?: continue
      val label = getString(row, "label")
      val value = getString(row, "value")
      val labelWidth = 160f
      // The label column is 160 points wide plus a 5-point gap, so values start at x = 205 and
      // wrap within 515 - 165 = 350 points.
      val rowXStart = margin + labelWidth + 5f
      val rowWidth = contentWidth - labelWidth - 5f
      // Room is measured from the wrapped value, since the single-line label never needs more than
      // one line.
      ensureSpace(estimateWrappedTextHeight(value, rowWidth, bodyPaint, 15f) + 18f)
      // y + 11 puts the label's baseline near the value's first baseline at y + 15.
      canvas.drawText(label, margin, y + 11f, kickerPaint)
      y = drawWrappedText(canvas, value, rowXStart, y, rowWidth, bodyPaint, 15f)
      y += 8f
      canvas.drawLine(margin, y, pageWidth - margin, y, linePaint)
      y += 8f
    }

    val description = getString(report, "description")
    if (description.isNotBlank()) {
      // The extra 40 covers the heading, the spacing around it and the trailing gap, so the
      // heading is not left alone at a page bottom.
      ensureSpace(estimateWrappedTextHeight(description, contentWidth, bodyPaint, 15f) + 40f)
      y += 6f
      canvas.drawText(getString(report, "descriptionTitle"), margin, y, sectionPaint)
      y += 12f
      y = drawWrappedText(canvas, description, margin, y, contentWidth, bodyPaint, 15f) + 12f
    }

    val sections = getArray(report, "sections")
    for (index in 0 until sections.size()) {
      val section = sections.getMap(index) ?: continue
      val items = getArray(section, "items")
      // Sections with no items are dropped entirely, title included.
      if (items.size() == 0) continue

      // The heading is drawn with y as its baseline, unlike wrapped text, which first adds a line
      // height.
      ensureSpace(70f)
      canvas.drawText(getString(section, "title"), margin, y, sectionPaint)
      y += 16f
      for (itemIndex in 0 until items.size()) {
        // Null items become empty strings and then render as "- ".
        val item = items.getString(itemIndex).orEmpty()
        val text = "- $item"
        ensureSpace(estimateWrappedTextHeight(text, contentWidth, bodyPaint, 15f) + 8f)
        y = drawWrappedText(canvas, text, margin, y, contentWidth, bodyPaint, 15f) + 5f
      }
      y += 8f
    }

    val footer = getString(report, "footer")
    if (footer.isNotBlank()) {
      ensureSpace(45f)
      y += 10f
      // The returned y is ignored because nothing is drawn after the footer.
      drawWrappedText(canvas, footer, margin, y, contentWidth, labelPaint, 15f)
    }

    // The last page must be finished before writeTo, or its content is not written.
    document.finishPage(page)
    FileOutputStream(file).use { output -> document.writeTo(output) }
    document.close()
  }

  /**
   * Any parse, I/O or decode failure gives null, so the report is produced without a photo instead
   * of failing.
   */
  private fun decodeBitmap(imageUri: String?): Bitmap? {
    if (imageUri.isNullOrBlank()) return null
    return try {
      val uri = Uri.parse(imageUri)
      if (uri.scheme == "file") {
        BitmapFactory.decodeFile(uri.path)
      } else {
        reactContext.contentResolver.openInputStream(uri)?.use { input -> BitmapFactory.decodeStream(input) }
      }
    } catch (_: Throwable) {
      null
    }
  }

  private fun decodeAppIcon(): Bitmap? {
    return try {
      val drawable = reactContext.packageManager.getApplicationIcon(reactContext.packageName)
      // Drawables with no intrinsic size report a non-positive width or height, so a 96-pixel
      // square is used instead.
      val bitmap = Bitmap.createBitmap(
        if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 96,
        if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 96,
        Bitmap.Config.ARGB_8888,
      )
      val canvas = Canvas(bitmap)
      drawable.setBounds(0, 0, canvas.width, canvas.height)
      drawable.draw(canvas)
      bitmap
    } catch (_: Throwable) {
      null
    }
  }

  /**
   * Draws the icon in a 34-point square, centres the title vertically beside it, draws a
   * full-width divider and returns the divider's y.
   */
  private fun drawAppHeader(
    canvas: Canvas,
    bitmap: Bitmap?,
    appTitle: String,
    x: Float,
    y: Float,
    width: Float,
    textPaint: Paint,
    linePaint: Paint,
  ): Float {
    val iconSize = 34f
    val iconRect = RectF(x, y, x + iconSize, y + iconSize)
    if (bitmap != null) {
      canvas.drawBitmap(bitmap, null, iconRect, Paint(Paint.ANTI_ALIAS_FLAG))
    }

    val textY = y + iconSize / 2f
    val textX = x + iconSize + 12f
    canvas.drawText(
      appTitle,
      textX,
      textY - (textPaint.descent() + textPaint.ascent()) / 2f,
      textPaint,
    )

    val lineY = y + iconSize + 14f
    canvas.drawLine(x, lineY, x + width, lineY, linePaint)
    return lineY
  }

  private fun drawBitmap(
    canvas: Canvas,
    bitmap: Bitmap,
    x: Float,
    y: Float,
    maxWidth: Float,
    maxHeight: Float,
  ): Float {
    // The smaller ratio keeps both limits: a 1000x500 bitmap with limits 515 and 170 gives
    // min(0.515, 0.34) = 0.34, so it is drawn at 340x170.
    val ratio = minOf(maxWidth / bitmap.width, maxHeight / bitmap.height)
    val width = bitmap.width * ratio
    val height = bitmap.height * ratio
    val destination = RectF(x, y, x + width, y + height)
    canvas.drawBitmap(bitmap, null, destination, Paint(Paint.ANTI_ALIAS_FLAG))
    return y + height
  }

  /**
   * Adds lineHeight before each line, so every line is drawn with its baseline at the new y, and
   * the last baseline is returned; blank text still draws one "-" line.
   */
  private fun drawWrappedText(
    canvas: Canvas,
    text: String,
    x: Float,
    startY: Float,
    width: Float,
    paint: Paint,
    lineHeight: Float,
  ): Float {
    var y = startY
    wrapText(text, width, paint).forEach { line ->
      y += lineHeight
      canvas.drawText(line, x, y, paint)
    }
    return y
  }

  /**
   * Runs the same wrapping as drawing, so the estimate equals the height drawWrappedText will add.
   */
  private fun estimateWrappedTextHeight(
    text: String,
    width: Float,
    paint: Paint,
    lineHeight: Float,
  ): Float = wrapText(text, width, paint).size * lineHeight

  /**
   * Newlines always force a break, runs of whitespace collapse to one space, and blank text or
   * text with no words yields a single "-" line.
   */
  private fun wrapText(text: String, width: Float, paint: Paint): List<String> {
    val lines = mutableListOf<String>()
    val source = text.ifBlank { "-" }
    source.split('\n').forEach { paragraph ->
      val words = paragraph.split(Regex("\\s+")).filter { it.isNotBlank() }
      var current = ""
      words.forEach { word ->
        val candidate = if (current.isBlank()) word else "$current $word"
        // Words are added greedily while the joined line still fits the width.
        if (paint.measureText(candidate) <= width) {
          current = candidate
        } else {
          if (current.isNotBlank()) lines.add(current)
          current = word
          // A word wider than the line is cut into pieces that each fit. A one-character piece is
          // kept even if it is too wide, which ends the loop.
          while (paint.measureText(current) > width && current.length > 1) {
            val splitAt = findSplitIndex(current, width, paint)
            lines.add(current.substring(0, splitAt))
            current = current.substring(splitAt)
          }
        }
      }
      if (current.isNotBlank()) lines.add(current)
    }
    return if (lines.isEmpty()) listOf("-") else lines
  }

  private fun findSplitIndex(text: String, width: Float, paint: Paint): Int {
    var index = 1
    while (index <= text.length && paint.measureText(text.substring(0, index)) <= width) {
      index += 1
    }
    // Never below 1, so every cut removes at least one character and the loop above always
    // progresses; if "abc" fits but "abcd" does not, the loop stops at 4 and this returns 3.
    return maxOf(1, index - 1)
  }

  /**
   * A missing or null key gives an empty array, so the layout loops simply run zero times.
   */
  private fun getArray(map: ReadableMap, key: String): ReadableArray {
    return if (map.hasKey(key) && !map.isNull(key)) map.getArray(key)!! else EmptyReadableArray.instance
  }

  /**
   * Missing, null or null-valued keys all become "", which wrapText then draws as "-".
   */
  private fun getString(map: ReadableMap, key: String): String {
    return if (map.hasKey(key) && !map.isNull(key)) map.getString(key).orEmpty() else ""
  }

  companion object {
    const val NAME = "VehicleReport"
    private const val PREFERENCES_NAME = "vedro_preferences"
    private const val KEY_THEME_PREFERENCE = "theme_preference"
    private const val THEME_SYSTEM = "system"
    private const val THEME_LIGHT = "light"
    private const val THEME_DARK = "dark"
    const val REQUEST_CAPTURE_BACK_CAMERA = 24001

    private fun tagDiagnosticScope(scope: b0_2) {
      // Adds three fixed tags to the scope through q; the version string equals the appVersion
      // constant, so the two must be changed together.
      scope.q("is_test", "true")
      scope.q("diagnostic_source", "native")
      scope.q("app_version", "1.2.0")
    }
  }
}
