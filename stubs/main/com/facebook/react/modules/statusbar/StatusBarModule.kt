// Stand-in for React Native's StatusBarModule: sets the activity's status-bar style.
package com.facebook.react.modules.statusbar

import android.app.Activity
import android.view.View

class StatusBarModule {
    companion object {
        // "dark-content" asks for dark icons on a light status bar; any other style clears that.
        @JvmStatic
        @Suppress("DEPRECATION")
        fun b(activity: Activity, style: String) {
            val decorView = activity.window.decorView
            val flags = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (style == "dark-content") {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
