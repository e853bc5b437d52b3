// Stand-in for the TypefaceUtil of a typeface library that is not served here: it loads the
// Avenir font that the app ships as an asset (a copy of DejaVu Sans).
package com.yalantis.beamazingtoday.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {

    public static Typeface getAvenirTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttf");
    }
}
