/*
 * Final class with no members.
 */
package com.syrono.fourgcall;

public final class SplashUtils {
}
