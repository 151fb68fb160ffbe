// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.AdRequestError (the SDK is not served).
package com.yandex.mobile.ads.common;

public class AdRequestError {

    private final int code;

    public AdRequestError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
