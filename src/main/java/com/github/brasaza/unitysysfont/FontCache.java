package com.github.brasaza.unitysysfont;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();


    /**
     * get the requested font
     * @param name
     * @param context
     * @return Typeface
     */

    public static Typeface get(String name, Context context) {
        Typeface tf = null;
        
        // A null context returns null before the cache is checked.
        if (context == null) {
            //we better to exit if context is null
            return tf;
        }

        // Splits on backslash, '|' or '/'. The key is only the last segment, so paths with the
        // same file name share one entry.
        String namePart[] = name.split("[\\\\|/]");  //remove the path if found any
        String useName = namePart[namePart.length-1];

        tf = fontCache.get(useName);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                // Failures are not cached, so the next call tries the asset again.
                return null;
            }
            fontCache.put(useName, tf);
        }
        return tf;
    }
}
