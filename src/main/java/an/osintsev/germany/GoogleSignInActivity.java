/*
 * Signs the user in with Google, turns the Google ID token into a Firebase credential and keeps
 * the screen in step with the Firebase user. ClickSignIn starts the Google flow. onActivityResult
 * receives the account and passes it to firebaseAuthWithGoogle, which signs in to Firebase and
 * then calls MyCode.UpdateOnline. Sign-out clears both the Firebase user and the Google client.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.parse.ParseException;

/**
 * Signs the user in with a Google account and then with Firebase (which the online exchange
 * screens ask for the current user), shows who is signed in and signs out.
 */
public class GoogleSignInActivity extends Activity {

    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private TextView mStatus;
    /**
     * Exactly one of the two is visible, chosen by updateUI from whether a Firebase user is
     * present.
     */
    private Button butSignIn, butSignOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_signin);
        setTitle(getResources().getString(R.string.menu_autorisation));
        mStatus = (TextView) findViewById(R.id.signin_status);
        butSignIn = (Button) findViewById(R.id.sign_in_button);
        butSignOut = (Button) findViewById(R.id.sign_out_button);

        // The ID token is what Firebase signs in with.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mAuth = FirebaseAuth.getInstance();
        // A user still signed in from an earlier visit is shown at once.
        updateUI(mAuth.getCurrentUser());
    }

    public void ClickSignIn(View v) {
        // The result comes back in onActivityResult under MyCode.RC_SIGN_IN.
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), MyCode.RC_SIGN_IN);
    }

    public void ClickSignOut(View v) {
        mAuth.signOut();
        // Without this the next sign-in would take the same Google account without asking.
        mGoogleSignInClient.signOut();
        updateUI(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MyCode.RC_SIGN_IN) {
            // getResult throws ApiException when the Google step failed, so firebaseAuthWithGoogle
            // runs only with an account.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                firebaseAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                // Cancelled or refused: nothing changes.
                updateUI(mAuth.getCurrentUser());
                // Must follow updateUI, which would otherwise overwrite the failure message with
                // the user's status.
                mStatus.setText(getString(R.string.signin_failed));
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // The ID token is present because onCreate requested it; no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Passing this activity scopes the listener to its lifecycle, so the listener is removed
        // if the activity stops before sign-in completes.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // The screen follows the current user whether or not this sign-in succeeded.
                FirebaseUser user = mAuth.getCurrentUser();
                updateUI(user);
                if (task.isSuccessful()) {
                    // A ParseException from the online update is dropped; the Firebase sign-in
                    // still stands.
                    try {
                        // Makes the user's profile on the server and marks the user online.
                        MyCode.UpdateOnline(user.getUid(), GoogleSignInActivity.this);
                    } catch (ParseException e) {
                    }
                } else {
                    mStatus.setText(getString(R.string.signin_failed));
                }
            }
        });
    }

    /**
     * The status holds the signed_in text, then the display name and the email, each on its own
     * line and each only when present.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            String who = getString(R.string.signed_in);
            if (user.getDisplayName() != null) who += "\n" + user.getDisplayName();
            if (user.getEmail() != null) who += "\n" + user.getEmail();
            mStatus.setText(who);
            butSignIn.setVisibility(View.GONE);
            butSignOut.setVisibility(View.VISIBLE);
        } else {
            mStatus.setText(getString(R.string.signed_out));
            butSignIn.setVisibility(View.VISIBLE);
            butSignOut.setVisibility(View.GONE);
        }
    }
}
