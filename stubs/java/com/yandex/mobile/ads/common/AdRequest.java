// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.AdRequest (the SDK is not served).
package com.yandex.mobile.ads.common;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
