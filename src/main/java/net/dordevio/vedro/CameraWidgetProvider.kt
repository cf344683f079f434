/*
 * Keeps home-screen camera widgets filled: each update rebuilds every listed widget's views
 * through WidgetHelper, and after the app package is replaced, widgets are restored.
 */
package net.dordevio.vedro

import widget.WidgetHelper

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent

class CameraWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        // An empty id array leaves nothing updated.
        for (appWidgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(
                appWidgetId,
                WidgetHelper.createWidgetViews(context, appWidgetId),
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate, so it must
        // stay.
        super.onReceive(context, intent)
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            WidgetHelper.restoreWidgets(context)
        }
    }
}
