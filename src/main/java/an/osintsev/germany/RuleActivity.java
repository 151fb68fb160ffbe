/*
 * Shows the page named by the httprule string resource in a WebView with zoom and a wide viewport.
 * Pause, resume and destroy are forwarded to the WebView. finish removes the view tree and clears
 * the cache before closing.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class RuleActivity extends Activity {

    private WebView picView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule);
        // заголовок
        setTitle(getResources().getString(R.string.rule));
        picView= findViewById(R.id.picview);
        // A fully transparent background lets the layout background show through.
        picView.setBackgroundColor(Color.TRANSPARENT);
        picView.getSettings().setDefaultTextEncodingName("utf-8");
        picView.getSettings().setBuiltInZoomControls(true);
        picView.getSettings().setUseWideViewPort(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        picView.setWebViewClient(new WebViewClient());
        try{
            picView.loadUrl(getResources().getString(R.string.httprule));
        } catch (final Throwable e) {
            // onCreate already runs on the UI thread, so the toast shows right away.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(RuleActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        if (picView != null) {
            picView.onPause(); // приостановить веб-представление

         }
       }

    @Override
    public void onResume() {
        super.onResume();

        if (picView != null) {
            picView.onResume(); // запустить веб-представление
        }


    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        if (picView != null) {
            // уничтожаем веб-представление
            picView.destroy();
        }
        super.onDestroy();
    }
    public void finish() {
        // Empties the window's view tree and clears the WebView cache, including disk files,
        // before the activity closes.
        ViewGroup vg =  (ViewGroup) getWindow().getDecorView();
        vg.removeAllViews();
        picView.clearCache(true);
        super.finish();
    }
}
