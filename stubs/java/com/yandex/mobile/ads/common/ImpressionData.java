// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.ImpressionData (the SDK is not served).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
