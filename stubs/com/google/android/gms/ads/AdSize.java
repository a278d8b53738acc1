/* Stand-in for the Google Mobile Ads SDK, which is not served here: a plain banner with no network. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** Width in dp; an anchored banner is 50 dp high. */
    final int width;
    static final int HEIGHT = 50;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * Ignores context; the SDK sizes height per device.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
