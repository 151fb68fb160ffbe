// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.rewarded.RewardedAdLoader (the SDK is not served).
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;

public class RewardedAdLoader {

    public RewardedAdLoader(Context context) {
    }

    // Loads at once without network: onAdLoaded is posted to the main looper.
    public void loadAd(AdRequest adRequest, final RewardedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(new RewardedAd());
            }
        });
    }
}
