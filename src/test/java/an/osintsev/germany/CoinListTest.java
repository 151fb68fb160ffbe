/*
 * Exercises MonetActivity, a subgroup's coin list, with its filter dialog, its Excel export and
 * the editors it starts for a result: AddMonetActivity for counts, AddQualityActivity,
 * AddCommentActivity and EditePrice. editor() taps a view, stores the started intent in the
 * request field and builds that editor from it; deliver() hands the finished editor's result back
 * to the list against the same intent, so each editor() call must be followed by its own
 * deliver(). Tests that check storage keep the installed database open and read columns back with
 * intQuery. Preferences are written before a list is built, since each new MonetActivity reads
 * them at setup.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The coin list of a subgroup and its editors. Subgroup 0 holds coins _id 0..5 with counts
 * 1, 0, 2, 0, 1, 0 and grades 7, 0, 5, 0, 0, 0.
 */
public class CoinListTest extends AppTest {

    /**
     * The general id is subgroup / 2, as the test data pairs two subgroups per general.
     */
    private MonetActivity list(int idSubgeneral) {
        return list(new Intent(context, MonetActivity.class)
                .putExtra("an.osintsev.germany.id_subgeneral", idSubgeneral)
                .putExtra("an.osintsev.germany.id_general", idSubgeneral / 2));
    }

