/*
 * Shows the symbol-notation help text under the about-collection title, reusing the aboutfull
 * layout and its single text view; the screen has no actions.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutCollection extends Activity {
    TextView t_full;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutfull);
        t_full=(TextView)findViewById(R.id.textFULL);
        setTitle(getResources().getString(R.string.aboutcollection));
        t_full.setText(getResources().getString(R.string.symbolnotations));
    }

}
