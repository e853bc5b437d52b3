// Stand-in for Google Mobile Ads (not served here): an anchored banner is the given width and
// a tenth of it high, at least 50 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, width / 10));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
