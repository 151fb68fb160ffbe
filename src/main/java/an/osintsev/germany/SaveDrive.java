/*
 * An Android screen that backs up and restores the value, quality, coment and myprice columns of
 * the monets table through Google Drive. onCreate disables both buttons and starts Google sign-in,
 * and onActivityResult sends the result to handleSignInResult, which builds the Drive helper and
 * enables the buttons. Saving runs save_drive, whose background step copydataout reads the rows
 * into four parallel lists; onPostExecute then turns them into text and uploads it. Loading asks
 * for confirmation, opens the picker, parses the chosen file into the same lists in
 * openFileFromFilePicker, and then load_drive writes them back in one transaction. The four lists
 * and the database and dbOpenHelper fields are state shared across these steps.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Scanner;

public class SaveDrive extends Activity {
    private static final String TAG = "google-drive";
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    /**
     * Stays null until sign-in succeeds; openFilePicker, openFileFromFilePicker and
     * save_drive.onPostExecute do nothing with Drive while it is null.
     */
    private DriveServiceHelper mDriveServiceHelper;
    private Button Load, Save;
    int myProgress = 0;
    ProgressBar myProgressBar;
    /**
     * Used as the MIME type both for the picker filter and for each uploaded file, so only files
     * this screen saved are offered for loading.
     */
    final String OLD_TYPE = "germany/db";
    final String NEW_FILENAME = "germany";
    final String NEW_FILENAMETYPE = ".bup";
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;

    /**
     * Holds -1 when the preference is absent; copydataout and load_drive pass only DB_NAME to
     * ExternalDbOpenHelper when this is 0, and add a third argument for any other value, including
     * -1.
     */
    private int path=-1;
    private SharedPreferences mSettings;
    private final String APP_PREFERENCES = "mysettings";

    /**
     * Parallel lists: index i in all four describes one row, in ascending _id order when read from
     * the database or in file order when loaded.
     */
    private ArrayList<Integer> my_count;
    private ArrayList<Integer> my_quality;
    private ArrayList<String> my_comment;
    private ArrayList<String> my_price;

    private final String DB_NAME="germany.db";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedrop);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
        setTitle("Google Drive");
        myProgressBar = (ProgressBar)findViewById(R.id.progressSave);
        myProgressBar.setVisibility(View.GONE);
        Save = (Button) findViewById(R.id.butSaveDrop);
        Load = (Button) findViewById(R.id.butLoadDrop);
        // Both buttons stay disabled until the sign-in success listener runs, because their
        // actions need mDriveServiceHelper.
        Load.setEnabled(false);
        Save.setEnabled(false);
        requestSignIn();
    }

    private void requestSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), MyCode.RC_SIGN_IN);
    }

    /**
     * On success this enables the buttons and creates the Drive helper; on failure it shows the
     * exception text and the buttons stay disabled.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Load.setEnabled(true);
                    Save.setEnabled(true);
                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    // The credential is tied to the signed-in account and limited to the
                    // DRIVE_FILE scope requested at sign-in.
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    JSON_FACTORY,
                                    credential)
                                    .setApplicationName(getResources().getString(R.string.app_name))
                                    .build();

                    // Its instantiation is required before handling any onClick actions.
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                })
                .addOnFailureListener(exception -> {MyCode.alert(exception.toString(),this);});
    }

    /**
     * Opens the file picker for backup files; the result is handled in onActivityResult.
     */
    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            // This request code must match the MyCode.REQUEST_CODE_OPENDRIVE case in onActivityResult.
            startActivityForResult(mDriveServiceHelper.createFilePickerIntent(OLD_TYPE), MyCode.REQUEST_CODE_OPENDRIVE);
        }
    }

    /**
     * Runs on save_drive's background thread, which is why the error toast goes through
     * runOnUiThread. If the database does not open, the lists keep their earlier contents, or stay
     * null on the first save.
     */
    void copydataout()
    {
        Cursor cr;
        try {
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
            database = dbOpenHelper.openDataBase();
            if(database!=null)
            {
                my_count=new ArrayList<>();
                my_quality=new ArrayList<>();
                my_comment=new ArrayList<>();
                my_price=new ArrayList<>();
                int ncol;
                // Ordering by _id lets the list index match the row position that load_drive later
                // writes back.
                cr = database.rawQuery( "SELECT value,quality,coment,myprice from monets ORDER BY _id ASC", null);
                while(cr.moveToNext())
                {
                    ncol=cr.getColumnIndex("value");
                    my_count.add(cr.getInt(ncol));
                    ncol=cr.getColumnIndex("quality");
                    my_quality.add(cr.getInt(ncol));
                    ncol=cr.getColumnIndex("coment");
                    String text=cr.getString(ncol);
                    // A null comment becomes "", because appending null in onPostExecute would
                    // write the text "null", which a later load would store as a real comment.
                    if(text!=null) my_comment.add(text);
                    else my_comment.add("");
                    ncol=cr.getColumnIndex("myprice");
                    text=cr.getString(ncol);
                    if(text!=null) my_price.add(text);
                    else my_price.add("");
                }
                cr.close();
            }
        }
        catch (Throwable t)
        {
            // The anonymous Runnable needs an effectively final reference to the caught exception.
            final Throwable my_t=t;
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SaveDrive.this, getString(R.string.errordb) + my_t.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
            finally {
                CloseDB();
            }
        }
        // Also runs after the catch block has already closed the database; CloseDB nulls both
        // fields, so this second call does nothing.
        CloseDB();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case MyCode.RC_SIGN_IN:
                // A cancelled sign-in or missing data leaves the buttons disabled, and the screen
                // has no other path that starts sign-in again.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;
            case MyCode.REQUEST_CODE_OPENDRIVE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                    }
                }
        }
    }

    /**
     * Opens a file from its {@code uri} returned from the Storage Access Framework file picker
     * initiated by {@link #openFilePicker()}.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent -> {
                        // Fresh lists replace anything left by an earlier save or load, so only
                        // this file's lines reach load_drive.
                        my_count=new ArrayList<>();
                        my_quality=new ArrayList<>();
                        my_comment=new ArrayList<>();
                        my_price=new ArrayList<>();
                        String name = nameAndContent.first;
                        int j=0;
                        String content = nameAndContent.second;
                        String str;
                        // Each record takes four lines, with j%4 choosing the list. For example
                        // "3\r\n2\r\n\r\n5\r\n" gives count 3, quality 2, comment "" and price
                        // "5". A file of 10 lines fills count and quality with 3 entries each and
                        // comment and price with 2 each.
                        Scanner scanner=new Scanner(content);
                        while (scanner.hasNextLine())
                        {
                            str=scanner.nextLine();
                            try {
                                switch (j%4)
                                {
                                    case 0: my_count.add(Integer.parseInt(str)); break;
                                    case 1: my_quality.add(Integer.parseInt(str)); break;
                                    case 2: my_comment.add(str); break;
                                    case 3: my_price.add(str); break;
                                }
                            } catch (NumberFormatException e) {
                                // A non-numeric count or quality line ends the load here, so
                                // load_drive never starts and the database is untouched.
                                MyCode.alert(getString(R.string.loaderrtype), this);
                                return;
                            }
                            j++;
                        }
                        // The load starts only after the whole file has been parsed without a
                        // number error.
                        new load_drive().execute();
                    })
                    .addOnFailureListener(exception -> {MyCode.alert(exception.toString(),this);});
        }
    }

    private class save_drive extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            // The indeterminate dialog stays up until onPostExecute dismisses it, whichever branch
            // runs there.
            WaitingDialog = ProgressDialog.show(SaveDrive.this,
                    getResources().getString(R.string.savehead),
                    getResources().getString(R.string.createbody), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // перенос в массив данных из базы
            copydataout();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no Drive helper nothing is uploaded, and only the dialog is dismissed.
            if (mDriveServiceHelper != null) {
                // The comment list is left out of this length check; copydataout always fills all
                // four lists together, so only a partial read makes them differ. They are still null
                // when the database did not open on the first save.
                if(my_count!=null&&my_count.size()==my_quality.size()&&my_quality.size()==my_price.size()&&my_count.size()==my_price.size()) {
                    // The layout, one line each for count, quality, comment and price separated by
                    // \r\n, is what openFileFromFilePicker parses with j%4.
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; i < my_count.size(); i++) {
                        s.append(my_count.get(i).toString() + "\r\n");
                        s.append(my_quality.get(i).toString() + "\r\n");
                        s.append(my_comment.get(i) + "\r\n");
                        s.append(my_price.get(i) + "\r\n");
                    }
                    Calendar c = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, so +1 gives the calendar month. Day 5 of month
                    // index 2 names the file "germany_5_3_" followed by the year.
                    String month = Integer.toString(c.get(Calendar.MONTH) + 1);
                    mDriveServiceHelper.createsaveFile(NEW_FILENAME + "_" + c.get(Calendar.DAY_OF_MONTH) + "_" + month + "_" + c.get(Calendar.YEAR), s.toString(), OLD_TYPE).addOnSuccessListener(driveID -> {
                        MyCode.alert(getResources().getString(R.string.msg_save2), SaveDrive.this);
                    })
                            .addOnFailureListener(exception

                            -> Toast.makeText(SaveDrive.this, getResources().getString(R.string.msg_errordrive), Toast.LENGTH_LONG).show());
                }
                else
                {
                    // Reached when the lists are still null or their lengths differ, so no partial
                    // backup is uploaded.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SaveDrive.this,
                                    R.string.msg_errordrive, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            if ((WaitingDialog != null) && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }
        }
    }

    private class load_drive extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            myProgressBar.setVisibility(View.VISIBLE);
            myProgress = 0;
            // The bar counts rows, so the maximum is the number of parsed count values.
            myProgressBar.setMax(my_count.size());
        }

        @Override
        protected void onPostExecute(Void result) {
            myProgressBar.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            int n = 0;
            try {
                // This uses the same choice of ExternalDbOpenHelper constructor as copydataout, so
                // the load writes to the same database the save read from.
                if (path==0)
                    dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME);
                else
                    dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME,0);
                database = dbOpenHelper.openDataBase();
                if(database!=null)
                {
                    String sqlbody="";
                    // values are bound as arguments so quotes in comments can't break the statement
                    Object[] sqlargs;
                    try {
                        database.beginTransaction();
                        // The number of rows comes from my_count, and the columns written are cut
                        // back to the lists that have an entry for every row. In the 10-line
                        // example, count 3 differs from comment 2, so each of the three rows
                        // updates only value and quality.
                        while (n<my_count.size())
                        {
                            if(my_count.size()!=my_quality.size()) {
                                sqlbody = "update monets set value=? WHERE _id=?";
                                // Row n of the file updates the record whose _id equals n, the
                                // zero-based index in the loaded lists.
                                sqlargs = new Object[]{my_count.get(n), n};
                            }
                            else
                            if(my_count.size()!=my_comment.size()) {
                                sqlbody = "update monets set value=?, quality=? WHERE _id=?";
                                sqlargs = new Object[]{my_count.get(n), my_quality.get(n), n};
                            }
                            else
                            if(my_count.size()!=my_price.size()) {
                                sqlbody = "update monets set value=?, quality=?, coment=? WHERE _id=?";
                                sqlargs = new Object[]{my_count.get(n), my_quality.get(n), my_comment.get(n), n};
                            }
                            else {
                                sqlbody = "update monets set value=?, quality=?, coment=?, myprice=? WHERE _id=?";
                                sqlargs = new Object[]{my_count.get(n), my_quality.get(n), my_comment.get(n), my_price.get(n), n};
                            }
                            database.execSQL(sqlbody, sqlargs);
                            // The pre-increment reports the number of rows done, so after the
                            // first update the bar shows 1.
                            publishProgress(++n);
                        }
                        // This is reached only if every update succeeded. Otherwise endTransaction
                        // in the finally block rolls all of them back, and the exception reaches
                        // the outer catch.
                        database.setTransactionSuccessful();
                    }
                    finally {
                        database.endTransaction();
                        CloseDB();
                    }
                }
            } catch (Throwable t) {
                // doInBackground is off the UI thread, so the toast is posted to it. Returning
                // here skips the success toast.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SaveDrive.this,
                                getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                });
                return null;
            }
            // This runs whenever no exception escaped, including when openDataBase returned null
            // and nothing was written.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SaveDrive.this,
                            R.string.msg_load, Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }

        /**
         * Runs on the UI thread for each publishProgress call and moves the bar to the reported
         * row count.
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            myProgressBar.setProgress(progress[0]);
        }
    }

    /**
     * Each click starts a new save_drive task. AsyncTask instances can run only once.
     */
    public void onClickSave(View v) {
        new save_drive().execute();
    }

    /**
     * Loading overwrites the stored columns, so the picker opens only after the user confirms.
     * Choosing no just closes the dialog.
     */
    public void onClickLoad(View v) {
        AlertDialog d;
        d=new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.backup))
                .setMessage(getResources().getString(R.string.tLoadDrop))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        openFilePicker();
                    }
                }).create();
        d.show();
    }

    /**
     * Nulling both fields after closing makes repeated calls harmless and lets the next task open
     * a fresh helper.
     */
    public void CloseDB()
    {
        if (database != null) {
            database.close();
            database=null;
        }
        if(dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper=null;
        }
    }
}
