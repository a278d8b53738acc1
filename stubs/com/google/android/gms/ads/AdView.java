/* Stand-in for the Google Mobile Ads SDK, which is not served here: a plain banner with no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A load completes on the main looper after loadAd returns and reports to the listener set by
 * then: loaded with an ad unit id and a size, else failed. A paused banner holds its report until
 * resume; a destroyed one loads and reports nothing.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded, paused, destroyed;
    private Runnable pendingReport;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Never uses the network: success depends only on a non-empty ad unit id and a size, whereas
     * the SDK fetches an ad.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        handler.post(() -> report(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty() && adSize != null;
            if (adListener == null) return;
            if (loaded) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }));
    }

    private void report(Runnable event) {
        if (destroyed) return;
        if (paused) pendingReport = event;
        else event.run();
    }

    @Override
    public boolean performClick() {
        // Reports a click on the view itself, which the SDK's AdView does not.
        if (loaded && !destroyed && adListener != null) adListener.onAdClicked();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null || destroyed) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec), (int) (AdSize.HEIGHT * density));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        Runnable event = pendingReport;
        pendingReport = null;
        if (event != null) report(event);
    }

    public void destroy() {
        destroyed = true;
        pendingReport = null;
        adListener = null;
        requestLayout();
    }
}
