/* Stand-in for the Google Mobile Ads SDK, which is not served here: a plain banner with no network. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {}
