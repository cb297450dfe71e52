/*
 * Static wrappers for Activity calls. In plugin mode, the application comes from Redirect and
 * setResult is called reflectively as "_setResult" on the activity; otherwise the framework method
 * is called directly.
 */
package com.calbetra.agileplugin.redirect;

import android.app.Application;
import android.content.Intent;

public class Activity {
    public static Application getApplication(android.app.Activity activity) {
        if (Redirect.isPluginMode()) {
            return Redirect.getApplication();
        }

        return activity.getApplication();
    }

    public static void setResult(android.app.Activity activity, int resultCode) {
        if (Redirect.isPluginMode()) {
            // If the reflective call fails, Redirect only logs it, and no result is set.
            Redirect.invokeMethod(activity, "_setResult", resultCode);
        } else {
            activity.setResult(resultCode);
        }
    }

    public static void setResult(android.app.Activity activity, int resultCode, Intent data) {
        if (Redirect.isPluginMode()) {
            Redirect.invokeMethod(activity, "_setResult", resultCode, data);
        } else {
            activity.setResult(resultCode, data);
        }
    }
}
