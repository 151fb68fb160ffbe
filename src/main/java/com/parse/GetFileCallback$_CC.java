package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.io.File;

// Default body of GetFileCallback's untyped done(Object, Throwable), forwarding to the typed overload.
@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class GetFileCallback$_CC {
    public static void $default$done(GetFileCallback getFileCallback, Object result, Throwable error) {
        // Result must be null or a java.io.File, error null or a ParseException; otherwise
        // ClassCastException here.
        getFileCallback.done((File) result, (ParseException) error);
    }
}
