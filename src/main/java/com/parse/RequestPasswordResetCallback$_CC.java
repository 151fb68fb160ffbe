package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

// Default body of RequestPasswordResetCallback's untyped done(Throwable), forwarding to the typed overload.
@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class RequestPasswordResetCallback$_CC {
    public static void $default$done(RequestPasswordResetCallback requestPasswordResetCallback, Throwable error) {
        // No result value is passed here; error must be null or a ParseException, or the cast
        // throws ClassCastException.
        requestPasswordResetCallback.done((ParseException) error);
    }
}
