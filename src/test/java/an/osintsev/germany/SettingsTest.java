/*
 * Checks that each preference changed in SettingActivity reaches the screens that read it: the
 * main grid, the MonetActivity coin list, the MyCollection table and the FullMonetActivity fields,
 * plus the rouble rate kept by ValueEdit. openSettings installs the database, starts the main
 * screen and opens Settings from its drawer. close finishes Settings and answers the main screen's
 * request, so openSettings must run before reopenSettings or close. The fields main and
 * settingsRequest carry that state between the helpers. Switch preferences are flipped by tap,
 * which clicks the list row with the matching key, and list preferences are set by choose, which
 * clicks an item in their dialog.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.Preference;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Each preference of SettingActivity reaches the screens that read it; ValueEdit's rate. */
public class SettingsTest extends AppTest {

    /**
     * Set once by openSettings and reused by reopenSettings, close and the grid checks.
     */
    private MainActivity2 main;
    /**
     * Replaced on every reopen, so close always answers the most recent request.
     */
    private Intent settingsRequest;

    /** Starts the main screen and opens Settings from its drawer. */
    private SettingActivity openSettings() throws Exception {
        installDatabase().close();
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        return reopenSettings();
    }

    private SettingActivity reopenSettings() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.set, 0);
        settingsRequest = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, settingsRequest).setup().get();
    }

    /** Back from Settings to the main screen. */
    private void close(SettingActivity settings) {
        settings.finish();
        // The main screen receives RESULT_CANCELED with no data; the tests then find it showing
        // the changed settings.
        shadowOf(main).receiveResult(settingsRequest, Activity.RESULT_CANCELED, null);
    }

    /** Taps the row of the preference with this key in the settings list. */
    private static void tap(SettingActivity settings, int key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not Preference objects are skipped, and the key is compared with the
            // resource string.
            if (item instanceof Preference && settings.getString(key).equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A key that is missing from the list fails the test instead of doing nothing.
        throw new AssertionError("no preference " + settings.getString(key));
    }

    /** Picks the entry at index in the list dialog of a list preference. */
    private static void choose(SettingActivity settings, int key, int index) {
        tap(settings, key);
        idle();   // the dialog is on screen before it is tapped
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // clickOnItem picks the entry at that index, and after idling the dialog must be closed.
        shadowOf(dialog).clickOnItem(index);
        idle();
        assertFalse(dialog.isShowing());
    }

    private MonetActivity coins(int subgroup) {
        // The general id is the subgroup halved with integer division, so subgroup 0 gives 0 and
        // subgroup 3 gives 1.
        Intent intent = new Intent(context, MonetActivity.class)
                .putExtra("an.osintsev.germany.id_subgeneral", subgroup)
                .putExtra("an.osintsev.germany.id_general", subgroup / 2);
        MonetActivity screen = Robolectric.buildActivity(MonetActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static ListView list(MonetActivity coins) {
        return coins.findViewById(R.id.gvMonet);
    }

    private static View row(MonetActivity coins, int position) {
        ListView list = list(coins);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void sectionsSwitchedOffLeaveTheMainGrid() throws Exception {
        SettingActivity settings = openSettings();
        // Three sections are switched off, leaving 10 tiles on the main grid.
        tap(settings, R.string.APP_PREFERENCES_FRG);
        tap(settings, R.string.APP_PREFERENCES_FIND);
        tap(settings, R.string.APP_PREFERENCES_Colonies);
        close(settings);

        GridView grid = main.findViewById(R.id.gvMain);
        assertEquals(10, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);   // now GDR
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Colection.class.getName(), opened.getComponent().getClassName());
        // The first tile now opens Colection for general id 1.
        assertEquals(1, opened.getIntExtra("an.osintsev.germany.id_general", -1));
    }

    @Test
    public void mintMarksAndTypesChangeTheCoinListAndTheGrid() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings, R.string.APP_PREFERENCES_MINTMARK);
        close(settings);
        // the tables need mint marks: their tile goes
        assertEquals(12, ((GridView) main.findViewById(R.id.gvMain)).getAdapter().getCount());
        MonetActivity coins = coins(0);
        assertEquals(4, list(coins).getAdapter().getCount());   // second mints (show = 0) gone
        assertEquals("1951", text(row(coins, 1), R.id.myear));
        // Row 1 shows year 1951 with no mint text.
        assertEquals("", text(row(coins, 1), R.id.namedvor));

        settings = reopenSettings();
        // The second tap turns mint marks back on before types are switched on.
        tap(settings, R.string.APP_PREFERENCES_MINTMARK);
        tap(settings, R.string.APP_PREFERENCES_TYPES);
        close(settings);
        // search and tables need types
        assertEquals(11, ((GridView) main.findViewById(R.id.gvMain)).getAdapter().getCount());
        coins = coins(0);
        assertEquals(2, list(coins).getAdapter().getCount());   // one row per Krause number
        // In type mode, the year column shows the Krause number instead.
        assertEquals("KM# 101", text(row(coins, 1), R.id.myear));
    }

    @Test
    public void sortOrderOrdersTheListAndItsTaps() throws Exception {
        SettingActivity settings = openSettings();
        // Entry 3 is "By year, newest first", and its summary shows it right away.
        choose(settings, R.string.APP_PREFERENCES_TYPESORTMONEY, 3);
        assertEquals("By year, newest first", settings.findPreference(
                context.getString(R.string.APP_PREFERENCES_TYPESORTMONEY)).getSummary().toString());

        MonetActivity coins = coins(0);
        // With newest first, row 0 is 1953 and row 5 is 1950.
        assertEquals("1953", text(row(coins, 0), R.id.myear));
        assertEquals("1950", text(row(coins, 5), R.id.myear));
        row(coins, 0).findViewById(R.id.iconmonet).performClick();
        // Tapping row 0's icon opens coin id 5, so taps follow the sorted order and not the
        // database order.
        assertEquals(5, shadowOf(coins).getNextStartedActivity().getIntExtra("an.osintsev.germany.id_monet", -1));
    }

    @Test
    public void rowOptionsShowOrHideTheirPartsOfEachCoin() throws Exception {
        SettingActivity settings = openSettings();
        int[][] options = {   // preference, view in a row, its visibility once the box is toggled
                {R.string.APP_PREFERENCES_PRICE, R.id.price, View.INVISIBLE},
                {R.string.APP_PREFERENCES_SHOWDOLLAR, R.id.iconbuy, View.INVISIBLE},
                {R.string.APP_PREFERENCES_COMMENT, R.id.comment, View.INVISIBLE},
                {R.string.APP_PREFERENCES_QUALITY, R.id.iconQuality, View.INVISIBLE},
                {R.string.APP_PREFERENCES_PRICEEDITE, R.id.iconPensil, View.VISIBLE}};
        // Subgroup 3 lists 6 coins when the set is shown.
        MonetActivity coins = coins(3);
        assertEquals(6, list(coins).getAdapter().getCount());
        for (int[] option : options) {
            // Before its box is toggled, each view differs from its target visibility, so the
            // later check proves the toggle took effect.
            assertNotEquals(option[2], row(coins, 0).findViewById(option[1]).getVisibility());
            tap(settings, option[0]);
        }
        tap(settings, R.string.APP_PREFERENCES_SETCOINS);
        // A new coin list is built so that it reads the changed preferences.
        coins = coins(3);
        for (int[] option : options) {
            assertEquals(option[2], row(coins, 0).findViewById(option[1]).getVisibility());
        }
        assertEquals(5, list(coins).getAdapter().getCount());   // the set (raritet 3) is gone

        // the second list layout offers neither the pencil nor the marketplace icon
        tap(settings, R.string.APP_PREFERENCES_TYPELIST);
        View row = row(coins(3), 0);
        assertEquals(View.GONE, row.findViewById(R.id.iconPensil).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iconbuy).getVisibility());
    }

    @Test
    public void textSizeAppliesToTheCollectionTable() throws Exception {
        SettingActivity settings = openSettings();
        // Entry 8 of the text size list is 24, which the summary displays.
        choose(settings, R.string.APP_PREFERENCES_SIZE_TEXT, 8);
        assertEquals("24", settings.findPreference(
                context.getString(R.string.APP_PREFERENCES_SIZE_TEXT)).getSummary().toString());

        MyCollection table = Robolectric.buildActivity(MyCollection.class).setup().get();
        idle();
        TableRow row = (TableRow) ((TableLayout) table.findViewById(R.id.table_main)).getChildAt(0);
        // 24 sp is turned into pixels with the current display metrics and compared with the first
        // cell's text size, within 0.01.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) row.getChildAt(0)).getTextSize(), 0.01f);
    }

    @Test
    public void roublePricesUseTheRateSavedInValueEdit() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings, R.string.APP_PREFERENCES_PRICERUB);
        // With rouble prices on, the price value row opens ValueEdit.
        tap(settings, R.string.APP_PREFERENCES_PRICEVALUE);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(ValueEdit.class.getName(), opened.getComponent().getClassName());

        ValueEdit rate = Robolectric.buildActivity(ValueEdit.class, opened).setup().get();
        TextView field = rate.findViewById(R.id.e_edite);
        // The field starts with the kyrs string.
        assertEquals(context.getString(R.string.kyrs), field.getText().toString());
        // A non-numeric rate keeps ValueEdit open and shows a toast beginning with msg_editeprice.
        field.setText("ten");
        rate.findViewById(R.id.edite_ok).performClick();
        assertFalse(rate.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.msg_editeprice)));
        field.setText("10");
        rate.findViewById(R.id.edite_ok).performClick();
        assertTrue(rate.isFinishing());

        // an empty rate closes and keeps the one saved
        rate = Robolectric.buildActivity(ValueEdit.class).setup().get();
        // A ValueEdit built without an intent shows the saved rate, 10.
        assertEquals("10", ((TextView) rate.findViewById(R.id.e_edite)).getText().toString());
        ((TextView) rate.findViewById(R.id.e_edite)).setText("");
        rate.findViewById(R.id.edite_ok).performClick();
        assertTrue(rate.isFinishing());

        // coin 0: 1.5 $ at UNC (x4) and 10 roubles a dollar, one decimal at a rate up to 50
        MonetActivity coins = coins(0);
        // The price is 1.5 × 4 × 10 = 60, shown with one decimal as "60.0" after the price label.
        assertEquals(context.getString(R.string.price) + "60.0", text(row(coins, 0), R.id.price));
    }

    @Test
    public void germanMakesTheScreensReadTheGermanColumns() throws Exception {
        SettingActivity settings = openSettings();
        // Choosing entry 1 of the language list makes SettingActivity finish itself.
        choose(settings, R.string.APP_PREFERENCES_TYPELANG, 1);
        assertTrue(settings.isFinishing());
        close(settings);

        MonetActivity coins = coins(0);
        assertEquals("Bundesrepublik Deutschland. Umlaufmünzen", coins.getTitle().toString());
        row(coins, 0).findViewById(R.id.iconmonet).performClick();
        FullMonetActivity details = Robolectric.buildActivity(FullMonetActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        idle();
        FullMonetActivity.myAdapter fields = (FullMonetActivity.myAdapter)
                ((ListView) details.findViewById(R.id.GridMonet)).getAdapter();
        // Fields 9 and 17 of the details adapter are read through its getString.
        assertEquals("Kupfernickel", fields.getString(9));   // metal and edge from their German columns
        assertEquals("Glatt", fields.getString(17));

        // the next start, in a process that begins in English, takes German from the setting
        Configuration config = context.getResources().getConfiguration();
        // The locale is forced to English and confirmed by name reading "name_en", so a German
        // title afterwards can only come from the saved setting.
        config.locale = Locale.ENGLISH;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        assertEquals("name_en", context.getString(R.string.name));
        // A fresh main screen is started and idled, and only then is the coin list rebuilt and
        // checked.
        Robolectric.buildActivity(MainActivity2.class).setup();
        idle();
        assertEquals("Bundesrepublik Deutschland. Umlaufmünzen", coins(0).getTitle().toString());
    }
}
