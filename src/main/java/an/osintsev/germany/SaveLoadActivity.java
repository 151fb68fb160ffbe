/*
 * Backs up and restores the user's coin data (count, quality, comment and price from table monets)
 * as a delimited text file picked through the system document picker. Saving runs copydataout on a
 * worker thread to fill my_collection with the non-empty rows, then opens a create-document
 * picker, and onActivityResult writes the list. Loading opens an open-document picker, then
 * onActivityResult parses the file back into my_collection and load_base writes it to the database
 * in one transaction. my_collection, database and dbOpenHelper are shared by both directions, so
 * each flow refills or reopens them before use.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class SaveLoadActivity extends Activity{
    /**
     * Prefix of the suggested backup file name; on load, a chosen file whose display name lacks it
     * is rejected.
     */
    final String DIR_SD = "germanycoins";
    ProgressBar myProgressBar;
    /**
     * Rows passing between the database and the file; filled by copydataout before saving and by
     * the parser before load_base runs, and cleared at the start of each.
     */
    private ArrayList<Backup> my_collection = new ArrayList<Backup>();

    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private final String DB_NAME = "germany.db";
    int myProgress = 0;
    /**
     * Read in onCreate; 0 selects the two-argument ExternalDbOpenHelper constructor, and any other
     * value, including the -1 default when the setting is missing, selects the three-argument one.
     */
    private int path = -1;
    private SharedPreferences mSettings;
    private final String APP_PREFERENCES = "mysettings";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saveload);
        setTitle(getResources().getString(R.string.backup));
        // The path setting lives in the "mysettings" file, not in the default preferences that
        // SettingActivity edits.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        myProgressBar = (ProgressBar) findViewById(R.id.progressLoad);
        // Hidden until load_base starts a restore.
        myProgressBar.setVisibility(View.GONE);

    }

    /**
     * Dispatches the load and save buttons by view id; any other view is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butLoad:
             readFileSD();
                break;
            case R.id.butSave:
                writeFileSD();
                break;
            default:
                break;
        }
    }

    /**
     * Saving has two stages: save_base reads the rows off the UI thread, then opens the
     * create-document picker, and the file is written in onActivityResult under request code
     * MyCode.SaveFile_REQUEST_CODE.
     */
    void writeFileSD() {
       new save_base().execute();
    }

    /**
     * Request code MyCode.LoadFile_REQUEST_CODE is matched in onActivityResult to parse the chosen file.
     */
    void readFileSD() {
        Intent myIntentOne = new Intent();
        myIntentOne.setAction(Intent.ACTION_OPEN_DOCUMENT);
        myIntentOne.addCategory(Intent.CATEGORY_OPENABLE);
        myIntentOne.setType("text/*");
        startActivityForResult(myIntentOne, MyCode.LoadFile_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached only after save_base has filled my_collection; a cancelled picker gives a result
        // other than RESULT_OK, so nothing is written.
        if (requestCode == MyCode.SaveFile_REQUEST_CODE && resultCode == RESULT_OK && data!=null) {
            Uri uri =data.getData();
            OutputStream outputStream =null;
            try {
                outputStream =getContentResolver().openOutputStream(uri);
                String info="";
                String del=getString(R.string.delimeter);
                // Each row becomes id, count, quality, comment and price, each followed by the
                // delimiter, then CRLF; an empty collection writes an empty file.
                for(int i=0; i<my_collection.size(); i++) {
                    info=info+my_collection.get(i).my_id+del;
                    info=info+my_collection.get(i).my_count+del;
                    info=info+my_collection.get(i).my_quality+del;
                    info=info+my_collection.get(i).my_comment+del;
                    info=info+my_collection.get(i).my_price+del;
                    info=info+"\r\n";
                }
                // getBytes uses the platform default charset, the same one
                // ByteArrayOutputStream.toString uses when the file is read back.
                outputStream.write(info.getBytes());
                Toast.makeText(SaveLoadActivity.this, R.string.msg_save2, Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(SaveLoadActivity.this, getString(R.string.str_error) + e.toString(), Toast.LENGTH_LONG).show();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Independent of the save branch above; a request code matches at most one of the two.
        if (requestCode == MyCode.LoadFile_REQUEST_CODE && resultCode == RESULT_OK && data!=null) {
            // getFileName supplies the display name; the suggested save title starts with DIR_SD,
            // so files saved here pass unless renamed.
            if (getFileName(data.getData()).contains(DIR_SD)) {
                InputStream inputStream =null;
                try {
                    inputStream =getContentResolver().openInputStream(data.getData());
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies the whole stream into memory in 1024-byte chunks before any parsing.
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    // Cleared before parsing, so if a later line fails the list holds only the
                    // rows before it, but load_base is not started.
                    my_collection.clear();
                    String load =byteArrayOutputStream.toString();
                    // String.split drops trailing empty strings, so the final CRLF adds no blank
                    // row; an empty file still yields one empty line, whose id fails to parse and
                    // raises the load error alert.
                    String[] lines=load.split("\r\n");

                    String del=getString(R.string.delimeter);
                    for(int i=0; i<lines.length; i++) {
                        // The fourth field keeps the rest of the line, "comment;price;": a comment
                        // may hold the delimiter, so the price is what follows the last delimiter
                        // but the closing one. "5;2;1;;;" gives an empty comment and price.
                        String[] fields=lines[i].split(del, 4);
                        Backup elem_=new Backup();
                        for(int j=0; j<fields.length; j++) {
                            if(j==0)   elem_.my_id=Integer.parseInt(fields[j]);
                            if(j==1)   elem_.my_count=Integer.parseInt(fields[j]);
                            if(j==2)   elem_.my_quality=Integer.parseInt(fields[j]);
                            if(j==3) {
                                // Taking ';' as the delimiter, "7;3;2;a;b;12;" splits into 7, 3, 2
                                // and "a;b;12;"; dropping the closing delimiter leaves "a;b;12",
                                // and its last ';' splits it into comment "a;b" and price "12".
                                String rest=fields[j].endsWith(del) ? fields[j].substring(0, fields[j].length()-del.length()) : fields[j];
                                int cut=rest.lastIndexOf(del);
                                elem_.my_comment=cut<0 ? rest : rest.substring(0, cut);
                                if(cut>=0) elem_.my_price=rest.substring(cut+del.length());
                            }
                        }
                        my_collection.add(elem_);
                    }
                    // The database is touched only after every line has parsed.
                    new load_base().execute();
                } catch (IOException e) {
                    Toast.makeText(SaveLoadActivity.this, getString(R.string.str_error) + e.toString(), Toast.LENGTH_LONG).show();
                } catch (NumberFormatException e) {
                    // a line that is no backup row (a blank line, say): the database is left as it was
                    MyCode.alert(getString(R.string.loaderrtype), this);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }

            } else {
                MyCode.alert(getString(R.string.loaderrtype), this);
            }
        }
    }

    /**
     * Returns the file's display name: for content URIs from the provider's DISPLAY_NAME column,
     * otherwise, or when the query gives no row, the last segment of the URI path, so
     * "/a/b/name.bup" yields "name.bup".
     */
    private String getFileName(Uri uri) {
        String result =null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result =cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result ==null) {
            result =uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result =result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Shows an indeterminate wait dialog while copydataout runs on a worker thread, then dismisses
     * it and opens the create-document picker from onPostExecute on the UI thread.
     */
    private class save_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(SaveLoadActivity.this,
                    getResources().getString(R.string.savehead),
                    getResources().getString(R.string.createbody), true);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }

            Intent myIntentOne = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            myIntentOne.addCategory(Intent.CATEGORY_OPENABLE);
            myIntentOne.setType("text/plain");
            Calendar myCal=Calendar.getInstance();
            // Calendar.MONTH counts from zero, so one is added; the title reads
            // germanycoins_<day>_<month>_<year>.bup with no zero padding.
            String mmon=Integer.toString(myCal.get(Calendar.MONTH)+1);
            myIntentOne.putExtra(Intent.EXTRA_TITLE, DIR_SD+"_"+myCal.get(Calendar.DAY_OF_MONTH)+"_"+
                    mmon+"_"+myCal.get(Calendar.YEAR)+".bup");
            startActivityForResult(myIntentOne, MyCode.SaveFile_REQUEST_CODE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            copydataout();
            return null;
        }
    }

    /**
     * Writes my_collection into the database off the UI thread, advancing the progress bar one
     * step per row.
     */
    private class load_base extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            myProgressBar.setVisibility(View.VISIBLE);
            myProgress = 0;
            // The maximum equals the row count and doInBackground reports i+1 after row i, so the
            // last update fills the bar.
            myProgressBar.setMax(my_collection.size());
        }

        @Override
        protected void onPostExecute(Void result) {
            myProgressBar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same database selection as copydataout, driven by path.
                if(path==0) dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, DB_NAME);
                else
                    dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, DB_NAME, 0);
                database = dbOpenHelper.openDataBase();
                String sqlstr;
                if (database != null) {
                    try {
                        // One transaction covers the reset and every row update, so an exception
                        // before setTransactionSuccessful rolls back the reset too and leaves the
                        // stored collection as it was.
                        database.beginTransaction();
                        // Clears every row first, so rows absent from the backup end up empty
                        // rather than keeping their current values.
                        sqlstr="update monets set value=0, quality=0, coment='', myprice='' WHERE _id>-1";
                        database.execSQL(sqlstr);
                        // A backup id with no matching row updates nothing and raises no error.
                        for(int i=0; i<my_collection.size(); i++) {
                            // values are bound as arguments so quotes in comments or prices are stored as text
                            sqlstr="update monets set value=?, quality=?, coment=?, myprice=? WHERE _id=?";
                            database.execSQL(sqlstr, new Object[]{
                                    my_collection.get(i).my_count.intValue(),
                                    my_collection.get(i).my_quality.intValue(),
                                    String.valueOf(my_collection.get(i).my_comment),
                                    String.valueOf(my_collection.get(i).my_price),
                                    my_collection.get(i).my_id.intValue()});
                            publishProgress(i+1);
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                        if (database != null) database.close();
                        if (dbOpenHelper != null) dbOpenHelper.close();
                    }
                }
            } catch (final Throwable e) {
                runOnUiThread(new Runnable() {
                    public void run() { Toast.makeText(SaveLoadActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
            // Shown only when the restore did not throw.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SaveLoadActivity.this, R.string.msg_load, Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            myProgressBar.setProgress(progress[0]);
        }

    }
    @Override
    public void onBackPressed() {
      finish();
    }

    /**
     * Runs on save_base's worker thread; replaces my_collection with every monets row that has a
     * positive value or a non-empty comment or price, mapping null comments and prices to empty
     * strings.
     */
    void copydataout() {
        String mysqlstr;
        try {
            if(path==0) dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            // When openDataBase returns null, my_collection keeps its previous contents.
            if (database != null) {
                Integer mid=0;
                Integer mvalue=0;
                Integer mquality=0;
                String mcoment="";
                String mprice="";
                my_collection.clear();
                String fields="_id,value,quality,coment,myprice";
                // Rows with nothing recorded are skipped, which suffices for a restore since
                // load_base resets all rows before applying the file.
                mysqlstr="SELECT "+fields+" from monets where value>0 or LENGTH(coment)>0 or LENGTH(myprice)>0";
                Cursor cursorOrder = this.database.rawQuery(mysqlstr, null);
                while (cursorOrder.moveToNext()) {
                    Backup elem =new Backup();
                    mid = cursorOrder.getInt(cursorOrder.getColumnIndex("_id"));
                    elem.my_id=mid;
                    mvalue=cursorOrder.getInt(cursorOrder.getColumnIndex("value"));
                    elem.my_count=mvalue;
                    mquality=cursorOrder.getInt(cursorOrder.getColumnIndex("quality"));
                    elem.my_quality=mquality;
                    mcoment=cursorOrder.getString(cursorOrder.getColumnIndex("coment"));
                    if(mcoment==null) mcoment="";
                    elem.my_comment=mcoment;
                    mprice=cursorOrder.getString(cursorOrder.getColumnIndex("myprice"));
                    if(mprice==null) mprice="";
                    elem.my_price=mprice;
                    my_collection.add(elem);
                }
                cursorOrder.close();
                if (this.database != null) {
                    this.database.close();
                }
                if (this.dbOpenHelper != null) {
                    this.dbOpenHelper.close();
                }
            }
        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SaveLoadActivity.this, getString(R.string.str_error) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
