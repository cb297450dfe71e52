package com.calbetra.agileplugin.redirect;

/**
 * Class calls routed through this package like the other redirect helpers.
 */
public class Class {
    /**
     * This gives the same result as clazz.getName(). A null clazz throws NullPointerException.
     */
    public static String getName(java.lang.Class<?> clazz) {
        return clazz.getName();
    }
}
