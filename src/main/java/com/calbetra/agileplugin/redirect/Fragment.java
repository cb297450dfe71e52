/*
 * Static wrappers for android.app.Fragment getters. In plugin mode each one calls, through
 * Redirect, the same-named method with an underscore prefix on the fragment and casts its result;
 * otherwise the fragment is called directly.
 */
package com.calbetra.agileplugin.redirect;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class Fragment {
    /**
     * Fragment.getContext exists only from API 23, which is why the target annotation is needed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Context getContext(android.app.Fragment fragment) {
        if (Redirect.isPluginMode()) {
            // A failed reflective call yields null, so any plugin-mode getter here can return
            // null.
            return (Context) Redirect.invokeMethod(fragment, "_getContext");
        }
        return fragment.getContext();
    }

    public static android.app.Activity getActivity(android.app.Fragment fragment) {
        if (Redirect.isPluginMode()) {
            return (android.app.Activity) Redirect.invokeMethod(fragment, "_getActivity");
        }

        return fragment.getActivity();
    }

    public static Resources getResources(android.app.Fragment fragment) {
        if (Redirect.isPluginMode()) {
            return (Resources) Redirect.invokeMethod(fragment, "_getResources");
        }

        return fragment.getResources();
    }

    public static CharSequence getText(android.app.Fragment fragment, int resId) {
        if (Redirect.isPluginMode()) {
            return (CharSequence) Redirect.invokeMethod(fragment, "_getText", resId);
        } else {
            return fragment.getText(resId);
        }
    }

    public static String getString(android.app.Fragment fragment, int resId) {
        if (Redirect.isPluginMode()) {
            return (String) Redirect.invokeMethod(fragment, "_getString", resId);
        } else {
            return fragment.getString(resId);
        }
    }

    public static String getString(android.app.Fragment fragment, int resId, Object... formatArgs) {
        if (Redirect.isPluginMode()) {
            // resId and the formatArgs array travel as two elements of one argument array, so the
            // target method must unpack the nested array itself.
            return (String) Redirect.invokeMethod(fragment, "_getString", resId, formatArgs);
        } else {
            return fragment.getString(resId, formatArgs);
        }
    }
}
