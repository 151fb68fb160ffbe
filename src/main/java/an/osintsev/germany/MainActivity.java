/*
 * Forwards to one of two home screens, chosen by Android version, and then closes itself.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intentHome;
        // API levels below 21, such as 19, open MainActivityOld; 21 and above open MainActivity2.
        if (Build.VERSION.SDK_INT < 21) {
            intentHome = new Intent(this, MainActivityOld.class);
        } else {
             intentHome = new Intent(this, MainActivity2.class);
        }
        startActivity(intentHome);
        // Finishing removes this screen, so Back from the home screen does not return here.
        finish();

    }

}
