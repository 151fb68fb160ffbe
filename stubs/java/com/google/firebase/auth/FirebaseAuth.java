// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (not served): the members the app calls; no network.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Signs a Google account in from the claims of its ID token (sub, email, name, picture), as
 * Firebase does; the token's signature is not checked here. The user stays signed in until
 * signOut().
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            currentUser = userOf(credential.idToken);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }

    // A Google ID token is a JWT: header.claims.signature, each part Base64url.
    private static FirebaseUser userOf(String idToken) throws Exception {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length != 3) throw new IllegalArgumentException("Not a Google ID token");
        JSONObject claims = new JSONObject(new String(Base64.decode(parts[1],
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
        final String id = claim(claims, "sub");
        final String email = claim(claims, "email");
        final String name = claim(claims, "name");
        String picture = claim(claims, "picture");
        final Uri photo = picture == null ? null : Uri.parse(picture);
        String uid = id != null ? id : email;
        if (uid == null) throw new IllegalArgumentException("The ID token names no account");
        UserInfo google = new UserInfo() {
            public String getUid() { return id; }
            public String getDisplayName() { return name; }
            public String getEmail() { return email; }
            public Uri getPhotoUrl() { return photo; }
        };
        return new FirebaseUser(uid, name, email, photo, google);
    }

    private static String claim(JSONObject claims, String key) {
        if (claims.isNull(key)) return null;
        String value = claims.optString(key);
        return value.isEmpty() ? null : value;
    }
}
