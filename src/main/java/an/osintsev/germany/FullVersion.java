/*
 * Lets the user unlock the Pro version by finding a stored purchase for an id of theirs. It
 * restores or picks that id and asks the backend whether a purchase is recorded for it and this
 * app. If so, it stores the Pro flag and closes; if not, it shows the payment page in a WebView.
 * The id and its type live in the shared preferences. With no stored id, ChoseType runs first:
 * position 0 leads to the Google account picker (type 0, the id is the account name), anything
 * else leads to a device id (type 10). Every path that sets an id ends in UpdateUI, which starts
 * the backend check.
 */
package an.osintsev.germany;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.AccountPicker;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FullVersion extends AppCompatActivity {

    // Настройки
    private SharedPreferences mSettings;
    /**
     * texWarning is shown only for ids that are not Google accounts; TID shows the current id.
     */
    private TextView texWarning, TID;
    /**
     * Mirrors APP_PREFERENCES_MYTYPE: 0 for a Google account, 10 for a device id, -1 while none is
     * stored.
     */
    private int type = -1;
    /**
     * setid is the id checked on the server and sent to the payment page; email is set only by the
     * Google branch of UpdateUI; http is the page address from the launching intent.
     */
    private String setid = "", http = "", email = "";
    private WebView picView;
    private ImageView img_type;

    //////////////////////////////////////////////////////////////
    /// ОБРАБОТКА экрана
    //////////////////////////////////////////////////////////////
    //---------------------- OnCreate ----------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_yandex);

        ActionBar supportaction = getSupportActionBar();
        supportaction.setHomeButtonEnabled(true);
        supportaction.setDisplayHomeAsUpEnabled(true);
        setTitle("Pro-версия покупка");

        http = getIntent().getStringExtra("an.osintsev.germany.http");
        // Restore preferences
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // An empty id means none has been chosen yet; onCreate uses this to decide whether to ask
        // for one.
        setid = mSettings.getString(getString(R.string.APP_PREFERENCES_MYID), "");
        type = mSettings.getInt(getString(R.string.APP_PREFERENCES_MYTYPE), -1);
        img_type = (ImageView) findViewById(R.id.img_type);
        TID = (TextView) findViewById(R.id.textID);
        texWarning = (TextView) findViewById(R.id.texWarning);texWarning.setVisibility(View.GONE);

        picView = (WebView) this.findViewById(R.id.webyandex);
        picView.setWebViewClient(new MyWebViewClient());
        picView.setBackgroundColor(0x00000000);
        WebSettings setng = picView.getSettings();
        setng.setDefaultTextEncodingName("utf-8");
        setng.setJavaScriptEnabled(true);
        setng.setCacheMode(WebSettings.LOAD_NO_CACHE); // don't use the cache

        // With no stored id, the launcher callback finishes the setup and calls UpdateUI;
        // otherwise the stored id is checked at once.
        if(setid.equals("")) {
            Intent intent = new Intent(FullVersion.this, ChoseType.class);
            GetTypeActivityResultLauncher.launch(intent);
        }
        else {
            UpdateUI();
        }
    }

    /**
     * Shows the id and its type, then hides the WebView until the server answers; only LoadUrl,
     * reached when no purchase is found, makes it visible again.
     */
    private void UpdateUI() {
        TID.setText("Ваш ID: " + setid);
        picView.clearView();
        picView.setVisibility(WebView.INVISIBLE);
        switch (type) {
            // For a Google id the account name doubles as the mail parameter of the payment URL.
            case 0: img_type.setImageResource(R.drawable.type_google); // Google
                email = setid; // становится email
                texWarning.setVisibility(View.GONE);
                break;
            // Any other type, including 10 and -1, shows the warning and leaves email unchanged.
            default: img_type.setImageResource(R.drawable.type_none);
                texWarning.setVisibility(View.VISIBLE);
                break;

        }
        checkParse(setid);
    }

    /**
     * Counts the backend rows whose email equals the lower-cased, trimmed id and whose app equals
     * this app's typeAPP; the answer arrives in the callback.
     */
    private void checkParse(String setid_get) {
        if (!setid_get.equals("")) {
            // The table name is the result of DeCode applied to the name_table resource and
            // characters 12 to 15 of the web client id.
            String name_table = DeCode.decode(getString(R.string.name_table),
                    getString(R.string.default_web_client_id).substring(12,16));
            ParseQuery<ParseObject> query1 = ParseQuery.getQuery(name_table);
            query1.whereEqualTo("email", setid_get.toLowerCase().trim());
            query1.whereEqualTo("app", getResources().getInteger(R.integer.typeAPP));
            query1.countInBackground(new CountCallback() {
                @Override
                public void done(int countA, ParseException exceptionA) {
                    // On a query error nothing happens: the WebView stays hidden and the Pro flag
                    // is not set.
                    if (exceptionA == null) {
                        if (countA > 0) {
                            buytrue();
                        } else {
                            LoadUrl();
                        }
                    }
                }
            });
        }
    }

    /**
     * commit writes the Pro flag synchronously, so it is stored before the activity finishes.
     */
    public void buytrue() {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), true);
        editor.commit();
        Toast.makeText(FullVersion.this, "Вы перешли на Pro-версию!", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Builds the URL from the page address, the id and email; for example, id abc12345 of type 10
     * with an empty email gives http followed by "?data=abc12345&mail=".
     */
    private void LoadUrl() {
        if (!setid.equals("")) {
            try {
                picView.setVisibility(WebView.VISIBLE);
                String url = http + "?data=" + setid + "&mail=" + email;
                picView.loadUrl(url);
            } catch (final Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FullVersion.this, "Error: " + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
    /**
     * Up acts as Back, and every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    /////////////////////////////////////////////////////////////
    /// ID
    /////////////////////////////////////////////////////////////

    private void SetMobile() {
        // The device id is the MD5 hex of the serial plus ANDROID_ID, cut by GetCode8 to 8 of its
        // 32 digits. It is stored as the id, and 10 is stored as the type, each with its own
        // commit.
        setid = GetCode8(md5(GetID() + GetID4()));
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
        editor.commit();

        // телефон
        type = 10;
        SharedPreferences.Editor editor2 = mSettings.edit();
        editor2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
        editor2.commit();
    }

    //---------------------- Запуск activity и получение данных ----------------------//
    // получаем доступ к google
    private ActivityResultLauncher<Intent> GetTypeActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Position 0 from ChoseType means a Google account; any other position, a missing
            // extra (-1) or a cancelled ChoseType falls back to the device id.
            if (result.getResultCode() == Activity.RESULT_OK) {

                Intent data = result.getData();
                int position = data.getIntExtra("an.osintsev.germany.position", -1);

                if (position != 0) { //Телефон
                    SetMobile();
                    UpdateUI();
                }
                else {
                    try {
                        // Opens the account picker for Google accounts only, always showing it;
                        // its answer arrives in onActivityResult under request code 11001.
                        Intent i = AccountPicker.newChooseAccountIntent(null, null,
                                new String[] { "com.google" }, true, null, null, null, null);
                        startActivityForResult(i, 11001);
                    } catch (Exception e) { // если не получилось
                        // If no picker can be opened, the device id is used so the screen still
                        // gets an id.
                        Toast.makeText(FullVersion.this, "Выбор google аккаунта не возможен!", Toast.LENGTH_LONG).show();
                        SetMobile();
                        UpdateUI();
                    }
                }
            } else { // если не получилось - телефон
                SetMobile();
                UpdateUI();
            }
        }
    } );

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the account picker's answer is handled here. A picked name becomes the id,
        // lower-cased by MyCode.Lower, with type 0; a cancel or a missing name falls back to the
        // device id. Either way UpdateUI then runs the purchase check.
        if (requestCode == 11001) {
            if (resultCode == RESULT_OK && intent != null) {
                String value = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (value != null) {
                    // получаем ID
                    setid = MyCode.Lower(value);
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
                    editor.commit();
                    type = 0;
                    SharedPreferences.Editor editor2 = mSettings.edit();
                    editor2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                    editor2.commit();
                }
                else {
                    SetMobile();
                }
            }
            else {
                SetMobile();
            }
            UpdateUI();
        }
    }

    //-------------------------- Нажатие на кнопку - Преобразование моего ID --------------------------//
    public void button_Click_id(View view) {
        // Lets the user choose a different id; taps within 500 ms of the last accepted one, kept
        // in the shared MyCode.button_pressed, are ignored.
        if(MyCode.button_pressed+500 < System.currentTimeMillis())  { MyCode.button_pressed = System.currentTimeMillis(); // не чаще 1-го раза в пол-секунды
            Intent intent = new Intent(FullVersion.this, ChoseType.class);
            GetTypeActivityResultLauncher.launch(intent);
        }
    }

    /**
     * Keeps http and https pages in the WebView and hands every other scheme to the system with
     * ACTION_VIEW; if no app opens the link, the link is dropped silently.
     */
    private class MyWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl() != null && !request.getUrl().toString().startsWith("http://") && !request.getUrl().toString().startsWith("https://") ) { //everything not http.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                    view.getContext().startActivity(intent);
                } catch (Exception e) {}
                return true;
            }
            return false; // Accept everything that's http.
        }

        /**
         * String overload for systems before API 24, with the same rule as the request-based one
         * above.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://") ) { //everything not http.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (Exception e) {}
                return true;
            }
            return false; // Accept everything that's http.
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

    }

    /**
     * Reads ro.serialno through android.os.SystemProperties by reflection; any failure, or an
     * empty value, gives "emulator".
     */
    public String GetID() {
        String serial = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }

        return TextUtils.isEmpty(serial) ? "emulator" : serial;
    }

    public String GetID4() {
        String serial = "";
        try { serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);} catch (Exception e) {}
        return serial;
    }

    /**
     * Lower-case hex of the MD5 of the string's bytes in the default charset: two digits per byte,
     * 32 in all, high nibble first, so byte 0x3A gives "3a". Returns null only when MD5 is
     * unavailable.
     */
    private String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] digested = digest.digest();
            StringBuilder sb = new StringBuilder(digested.length << 1);
            for (int i = 0; i < digested.length; i++) {
                sb.append(Character.forDigit((digested[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(digested[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the characters at indexes 0, 4, 8 and so on, so a 32-character hash gives 8
     * characters.
     */
    private String GetCode8(String res) {
        String resA = "";
        for (int i = 0; i < res.length(); i++) { if (i%4==0) resA = resA + res.charAt(i); }
        return resA;
    }


}
