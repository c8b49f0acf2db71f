package com.pelvitix.cpp.reading.until;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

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
        // With no '.', lastIndexOf gives -1 and the whole string comes back. The part after the
        // last dot is returned even with a '/' after it, so "a.b/c" gives "b/c".
        return url.substring(url.lastIndexOf('.') + 1);
    }

    /**
     * Closes a file or stream that a failed transfer left open, if one was opened.
     */
    public static void close(Closeable closeable) {
        // A failed close is printed, not thrown, so this clean-up never replaces the exception
        // that led to it.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
