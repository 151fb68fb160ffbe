// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.rewarded.Reward (the SDK is not served).
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
