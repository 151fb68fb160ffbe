package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.io.InputStream;

// Default body of GetDataStreamCallback's untyped done(Object, Throwable), forwarding to the typed overload.
@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class GetDataStreamCallback$_CC {
    public static void $default$done(GetDataStreamCallback getDataStreamCallback, Object result, Throwable error) {
        // Result must be null or an InputStream, error null or a ParseException; any other type
        // throws ClassCastException.
        getDataStreamCallback.done((InputStream) result, (ParseException) error);
    }
}
