/*
 * Resolves a string resource through the application instance, so it works only after the
 * application's onCreate has run.
 */
package com.zenlavex.stubevideodownloader.act;

public class AppStrings {

    public static String get(int resId) {
        return BaseApplication_act.instance.getString(resId);
    }
}
