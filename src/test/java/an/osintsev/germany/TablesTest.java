/*
 * Drives the year-by-mint tables through Robolectric. A text size is picked in
 * SettingTableActivity, then a row of TableList starts TableActivity from the intent it records.
 * The built table's header, year rows and cell texts are read back through cell and cells, and
 * owned picks out the green marks of a cell. The second test checks which list rows start nothing
 * and show the full-version toast instead.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TablesTest extends AppTest {

    @Test
    public void unlockedRowOpensItsTableInTheChosenTextSize() throws Exception {
        installDatabase().close();
        SettingTableActivity settings = Robolectric.buildActivity(SettingTableActivity.class).setup().get();
        // Position 0 of the settings list opens the text-size dialog, which ShadowDialog then
        // hands back as the latest dialog shown.
        settings.getListView().performItemClick(null, 0, 0);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 8 is what makes the table cells 24 sp, as checked at the end of this test.
        sizes.getListView().performItemClick(null, 8, 8);
        // the choice posts its dismiss to the dialog's window, which the host leaves pending
        sizes.dismiss();
        // Lets the pending posted work run before the tables screen is built.
        idle();

        TableList tables = Robolectric.buildActivity(TableList.class).setup().get();
        ((ListView) tables.findViewById(R.id.listTable)).performItemClick(null, 1, 1);
        // The table is built from the intent TableList recorded, so whatever that intent carries
        // reaches TableActivity.
        TableActivity table = Robolectric.buildActivity(TableActivity.class,
                shadowOf(tables).getNextStartedActivity()).setup().get();
        idle();

        // row 1: the FRG from 1948 to 1989; its coins of 1992 and later (4 and 5 Mark) stay out
        assertEquals(context.getResources().getStringArray(R.array.razdel_table)[1], table.getTitle().toString());
        TableLayout header = table.findViewById(R.id.table_header);
        assertEquals(Arrays.asList(context.getString(R.string.year), "1", "2"), cells(header, 0));
        TableLayout main = table.findViewById(R.id.table_main);
        // One row per year: 1989 - 1948 + 1 = 42 rows, with 1948 at index 0, so 1950 is at index 2
        // and 1953 at index 5.
        assertEquals(1989 - 1948 + 1, main.getChildCount());
        assertEquals(Arrays.asList("1948", "", ""), cells(main, 0));
        assertEquals(Arrays.asList("1950", "A D", ""), cells(main, 2));
        assertEquals(Arrays.asList("1952", "", "F J"), cells(main, 4));
        assertEquals(Arrays.asList("1953", "", "A"), cells(main, 5));
        // Of 1950's marks A and D, only A is green. 1953's A in column 2 has no green span, so
        // owned returns an empty string there.
        assertEquals("A", owned(cell(main, 2, 1)));
        assertEquals("J", owned(cell(main, 4, 2)));
        assertEquals("", owned(cell(main, 5, 2)));
        // The chosen 24 sp in pixels is the display's scaledDensity times 24, compared within
        // 0.01.
        assertEquals(24 * context.getResources().getDisplayMetrics().scaledDensity,
                cell(main, 2, 1).getTextSize(), 0.01);
    }

    @Test
    public void rowsEightAndNineNeedTheFullVersion() throws Exception {
        installDatabase().close();
        TableList tables = Robolectric.buildActivity(TableList.class).setup().get();
        ListView list = tables.findViewById(R.id.listTable);
        for (int row = 8; row <= 9; row++) {
            // Resetting means the toast checked is the one this click raises, not one left from
            // the previous row.
            ShadowToast.reset();
            list.performItemClick(null, row, row);
            assertEquals(context.getString(R.string.msg_fullver), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(tables).getNextStartedActivity());
        }
        // Row 7, just before the locked rows, still starts TableActivity.
        list.performItemClick(null, 7, 7);
        assertEquals(TableActivity.class.getName(),
                shadowOf(tables).getNextStartedActivity().getComponent().getClassName());
    }

    private static TextView cell(TableLayout table, int row, int column) {
        // Row and column are zero-based child indexes, and column 0 holds the year.
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    private static List<String> cells(TableLayout table, int row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((TableRow) table.getChildAt(row)).getChildCount(); i++) {
            texts.add(cell(table, row, i).getText().toString());
        }
        return texts;
    }

    /** the marks of a cell set apart in green, as owned */
    private String owned(TextView cell) {
        StringBuilder marks = new StringBuilder();
        Spanned text = (Spanned) cell.getText();
        // Matching ranges are joined in the order getSpans returns them, with no separator, so two
        // green marks would come out as one string such as "AD".
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == context.getResources().getColor(R.color.Green)) {
                marks.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
            }
        }
        return marks.toString();
    }
}