    /**
     * Lets a test start the list from an intent taken from Colection, so a result can go back to
     * that screen.
     */
    private MonetActivity list(Intent intent) {
        MonetActivity screen = Robolectric.buildActivity(MonetActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * A fresh row view from the adapter with no convertView; it always reflects the adapter's
     * current data.
     */
    private static View row(MonetActivity screen, int position) {
        ListView rows = screen.findViewById(R.id.gvMonet);
        return rows.getAdapter().getView(position, null, rows);
    }

    private static int rowCount(MonetActivity screen) {
        return ((ListView) screen.findViewById(R.id.gvMonet)).getAdapter().getCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Intent of the editor most recently started by editor(); deliver() passes the result back
     * against it.
     */
    private Intent request;

    /** Starts the editor that the view's tap asked for, as the system would. */
    private <T extends Activity> T editor(MonetActivity screen, View tapped, Class<T> cls) {
        // The tap must start an activity for a result; if it started nothing,
        // getNextStartedActivityForResult returns null and reading .intent throws.
        tapped.performClick();
        request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    /** Hands the editor's result back to the list and lets the write finish. */
    private void deliver(MonetActivity screen, Activity editor) {
        ShadowActivity shadow = shadowOf(editor);
        // The editor must have called finish before its result code and data are read.
        assertTrue(editor.isFinishing());
        // Replays the result into the list as the system would on the editor's return; idle then
        // lets the list's write finish before the caller asserts.
        shadowOf(screen).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private static void filter(MonetActivity screen, int choice) {
        // The filter dialog offers four choices; by the counts checked below, 0 is all, 1 missing,
        // 2 owned and 3 duplicates.
        shadowOf(screen).clickMenuItem(R.id.mcount);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, choice, choice);
        // The choice applies only on the positive button; idle lets the list refresh.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void filterDialogPicksAllMissingOwnedOrDuplicates() throws Exception {
        installDatabase().close();
        MonetActivity screen = list(0);
        assertEquals(6, rowCount(screen));
        filter(screen, 1);
        // Counts are 1, 0, 2, 0, 1, 0, so the missing filter leaves coins 1, 3 and 5.
        assertEquals(3, rowCount(screen));
        assertEquals("0", text(row(screen, 0), R.id.nmonet));
        // A missing coin tapped to 1 leaves the missing list at once.
        row(screen, 0).findViewById(R.id.nmonet).performClick();
        idle();
        // Coin 1 now has count 1 and drops out, leaving 2 missing rows.
        assertEquals(2, rowCount(screen));
        filter(screen, 3);
        // Only coin 2, with count 2, is a duplicate.
        assertEquals(1, rowCount(screen));
        assertEquals("2", text(row(screen, 0), R.id.nmonet));
        filter(screen, 2);
        // Counts are now 1, 1, 2, 0, 1, 0, so four coins are owned.
        assertEquals(4, rowCount(screen));

        // Cancel keeps the list as it is; the chosen filter holds when the list opens again.
        shadowOf(screen).clickMenuItem(R.id.mcount);
        // Choose "all" but cancel: the owned filter stays.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(4, rowCount(screen));
        // A newly built list also shows 4 rows, so the chosen filter is stored, not kept only in
        // the screen.
        assertEquals(4, rowCount(list(0)));
        filter(screen, 0);
        // After choosing "all", a new list shows all six coins.
        assertEquals(6, rowCount(list(0)));
    }

    @Test
    public void countTapsReachTheDatabaseAndColectionCounts() throws Exception {
        SQLiteDatabase db = installDatabase();
        Colection colection = Robolectric.buildActivity(Colection.class,
                new Intent(context, Colection.class).putExtra("an.osintsev.germany.id_general", 0)).setup().get();
        idle();
        GridView tiles = colection.findViewById(R.id.gvMain);
        // Coins 0, 2 and 4 are owned, so the tile reads 3/6 before any change.
        assertEquals("3/6", text(tiles.getAdapter().getView(0, null, tiles), R.id.nnmon));
        tiles.performItemClick(null, 0, 0);
        Intent opened = shadowOf(colection).getNextStartedActivityForResult().intent;
        shadowOf(colection).getNextStartedActivity(); // the start sits in the plain list as well
        // Built from Colection's own intent so its result can be returned to that screen at the
        // end.
        MonetActivity screen = list(opened);

        // 0 becomes 1 at once, without an editor.
        row(screen, 1).findViewById(R.id.nmonet).performClick();
        // Coin 3 also goes from 0 to 1 with one tap.
        row(screen, 3).findViewById(R.id.nmonet).performClick();
        idle();
        // Nothing is waiting to start, so neither tap opened an editor.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals(1, intQuery(db, "select value from monets where _id=?", "1"));
        assertEquals(1, intQuery(db, "select value from monets where _id=?", "3"));

        // A higher count opens AddMonetActivity; bringing it to 0 also clears the grade.
        AddMonetActivity add = editor(screen, row(screen, 2).findViewById(R.id.nmonet), AddMonetActivity.class);
        // The editor opens on coin 2's stored count, 2.
        assertEquals("2", ((EditText) add.findViewById(R.id.kolmonet)).getText().toString());
        add.findViewById(R.id.left).performClick();
        add.findViewById(R.id.left).performClick();
        // Two taps take 2 to 0 and the third leaves it at 0, as the stored value shows.
        add.findViewById(R.id.left).performClick();
        add.findViewById(R.id.ok).performClick();
        deliver(screen, add);
        assertEquals(0, intQuery(db, "select value from monets where _id=?", "2"));
        // Coin 2's grade, 5 before, is cleared along with the count.
        assertEquals(0, intQuery(db, "select quality from monets where _id=?", "2"));

        // Cancel changes nothing.
        AddMonetActivity cancelled = editor(screen, row(screen, 0).findViewById(R.id.nmonet), AddMonetActivity.class);
        cancelled.findViewById(R.id.right).performClick();
        cancelled.findViewById(R.id.cancel).performClick();
        deliver(screen, cancelled);
        // The raised count was cancelled, so coin 0 keeps 1.
        assertEquals(1, intQuery(db, "select value from monets where _id=?", "0"));

        MonetActivity reopened = list(0);
        // Coins 1 and 3 were tapped to 1 and coin 2 edited to 0.
        assertEquals("1 1 0 1 1 0", text(row(reopened, 0), R.id.nmonet) + " " + text(row(reopened, 1), R.id.nmonet)
                + " " + text(row(reopened, 2), R.id.nmonet) + " " + text(row(reopened, 3), R.id.nmonet)
                + " " + text(row(reopened, 4), R.id.nmonet) + " " + text(row(reopened, 5), R.id.nmonet));

        // Back sets the list's result, which is then fed to Colection under the intent that opened
        // the list.
        screen.onBackPressed();
        shadowOf(colection).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // Owned are now coins 0, 1, 3 and 4, so the tile reads 4/6.
        assertEquals("4/6", text(tiles.getAdapter().getView(0, null, tiles), R.id.nnmon));
        db.close();
    }

    @Test
    public void gradeAndCommentThroughTheirScreens() throws Exception {
        SQLiteDatabase db = installDatabase();
        MonetActivity screen = list(0);
        // Only an owned coin can be graded.
        assertEquals(View.INVISIBLE, row(screen, 1).findViewById(R.id.iconQuality).getVisibility());
        // Coin 0 has count 1, so its grade icon is tappable.
        AddQualityActivity grade = editor(screen, row(screen, 0).findViewById(R.id.iconQuality), AddQualityActivity.class);
        ListView grades = grade.findViewById(R.id.gvMain);
        // The grade picker lists ten entries; position 3 is stored as quality 3.
        assertEquals(10, grades.getAdapter().getCount());
        grades.performItemClick(null, 3, 3);
        deliver(screen, grade);
        assertEquals(3, intQuery(db, "select quality from monets where _id=?", "0"));

        AddCommentActivity comment = editor(screen, row(screen, 1).findViewById(R.id.comment), AddCommentActivity.class);
        ((EditText) comment.findViewById(R.id.e_comment)).setText("from 'Bonn'\nworn");
        comment.findViewById(R.id.com_ok).performClick();
        deliver(screen, comment);
        // The line break is stored as the marker (%*) and the quotes are kept as typed.
        assertEquals(1, intQuery(db, "select count(*) from monets where _id=1 and coment=?", "from 'Bonn'(%*)worn"));

        // Opened again, the list hands the stored values to the editors.
        MonetActivity reopened = list(0);
        AddQualityActivity again = editor(reopened, row(reopened, 0).findViewById(R.id.iconQuality), AddQualityActivity.class);
        // The reopened list passes the stored grade to the editor in the quality extra.
        assertEquals(3, again.getIntent().getIntExtra("an.osintsev.germany.quality", -1));
        AddCommentActivity shown = editor(reopened, row(reopened, 1).findViewById(R.id.comment), AddCommentActivity.class);
        // The editor turns the stored marker back into a line break.
        assertEquals("from 'Bonn'\nworn", text(shown.getWindow().getDecorView(), R.id.e_comment));
        db.close();
    }

    @Test
    public void ownPriceThroughEditePrice() throws Exception {
        SQLiteDatabase db = installDatabase();
        // Enables the pencil icons for editing an own price.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.APP_PREFERENCES_PRICEEDITE), true).commit();
        // Subgroup 2: coin _id 12 costs 3.0 at grade 7 (x4); coin _id 17 is rare and has no pencil.
        MonetActivity screen = list(2);
        assertEquals(View.GONE, row(screen, 5).findViewById(R.id.iconPensil).getVisibility());
        // The shown price is the catalogue 3.0 times 4 for grade 7, giving 12.00.
        assertTrue(text(row(screen, 0), R.id.price).endsWith("12.00$"));

        EditePrice edit = editor(screen, row(screen, 0).findViewById(R.id.iconPensil), EditePrice.class);
        EditText field = edit.findViewById(R.id.e_edite);
        // The editor starts from the catalogue price, since no own price is stored yet.
        assertEquals("3.0", field.getText().toString());
        field.setText("a lot");
        edit.findViewById(R.id.edite_ok).performClick();
        // Text that is not a number keeps the editor open and shows a toast instead of returning.
        assertFalse(edit.isFinishing());
        assertEquals(context.getString(R.string.msg_editeprice) + " .", ShadowToast.getTextOfLatestToast());
        field.setText("7.25");
        edit.findViewById(R.id.edite_ok).performClick();
        deliver(screen, edit);
        // The own price is stored as the text 7.25.
        assertEquals(1, intQuery(db, "select count(*) from monets where _id=12 and myprice=?", "7.25"));
        // An own price is shown as stored, 7.25, not multiplied by the grade factor.
        assertTrue(text(row(list(2), 0), R.id.price).endsWith("7.25$"));

        // An empty own price gives the catalogue price back.
        EditePrice clear = editor(screen, row(screen, 0).findViewById(R.id.iconPensil), EditePrice.class);
        // The editor now starts from the own price.
        assertEquals("7.25", ((EditText) clear.findViewById(R.id.e_edite)).getText().toString());
        ((EditText) clear.findViewById(R.id.e_edite)).setText("");
        clear.findViewById(R.id.edite_ok).performClick();
        deliver(screen, clear);
        // An empty entry stores an empty myprice.
        assertEquals(1, intQuery(db, "select count(*) from monets where _id=12 and myprice=''"));
        // With myprice empty the shown price falls back to 3.0 times 4.
        assertTrue(text(row(list(2), 0), R.id.price).endsWith("12.00$"));
        db.close();
    }

    @Test
    public void excelExportHoldsTheHeaderAndTheListedRows() throws Exception {
        installDatabase().close();
        // Written before the list is built, so the export runs with this setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "2").commit();
        MonetActivity screen = list(0);
        shadowOf(screen).clickMenuItem(R.id.mexcel);
        // peek leaves the picker intent queued; the test only needs to check it and answer it.
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        assertTrue(pick.getStringExtra(Intent.EXTRA_TITLE).endsWith(".xls"));

        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Acoins.xls");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever the app writes to this document URI is captured in the byte stream.
        shadowOf(context.getContentResolver()).registerOutputStream(document, written);
        // Answering the picker with the URI is what makes the list write the workbook.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        idle();
        assertEquals(context.getString(R.string.msg_excelsave), ShadowToast.getTextOfLatestToast());

        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(written.toByteArray())).getSheet(0);
        // A header row plus the three owned coins, 0, 2 and 4.
        assertEquals(4, sheet.getRows());
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < sheet.getRows(); r++) {
            for (int c = 0; c < 6; c++)
                cells.append(sheet.getCell(c, r).getContents()).append(c < 5 ? "|" : "\n");
        }
        // Grade 7 is written as UNC, grade 5 as XF, and grade 0 as an empty cell.
        assertEquals("Name|Mint mark|Year|Grade|Count|Comment\n"
                + "1 Mark|A|1950|UNC|1|\n"
                + "1 Mark|A|1951|XF|2|Bought at a coin fair\n"
                + "2 Mark|J|1952||1|\n", cells.toString());
    }
}
