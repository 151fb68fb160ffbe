/*
 * Drives the browsing screens under Robolectric: MainActivity2's section grid, Regular_im's
 * currency grid and Colection's subgroup grid. Each test installs the database, starts an
 * activity, clicks grid items and reads back the intents those clicks started through shadowOf,
 * checking the general and subgroup ids they carry. Preferences are written before the
 * buildActivity call they should affect, because each screen reads them when it is set up. The
 * colection and tile helpers are shared by all three tests.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The section grid, Regular_im and the subgroup grid of Colection. */
public class BrowseTest extends AppTest {

    /**
     * Extra key for the general id; colection() puts it and the tests read it from the intents
     * MainActivity2 and Regular_im start.
     */
    private static final String ID_GENERAL = "an.osintsev.germany.id_general";

    /**
     * Builds and sets up a fresh Colection for one general id, then idles so its grid is filled
     * before the caller reads it; a new activity per call means a preference written between calls
     * takes effect on the next one.
     */
    private Colection colection(int idGeneral) {
        Colection screen = Robolectric.buildActivity(Colection.class,
                new Intent(context, Colection.class).putExtra(ID_GENERAL, idGeneral)).setup().get();
        idle();
        return screen;
    }

    /**
     * Asks the adapter for the item view with no convertView, so a newly built tile is returned
     * and its child views can be read without laying out the grid.
     */
    private static View tile(Colection screen, int position) {
        GridView grid = screen.findViewById(R.id.gvMain);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void sectionTilesOpenTheirGeneralIds() throws Exception {
        installDatabase().close();
        // With the full version nothing is locked, so every tile goes to its screen.
        context.getSharedPreferences("mysettings", 0).edit().putBoolean("typemozg", true).commit();
        // Built after the preference write so the screen starts in full mode.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        GridView grid = main.findViewById(R.id.gvMain);
        List<Object> opened = new ArrayList<>();
        // getNextStartedActivity removes the intent it returns, so each pass sees only the start
        // caused by its own click; the list mixes class names and ints, hence List<Object>.
        for (int p = 0; p < 10; p++) {
            grid.performItemClick(null, p, p);
            Intent next = shadowOf(main).getNextStartedActivity();
            opened.add(next.getComponent().getClassName().equals(Regular_im.class.getName())
                    ? "Regular_im" : next.getIntExtra(ID_GENERAL, -1));
        }
        // Positions 0 to 3 carry ids 0 to 3, tile 4 opens Regular_im instead of carrying an id,
        // and positions 5 to 9 carry ids 7 to 11.
        assertEquals(Arrays.<Object>asList(0, 1, 2, 3, "Regular_im", 7, 8, 9, 10, 11), opened);

        Regular_im regular = Robolectric.buildActivity(Regular_im.class).setup().get();
        GridView currencies = regular.findViewById(R.id.gvMainRegular);
        List<Integer> ids = new ArrayList<>();
        for (int p = 0; p < currencies.getAdapter().getCount(); p++) {
            currencies.performItemClick(null, p, p);
            Intent next = shadowOf(regular).getNextStartedActivity();
            assertEquals(Colection.class.getName(), next.getComponent().getClassName());
            ids.add(next.getIntExtra(ID_GENERAL, -1));
        }
        // Regular_im supplies exactly the three ids 4, 5 and 6 that the main grid skips.
        assertEquals(Arrays.asList(4, 5, 6), ids);

        // The id that tile 5 hands over is the German Empire's section in the database.
        grid.performItemClick(null, 5, 5);
        // Built from the intent the main screen started, so the id arrives exactly as tile 5 set
        // it, which is 7 by the list above.
        Colection empire = Robolectric.buildActivity(Colection.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("German Empire", empire.getTitle().toString());
        assertEquals("German Empire. Circulation coins",
                ((TextView) tile(empire, 0).findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void subgroupsShowOwnedOverTotal() throws Exception {
        installDatabase().close();
        // General 2: subgroups 4 and 5, six coins each, owned k0, k2, k4 and k5.
        Colection screen = colection(2);
        // General 2 lists two subgroup tiles.
        assertEquals(2, ((GridView) screen.findViewById(R.id.gvMain)).getAdapter().getCount());
        for (int p = 0; p < 2; p++) {
            View tile = tile(screen, p);
            // Owned over total is 4/6 for both; the show-checkbox preference is not written in
            // this test and the box stays hidden.
            assertEquals("4/6", ((TextView) tile.findViewById(R.id.nnmon)).getText().toString());
            assertEquals(View.GONE, tile.findViewById(R.id.check).getVisibility());
        }
        // A tile opens that subgroup's coin list and asks for a result to refresh the counts.
        GridView grid = screen.findViewById(R.id.gvMain);
        grid.performItemClick(null, 1, 1);
        // The list is started for a result rather than plainly.
        Intent list = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MonetActivity.class.getName(), list.getComponent().getClassName());
        // Position 1 is subgroup 5, and the general id is passed along unchanged.
        assertEquals(5, list.getIntExtra("an.osintsev.germany.id_subgeneral", -1));
        assertEquals(2, list.getIntExtra(ID_GENERAL, -1));

        // Types off: a type counts as owned when any of its coins is, whichever coin is cheapest.
        // Subgroup 0: type k0-k2 owns k0 and k2, type k3-k5 owns k4 but not the cheapest k3.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.APP_PREFERENCES_TYPES), false).commit();
        // colection(0) builds a new screen after the preference write, so the type-based count is
        // what it shows.
        assertEquals("2/2", ((TextView) tile(colection(0), 0).findViewById(R.id.nnmon)).getText().toString());
    }

    @Test
    public void showCheckboxPersistsAndDecidesTheGridWhenHidden() throws Exception {
        // Kept open so the pokaz column can be read after the click.
        SQLiteDatabase db = installDatabase();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.APP_PREFERENCES_SHOWCHECK), true).commit();
        // With the boxes shown, subgroup 1's tile is visible and ticked.
        Colection shown = colection(0);
        CheckBox second = tile(shown, 1).findViewById(R.id.check);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertTrue(second.isChecked());
        // Unticking writes pokaz 0 for subgroup 1 only; subgroup 0 keeps 1.
        second.performClick();
        assertEquals(0, intQuery(db, "select pokaz from subgeneral where _id=?", "1"));
        assertEquals(1, intQuery(db, "select pokaz from subgeneral where _id=?", "0"));

        // While the boxes show, the unticked subgroup is still listed, unticked.
        Colection again = colection(0);
        // Both subgroups are still listed while the boxes show.
        assertEquals(2, ((GridView) again.findViewById(R.id.gvMain)).getAdapter().getCount());
        assertFalse(((CheckBox) tile(again, 1).findViewById(R.id.check)).isChecked());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.APP_PREFERENCES_SHOWCHECK), false).commit();
        // With the boxes hidden, the unticked subgroup is dropped, leaving one tile for the
        // Federal Republic circulation coins.
        Colection hidden = colection(0);
        assertEquals(1, ((GridView) hidden.findViewById(R.id.gvMain)).getAdapter().getCount());
        assertEquals("Federal Republic of Germany. Circulation coins",
                ((TextView) tile(hidden, 0).findViewById(R.id.date)).getText().toString());
        db.close();
    }
}
