/*
 * Flags set once when the class loads, each true when the device's API level is the named release
 * or later.
 */
package com.syrono.utils;

import android.os.Build;

public final class SdkVersions {
    public static final boolean hasEclair = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    public static final boolean hasFroyo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static final boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean hasJellyBeanMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
}
