package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import net.dordevio.vedro.CameraWidgetProvider
import net.dordevio.vedro.MainActivity
import net.dordevio.vedro.R

object WidgetHelper {
    /**
     * A tap opens MainActivity with vedro://camera, which DeepLinkHandler turns into a pending
     * camera launch.
     */
    fun createWidgetViews(context: Context, appWidgetId: Int): RemoteViews {
        // NEW_TASK is needed because the launch comes from outside any activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vedro://camera"), context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Using the widget id as the request code gives each widget its own PendingIntent. With a
        // shared code, FLAG_UPDATE_CURRENT would fold them into one. Recent Android versions
        // require a mutability flag, and FLAG_IMMUTABLE supplies it.
        val pendingIntent = PendingIntent.getActivity(
            context,
            appWidgetId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return RemoteViews(context.packageName, R.layout.camera_widget).apply {
            setOnClickPendingIntent(R.id.widget_camera, pendingIntent)
        }
    }

    /**
     * When no widgets are placed the id array is empty and nothing is updated.
     */
    fun restoreWidgets(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, CameraWidgetProvider::class.java))
        for (appWidgetId in ids) {
            manager.updateAppWidget(appWidgetId, createWidgetViews(context, appWidgetId))
        }
    }
}
