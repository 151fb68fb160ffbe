// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.interstitial.InterstitialAdLoader (the SDK is not served).
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAdLoader {

    public InterstitialAdLoader(Context context) {
    }

    // Loads at once without network: onAdLoaded is posted to the main looper.
    public void loadAd(AdRequest adRequest, final InterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(new InterstitialAd());
            }
        });
    }
}
