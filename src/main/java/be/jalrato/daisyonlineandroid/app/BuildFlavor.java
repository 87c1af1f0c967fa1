/*
 * Flavor checks compare BuildConfig.FLAVOR with fixed strings and return true only on an exact,
 * case-sensitive match.
 */
package be.jalrato.daisyonlineandroid.app;

import be.jalrato.daisyonlineandroid.BuildConfig;

public class BuildFlavor {

    public static boolean isTibi(){
        return BuildConfig.FLAVOR.equals("lydhor");
    }

    public static boolean isVisionAustralia(){ return BuildConfig.FLAVOR.equals("visionAustralia"); }
}
