package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

// Default body of LocationCallback's untyped done(Object, Throwable), forwarding to the typed overload.
@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class LocationCallback$_CC {
    public static void $default$done(LocationCallback locationCallback, Object result, Throwable error) {
        // Result must be null or a ParseGeoPoint, error null or a ParseException; otherwise
        // ClassCastException.
        locationCallback.done((ParseGeoPoint) result, (ParseException) error);
    }
}
