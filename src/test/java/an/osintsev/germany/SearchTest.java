/*
 * Exercises the coin search. FindActivity's spinners and text fields are filled in, its search
 * button starts SearchActivity, and each result row is read back as "name|year|mint|count". Before
 * searching, the database is edited with SQL so that every filter has a near-miss coin it must
 * leave out. The editing test goes on from a result row into AddActivity and AddQualityActivity,
 * hands each result back by hand with deliver, and then checks both the stored columns and the
 * refreshed list.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends AppTest {

    @Test
    public void searchBySectionFaceValueOwnedAndYearListsExactlyTheMatchingCoins() throws Exception {
        SQLiteDatabase db = installDatabase();
        // coin 110 (German states gold, 10 Mark, 1852, two owned); beside it a 10 Mark of 1852 in
        // another section (98), one not owned (109), one of another face value (111), one of
        // another year (108)
        db.execSQL("update monets set nominal=10 where _id=98");
        // Coin 109 gets the year only, so the owned filter alone has to drop it.
        db.execSQL("update monets set year=1852 where _id=109");
        // Setting value=1 makes coin 111 owned too, leaving face value as the one thing that
        // excludes it.
        db.execSQL("update monets set year=1852, value=1 where _id=111");
        db.close();

        // The section is the eighth entry of razdel_style (index 7), with value filter index 2,
        // face value "10", year "1852" and no comment.
        SearchActivity found = search(context.getResources().getStringArray(R.array.razdel_style)[7],
                2, "10", "1852", "");

        // Exactly one row must match: 10 Mark of 1852 with an empty mint and two owned.
        assertEquals(Arrays.asList("10 Mark|1852||2"), rows(found));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void commentWithQuoteSearchesAndNoMatchShowsEmptyList() throws Exception {
        SQLiteDatabase db = installDatabase();
        // The comment goes in as a bound argument, so its apostrophe is stored exactly as written.
        db.execSQL("update monets set coment=? where _id=13", new Object[]{"Dad's coin"});
        db.close();

        // "d's" occurs inside "Dad's coin" and finds coin 13, while "O'Brien" matches nothing and
        // gives an empty list rather than a toast.
        assertEquals(Arrays.asList("10 Mark|1960|D|0"), rows(search(null, 0, null, "", "d's")));
        assertEquals(0, rows(search(null, 0, null, "", "O'Brien")).size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void editingFoundCoinWritesCountGradeAndComment() throws Exception {
        SQLiteDatabase db = installDatabase();
        SearchActivity found = search(null, 0, null, "1960", "");
        assertEquals(Arrays.asList("10 Mark|1960|A|1", "10 Mark|1960|D|0"), rows(found));

        ListView list = found.findViewById(R.id.listSearch);
        // Position 1 is the D-mint coin, whose id 13 shows up later in the info intent.
        list.performItemClick(null, 1, 1);
        Intent toAdd = shadowOf(found).getNextStartedActivity();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, toAdd).setup().get();
        assertEquals("10 Mark 1960 D", ((TextView) add.findViewById(R.id.textName)).getText().toString());

        // Two taps on right raise the owned count of coin 13 from 0 to 2.
        add.findViewById(R.id.right).performClick();
        add.findViewById(R.id.right).performClick();
        add.findViewById(R.id.iconQuality).performClick();
        Intent toQuality = shadowOf(add).getNextStartedActivity();
        AddQualityActivity quality = Robolectric.buildActivity(AddQualityActivity.class, toQuality).setup().get();
        ((ListView) quality.findViewById(R.id.gvMain)).performItemClick(null, 7, 7);
        // Each activity here is built on its own, so the child's result is passed back explicitly.
        deliver(add, toQuality, quality);
        ((EditText) add.findViewById(R.id.e_comment)).setText("Swapped");

        // The info button opens FullMonetActivity for coin 13 while AddActivity stays open.
        add.findViewById(R.id.butinfo).performClick();
        Intent info = shadowOf(add).getNextStartedActivity();
        assertEquals(FullMonetActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(13, info.getIntExtra("an.osintsev.germany.id_monet", -1));

        add.findViewById(R.id.ok).performClick();
        // OK finishes AddActivity, and its result reaches SearchActivity under the same intent
        // that opened it.
        deliver(found, toAdd, add);
        idle();

        assertEquals(2, intQuery(db, "select value from monets where _id=13"));
        assertEquals(7, intQuery(db, "select quality from monets where _id=13"));
        assertEquals(1, intQuery(db, "select count(*) from monets where _id=13 and coment='Swapped'"));
        // The list now shows the new count of 2 for the D row, while the A row is unchanged.
        assertEquals(Arrays.asList("10 Mark|1960|A|1", "10 Mark|1960|D|2"), rows(found));
        db.close();
    }

    /** Fills in FindActivity (null picks the first entry), taps Search and opens the results. */
    private SearchActivity search(String section, int filter, String nominal, String year, String comment) {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        // A null section or face value keeps the spinner's first entry; the value filter is set by
        // index instead.
        select(find.findViewById(R.id.spinRazdel), section);
        ((Spinner) find.findViewById(R.id.spinValue)).setSelection(filter);
        select(find.findViewById(R.id.spinNominal), nominal);
        ((EditText) find.findViewById(R.id.editYear)).setText(year);
        ((EditText) find.findViewById(R.id.editComment)).setText(comment);
        find.findViewById(R.id.butfind).performClick();
        // The intent started by the search button carries the criteria into SearchActivity.
        SearchActivity found = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(find).getNextStartedActivity()).setup().get();
        idle();
        return found;
    }

    private static void select(Spinner spinner, String text) {
        // A null text skips the loop entirely; otherwise the first entry whose string equals the
        // text is selected.
        for (int i = 0; text != null && i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        // A text matching no entry throws, naming it, so a wrong fixture fails here rather than
        // searching with the default.
        if (text != null) throw new AssertionError("no entry " + text);
    }

    private static void deliver(Activity parent, Intent started, Activity child) {
        // The child must already be finishing before its result code and intent are handed to the
        // parent as the reply to the started intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** name|year|mint|count of each row the list shows */
    private static List<String> rows(SearchActivity found) {
        ListView list = found.findViewById(R.id.listSearch);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates each position fresh, so every result is read, not only
            // the visible ones.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.namemonet) + "|" + text(row, R.id.myear) + "|"
                    + text(row, R.id.namedvor) + "|" + text(row, R.id.nmonet));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
