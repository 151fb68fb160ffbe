/*
 * Edits one stored value: onCreate fills the text field from the shared "mysettings" preferences,
 * falling back to the kyrs string, and button_Click either saves the field on OK or closes on
 * Cancel.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class ValueEdit extends Activity {
	
	 TextView t_edite;
	 private String text_edite; 
	 private String nametilt;
	 private SharedPreferences mSettings;
	 private final String APP_PREFERENCES = "mysettings";
	 
	 TextView t_info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priceedite);
		this.getWindow().setSoftInputMode
        (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   
		t_edite = (TextView)findViewById(R.id.e_edite);
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		 text_edite=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE),getString(R.string.kyrs));
		 nametilt=getResources().getString(R.string.valuecurrency);
		 t_info=(TextView)findViewById(R.id.textInfoEdite);
		    t_info.setVisibility(TextView.GONE);
			
			t_edite.setText(text_edite);
			
			setTitle(nametilt);
	
}
	
	public void button_Click(View view) {
			switch (view.getId()) {
	        case R.id.edite_ok:
	        	try {
	        	// An empty field saves nothing and just closes; text that Float.parseFloat
	        	// rejects, such as "12,5" with a comma, throws before the editor is touched, so
	        	// the toast shows and the activity stays open for correction.
	        	if (!t_edite.getText().toString().equals("")){	         		
	        		Float.parseFloat(t_edite.getText().toString());//проверка	        		
	        		SharedPreferences.Editor editor= mSettings.edit();
	        		editor.putString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), t_edite.getText().toString());
	        		// The value is stored as the typed text, not the parsed float, so "1.50" stays
	        		// "1.50".
	        		editor.commit();
	        	}
	        	finish();
	        	}catch(Throwable t){
	        		Toast.makeText(ValueEdit.this, 
	                        getResources().getString(R.string.msg_editeprice)+" .", Toast.LENGTH_LONG).show();
	        	}
	            break;
	        case R.id.edite_cancel:
	           finish();
	            break;
	        }		
	}
}
