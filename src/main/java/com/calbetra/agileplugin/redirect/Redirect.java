/*
 * Keeps process-wide plugin state and makes reflective calls for the redirect helpers. init stores
 * the application and its resources. It then asks the application for a plugin info map and a
 * package info through public no-argument methods found by reflection, and switches on plugin
 * mode. Until init runs, plugin mode is off and the helpers make plain framework calls.
 */
package com.calbetra.agileplugin.redirect;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class Redirect {
    private static boolean sInPluginMode = false;
    private static Application sApplication = null;
    private static Resources sResources = null;
    private static Map sPluginInfo = null;
    private static PackageInfo sPackageInfo = null;
    private static boolean sHasInit = false;

    static boolean isPluginMode() {
        return sInPluginMode;
    }

    /**
     * Runs once; later calls return at once, even when given another application.
     */
    public synchronized static void init(Application application) {
        if (sHasInit) {
            return;
        }
        sHasInit = true;

        sApplication = application;
        sResources = sApplication.getResources();

        try {
            // A missing or failing method only prints the trace and leaves the field null; plugin
            // mode is still switched on below.
            Method getPluginInfo = application.getClass().getMethod("getPluginInfo");
            sPluginInfo = (Map) getPluginInfo.invoke(sApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Method getPackageInfo = application.getClass().getMethod("getPackageInfo");
            sPackageInfo = (PackageInfo) getPackageInfo.invoke(sApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sInPluginMode = true;
    }

    static Application getApplication() {
        return sApplication;
    }

    static Context getContext() {
        return sApplication;
    }

    static Resources getResources() {
        return sResources;
    }

    static PackageInfo getPackageInfo() {
        return sPackageInfo;
    }

    /**
     * True only when the map holds "isOptStartUp" mapped to true; a missing map or key gives
     * false.
     */
    static boolean isPluginOptStartUp() {
        boolean result = false;
        if (sPluginInfo != null) {
            Object obj = sPluginInfo.get("isOptStartUp");
            if (obj != null && ((boolean)obj)) {
                result = true;
            }
        }
        return result;
    }

    static Object getPluginInfo(String key) {
        return sPluginInfo.get(key);
    }

    static Object invokeMethod(Object obj, String methodName, Object... args) {
        Method method;
        Object res = null;

        try {
            // getMethod finds only public methods, and args.getClass() is Object[], so the target
            // must be public and take one Object[] parameter.
            method = obj.getClass().getMethod(methodName, args.getClass());
            // Cast so the array reaches the target as its one argument, not spread as varargs.
            res = method.invoke(obj, (Object) args);
        } catch(Exception e) {
            Log.e("APlugin", "invoke method: " + methodName	+
                    " fail, clazz is " + obj);
        }

        return res;
    }
}
