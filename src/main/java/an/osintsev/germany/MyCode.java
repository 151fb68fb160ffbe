/*
 * Gathers static helpers and constants shared across the app: preference names, request codes, a
 * capped ad counter, a cached profile-photo address, lowercase conversion, the device's Android
 * ID, a one-button alert dialog and a cloud call that reports a user as online. The ad counter and
 * the photo address are static fields, so their values persist across all callers for the life of
 * the process.
 */
package an.osintsev.germany;

import android.content.Context;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class MyCode
{
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_TYPEMOZG = "typemozg";

    public static final int RC_SIGN_IN = 60007;

    public static final int PERMISSION_REQUEST_CODE = 11000;
    public static final int PICK_ACCOUNT_REQUEST = 11001;

    public static final int SHOWMONET_REQUEST_CODE = 11002;
    public static final int REQUEST_CODE_CREATOR = 11003;
    public static final int REQUEST_CODE_RESOLUTION = 11004;
    public static final int REQUEST_CODE_OPENDRIVE = 11005;
    public static final int REQUEST_CODE_SAVETABLEEXEL = 11006;
    public static final int REQUEST_CODE_TABLE_QUERY = 11008;
    public static final int REQUEST_CODE_SET_QUALITY = 11009;
    public static final int CHANGEPROFILE_REQUEST_CODE = 11010;
    public static final int Autivication_REQUEST_CODE = 11011;
    public static final int Setting_REQUEST_CODE = 11012;
    public static final int FullVersion_REQUEST_CODE = 11013;
    public static final int Report_REQUEST_CODE = 11014;
    public static final int Have_REQUEST_CODE = 11015;
    public static final int Want_REQUEST_CODE = 11016;
    public static final int WantFullMonet_REQUEST_CODE = 11017;
    public static final int HaveFullMonet_REQUEST_CODE = 11018;
    public static final int UploadImage_REQUEST_GROUP = 11019;
    public static final int BuyMonet_REQUEST_CODE = 11020;
    public static final int SetQulity_REQUEST_CODE = 11021;
    public static final int SaveFile_REQUEST_CODE = 11022;
    public static final int LoadFile_REQUEST_CODE = 11023;

    public static final int Shop_REQUEST_CODE = 11030;

    public static long button_pressed = 0;

    private static int show_ads = 0;
    private static String display_img = "";

    /**
     * The counter saturates at 3: starting from 0, four calls give 1, 2, 3, 3, and only
     * ResetShowAds brings it back to 0.
     */
    public static void IncrementShowAds() { if (show_ads < 3) show_ads++; }
    public static void ResetShowAds() { show_ads = 0; }
    public static int GetShowAds() { return show_ads; }

    public static void SetDisplayImg(String url) { display_img = url; }

    /**
     * Fills the cache only while it is empty and a user is given; once set, later calls return it
     * without looking at the user. Among providers that have a photo, the last one in the list
     * wins. With an empty cache and a null user, the result is "".
     */
    public static String GetDisplayImg(FirebaseUser mFirebaseUser) {
        if (display_img.equals("") && mFirebaseUser != null) {
            if (mFirebaseUser.getPhotoUrl() != null) display_img = mFirebaseUser.getPhotoUrl().toString();
            // a provider's photo overrides the account photo
            for (UserInfo profile : mFirebaseUser.getProviderData()) {
                if (profile.getPhotoUrl() != null) display_img = profile.getPhotoUrl().toString();
            }
        }
        return display_img;
    }

    /**
     * Lowercases one character at a time, so "AbC" yields "abc". An empty string yields "", and a
     * null argument throws NullPointerException.
     */
    public static String Lower(String s) {
        String otvet = "";
        for (int i = 0; i < s.length(); i++) {
            otvet += (char)Character.toLowerCase(s.toString().charAt(i));
        }
        return otvet;
    }

    public class IDHelper
    {
        public final static int GERMANY = 600000;
    }

    /**
     * Returns the placeholder "error" when the settings lookup throws, for example because the
     * context is null.
     */
    public static String GetID4(Context cntx)
    {
        String androidID = "error";
        try
        {
            androidID = Settings.Secure.getString( cntx.getContentResolver(), Settings.Secure.ANDROID_ID );
        }
        catch (Exception ex) { }

        return androidID;
    }

    /**
     * The neutral button has no listener, so pressing OK only dismisses the dialog.
     */
    public static void alert(String mess, Context cntx)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(cntx,R.style.MyAlertDialog);
        builder.setMessage(mess);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    public static void UpdateOnline(String name, Context cntx) throws ParseException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UID", name);
        String key = cntx.getString(R.string.TrueKey);
        // The decoding key comes from characters 4 through 13 of the web client ID, so that string
        // must be at least 14 characters long or substring throws.
        key = DeCode.GetKey(key, cntx.getString(R.string.default_web_client_id).substring(4,14));
        params.put(cntx.getResources().getString(R.string.MyKey), DeCode.decode(cntx.getString(R.string.GarryKey), key));
        // Runs the cloud function named by a resource string in the background, passing the UID
        // and the decoded value. The result is not awaited, so server-side failures do not reach
        // the caller.
        ParseCloud.callFunctionInBackground(cntx.getResources().getString(R.string.UpdateTime), params);
    }
}
