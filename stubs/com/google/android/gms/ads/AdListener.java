/* Stand-in for the Google Mobile Ads SDK, which is not served here: a plain banner with no network. */
package com.google.android.gms.ads;

/** d: loaded, I: clicked, c: opened, a: closed. */
public abstract class AdListener {
    public void d() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void I() {}

    public void c() {}

    public void a() {}
}
