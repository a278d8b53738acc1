/* Stand-in for the Google Mobile Ads SDK, which is not served here: a plain banner with no network. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClicked() {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}
