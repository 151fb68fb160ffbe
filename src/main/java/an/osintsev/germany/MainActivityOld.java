package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * What MainActivity opens below API 21: the same main screen, MainActivity2.
 */
public class MainActivityOld extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity2.class));
        finish();
    }

}
