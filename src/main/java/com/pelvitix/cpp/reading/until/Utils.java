package com.pelvitix.cpp.reading.until;

import android.content.Context;

public class Utils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The suffix after the last '.' of a file name or URL, e.g. "jpg" for ".../12.jpg".
     */
    public static String parseSuffix(String url) {
        return url.substring(url.lastIndexOf('.') + 1);
    }
}
