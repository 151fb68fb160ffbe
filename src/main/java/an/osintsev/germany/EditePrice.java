package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Edits a coin's own price. OK returns result code 15 with the text in
 * "an.osintsev.germany.edite"; an empty text clears the own price.
 */
public class EditePrice extends Activity {

	TextView t_edite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priceedite);
		this.getWindow().setSoftInputMode
        (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		t_edite = (TextView)findViewById(R.id.e_edite);
		// The extra is null when the coin has no catalogue price.
		String text_edite = getIntent().getStringExtra("an.osintsev.germany.edite");
		String nametilt = getIntent().getStringExtra("an.osintsev.germany.name_monet");
		t_edite.setText(text_edite);
		setTitle(nametilt);
	}

	public void button_Click(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
	        case R.id.edite_ok:
	        	try {
	        		// The parse only validates; the text is returned as typed.
	        		if (!t_edite.getText().toString().equals(""))
	        			Float.parseFloat(t_edite.getText().toString());
	        		intent.putExtra("an.osintsev.germany.edite", t_edite.getText().toString());
	        		setResult(15, intent);
	        		finish();
	        	} catch (Throwable t) {
	        		Toast.makeText(EditePrice.this,
	                        getResources().getString(R.string.msg_editeprice)+" .", Toast.LENGTH_LONG).show();
	        	}
	            break;
	        case R.id.edite_cancel:
	           finish();
	            break;
		}
	}
}
