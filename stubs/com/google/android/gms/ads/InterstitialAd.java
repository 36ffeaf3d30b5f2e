package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's SDK (not rebuilt): loadAd reports onAdLoaded on the main looper,
 * show marks the ad shown. No ad is fetched or drawn.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void show() {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }
}
