// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.interstitial.InterstitialAd (the SDK is not served).
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private InterstitialAdEventListener adEventListener;

    InterstitialAd() {
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        adEventListener = listener;
    }

    // Posts "shown" then "dismissed" to the main looper, to the listener set at that time.
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adEventListener != null)
                    adEventListener.onAdShown();
                if (adEventListener != null)
                    adEventListener.onAdDismissed();
            }
        });
    }
}
