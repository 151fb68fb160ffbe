// Stand-in for Firebase Auth's com.google.firebase.auth.UserInfo (not served): the members the app calls.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
