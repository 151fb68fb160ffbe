package an.osintsev.germany;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.parse.ParseReset;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the app as Robolectric hosts it, its database and its main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application context = RuntimeEnvironment.getApplication();

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    /** The state after a first start that chose internal storage; returns the database opened. */
    protected SQLiteDatabase installDatabase() throws Exception {
        context.getSharedPreferences("mysettings", 0).edit()
                .putInt(context.getString(R.string.APP_PREFERENCES_BASE_PATH), 0).commit();
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, "germany.db");
        helper.updateDataBase();
        return helper.openDataBase();
    }

    /** Runs the main looper until background work (AsyncTask, Parse, ads) has posted its results. */
    protected static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What Google's account picker answers to a sign-in request (the host's part): the account
     * uid@example.com with an ID token whose claims name it.
     */
    static Intent signInResult(String uid, String name) throws Exception {
        String email = uid + "@example.com";
        String claims = new JSONObject().put("sub", uid).put("email", email).put("name", name).toString();
        String token = base64("{\"alg\":\"RS256\"}") + "." + base64(claims) + "." + base64("signature");
        JSONObject account = new JSONObject().put("id", uid).put("tokenId", token).put("email", email)
                .put("displayName", name).put("expirationTime", "99999999999")
                .put("obfuscatedIdentifier", uid).put("grantedScopes", new JSONArray());
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** A coin's own entries: count|grade|comment|own price. */
    protected static String coin(SQLiteDatabase db, int id) {
        try (Cursor c = db.rawQuery("SELECT value, quality, coment, myprice FROM monets WHERE _id=?",
                new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3);
        }
    }

    protected static int intQuery(SQLiteDatabase db, String sql, String... args) {
        try (Cursor cursor = db.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
