// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (the SDK is not served).
package com.google.android.gms.ads;

public class AdError {
}
