// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.AdError (the SDK is not served).
package com.yandex.mobile.ads.common;

public class AdError {
}
