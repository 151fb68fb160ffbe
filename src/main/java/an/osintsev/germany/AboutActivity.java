/*
 * Shows the about screen and turns web addresses in its URL text into tappable links. One action
 * closes the screen. The other opens the address stored in the htt string resource in whichever
 * app handles ACTION_VIEW.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity {
    TextView t_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        t_url = (TextView)findViewById(R.id.textURL);
        Linkify.addLinks(t_url, Linkify.WEB_URLS);
    }

    public void onClick(View v) {
        finish();
    }

    public void onClickOsenka(View v) {
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.htt)));
        startActivity(intent);
    }


}
