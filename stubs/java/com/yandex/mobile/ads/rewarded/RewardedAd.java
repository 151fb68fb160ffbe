// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.rewarded.RewardedAd (the SDK is not served).
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardedAd {

    private RewardedAdEventListener adEventListener;

    RewardedAd() {
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        adEventListener = listener;
    }

    // Posts "shown", the reward, then "dismissed" to the main looper, to the listener set at that time.
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adEventListener != null)
                    adEventListener.onAdShown();
                if (adEventListener != null)
                    adEventListener.onRewarded(new Reward() {
                    });
                if (adEventListener != null)
                    adEventListener.onAdDismissed();
            }
        });
    }
}
