package com.syrono.utils;

import android.os.Build;

/**
 * Each flag is computed once, at class load, from the running API level.
 */
public final class SdkVersions {
    public static final boolean hasEclair = Build.VERSION.SDK_INT >= 5;
    public static final boolean hasFroyo = Build.VERSION.SDK_INT >= 8;
    public static final boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= 14;
    public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= 16;
    public static final boolean hasJellyBeanMr1 = Build.VERSION.SDK_INT >= 17;
}
