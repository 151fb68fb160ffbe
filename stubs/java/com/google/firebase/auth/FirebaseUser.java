// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser (not served): the members the app calls.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final List<UserInfo> providerData;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl, UserInfo google) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.providerData = Collections.singletonList(google);
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The accounts the user signed in with: here the Google account alone. */
    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
