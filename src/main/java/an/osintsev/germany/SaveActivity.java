/*
 * Lets the user choose which columns go into an exported spreadsheet and enter a file name. Five
 * checkboxes start from stored preferences, and each click writes its new state back at once. OK
 * returns the shown folder, plus the name with ".xls" appended, to the caller with result code 20;
 * an empty name shows a message instead. Cancel finishes without setting a result.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SaveActivity extends Activity {
    TextView textPath;
    /**
     * Folder name appended to the external storage root and shown in textPath; that shown text is
     * what OK returns.
     */
    final String DIR_SD = "Report";
    EditText file;
    CheckBox CDvor,CYear,CQuality,CCount,CComent;
    private SharedPreferences mSettings;
    private String path;
    private final String APP_PREFERENCES="mysettings";
    /**
     * Default column flags, used when no preference has been stored yet.
     */
    boolean b_dvor=true;
    boolean b_quality=true;

    boolean b_year=true;
    boolean b_count=true;
    boolean b_coment=true;

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csv_save);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
       mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        b_dvor=mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELDVOR),true);
       b_quality=mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELQUALITY),true);

       b_year= mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELYEAR),true);
       b_count=mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELCOUNT),true);
       b_coment=mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELCOMENT),true);


        CDvor = (CheckBox)findViewById(R.id.excelDvor);
       CDvor.setChecked(b_dvor);

       CYear = (CheckBox)findViewById(R.id.excelYear);
       CYear.setChecked(b_year);

       CQuality = (CheckBox)findViewById(R.id.excelQuality);
       CQuality.setChecked(b_quality);

        CCount = (CheckBox)findViewById(R.id.excelCount);
       CCount.setChecked(b_count);

       CComent = (CheckBox)findViewById(R.id.excelComent);
       CComent.setChecked(b_coment);


       file=(EditText)findViewById(R.id.e_file);

        textPath=(TextView)findViewById(R.id.textPath);
        // заголовок
        setTitle(getResources().getString(R.string.saveexcel));
        // A storage root R is shown as R/Report.
        textPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+DIR_SD);

    }

    /**
     * Each checkbox case stores its current state under its own key with commit, which writes
     * synchronously. Clicks from any other view are ignored.
     */
    public void onClickCheck(View v) {

        switch (v.getId()) {
            case R.id.excelDvor:
               SharedPreferences.Editor editor = mSettings.edit();
                editor.putBoolean(getString(R.string.APP_PREFERENCES_EXCELDVOR),CDvor.isChecked());
                editor.commit();
                break;
            case R.id.excelYear:
                SharedPreferences.Editor editory = mSettings.edit();
                editory.putBoolean(getString(R.string.APP_PREFERENCES_EXCELYEAR),CYear.isChecked());
                editory.commit();
                break;
            case R.id.excelQuality:
               SharedPreferences.Editor editorq = mSettings.edit();
                editorq.putBoolean(getString(R.string.APP_PREFERENCES_EXCELQUALITY),CQuality.isChecked());
                editorq.commit();
                break;
            case R.id.excelCount:
                SharedPreferences.Editor editorc = mSettings.edit();
                editorc.putBoolean(getString(R.string.APP_PREFERENCES_EXCELCOUNT),CCount.isChecked());
                editorc.commit();
                break;
            case R.id.excelComent:
                SharedPreferences.Editor editorcm = mSettings.edit();
                editorcm.putBoolean(getString(R.string.APP_PREFERENCES_EXCELCOMENT),CComent.isChecked());
                editorcm.commit();
                break;
        }
    }
    public void button_Click(View v) {
        Intent intent;
        intent=new Intent();

        switch (v.getId()) {
            case R.id.oksave:
                // Only an exactly empty name is rejected; a name of spaces passes.
                if(!file.getText().toString().equals("")) {
                    intent.putExtra("an.osintsev.germany.path",  textPath.getText().toString());
                    // A typed name "coins" is returned as "coins.xls".
                    intent.putExtra("an.osintsev.germany.file", file.getText().toString()+".xls");
                    // Result code 20 is the value the caller must check to read these extras.
                    setResult(20, intent);
                    finish();
                }
                else {
                    Toast.makeText(this, getResources().getString(R.string.msg_filename), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cancelsave:
                // Cancel finishes without calling setResult, so the caller receives the default
                // canceled result.
                finish();
                break;
        }
    }
}
