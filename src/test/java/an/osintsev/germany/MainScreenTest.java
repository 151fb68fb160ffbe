/*
 * Tests of first start: MainActivity finishes and starts MainActivity2, which on a fresh install
 * asks where to keep the database. Confirming leaves germany.db in the database directory, stores
 * storage choice 0, and shows 13 grid sections. When installDatabase has already placed the
 * database, no choice list appears.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MainScreenTest extends AppTest {

    @Test
    public void freshInstallAsksForStorageThenShowsTheSections() {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(start.isFinishing());
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        idle();

        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // The first entry of the choice list is the internal-storage option.
        assertEquals(context.getString(R.string.internal), choice.getListView().getAdapter().getItem(0));
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(new File(context.getDatabasePath("germany.db").getPath()).exists());
        // A default of -1 tells a missing value apart from the stored choice 0.
        assertEquals(0, context.getSharedPreferences("mysettings", 0)
                .getInt(context.getString(R.string.APP_PREFERENCES_BASE_PATH), -1));
        GridView grid = main.findViewById(R.id.gvMain);
        assertEquals(13, grid.getAdapter().getCount());
    }

    @Test
    public void nextStartUsesTheSavedChoice() throws Exception {
        installDatabase().close();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
        // Some other dialog may be the latest one, so only a showing dialog with a list counts as
        // the storage question.
        assertFalse(latest != null && latest.isShowing() && latest.getListView() != null);
        assertEquals(13, ((GridView) main.findViewById(R.id.gvMain)).getAdapter().getCount());
    }
}
