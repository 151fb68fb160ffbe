package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

// Default body of FunctionCallback's untyped done(Object, Throwable), forwarding to the typed overload.
@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class FunctionCallback$_CC<T> {
    public static void $default$done(FunctionCallback functionCallback, Object result, Throwable error) {
        // Result passes through uncast, so any type is accepted; only error must be a
        // ParseException or null.
        functionCallback.done(result, (ParseException) error);
    }
}
