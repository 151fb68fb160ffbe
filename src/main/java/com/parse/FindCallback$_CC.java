package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.List;

// Default body of FindCallback's untyped done(Object, Throwable), forwarding to the typed overload.
@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class FindCallback$_CC<T extends ParseObject> {
    public static void $default$done(FindCallback findCallback, Object result, Throwable error) {
        // The raw List cast checks no elements; error must be null or a ParseException.
        findCallback.done((List) result, (ParseException) error);
    }
}
