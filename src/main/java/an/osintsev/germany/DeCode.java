/*
 * Encodes strings by XORing their bytes with a repeating key and wrapping the result in Base64,
 * and decode reverses it with the same key. GetKey passes the encoded form to the native GoKey
 * from the germany library.
 */
package an.osintsev.germany;

import android.util.Base64;

public class DeCode {

    public static String encode(String data, String key) {
        return Base64.encodeToString(xor(data.getBytes(), key.getBytes()), Base64.DEFAULT);
    }
    public static String decode(String data, String key) {
        return new String(xor(Base64.decode(data, Base64.DEFAULT), key.getBytes()));
    }
    private static byte[] xor(byte[] dt, byte[] k) {
        byte[] out = new byte[dt.length];
        // Key bytes repeat cyclically, e.g. a 3-byte key reuses its byte 0 at index 3.
        for (int i = 0; i < dt.length; i++) {
            out[i] = (byte) (dt[i] ^ k[i % k.length]);
        }
        return out;
    }

    public static String GetKey(String data, String key) {
        return DeCode.GoKey(DeCode.encode(data, key));
    }
    private static native String GoKey(String key);

    static {
        System.loadLibrary("germany");
    }
}
