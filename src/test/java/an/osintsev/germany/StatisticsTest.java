package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** MyCollection (types on) and MyCollectionActivity (types off) against the database. */
public class StatisticsTest extends AppTest {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Opens the drawer's My collection on the main screen and starts what it opens. */
    private Activity openMyCollection() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mycol, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(Activity.class), opened).setup().get();
        idle();
        return screen;
    }

    /** The cells of MyCollection's table, a row of texts per section and the totals row last. */
    private static List<List<String>> rows(MyCollection screen) {
        List<List<String>> rows = new ArrayList<>();
        TableLayout table = screen.findViewById(R.id.table_main);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) cells.add(((TextView) row.getChildAt(j)).getText().toString());
            rows.add(cells);
        }
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensTheTableOfEverySectionWithTheDatabaseFigures() throws Exception {
        SQLiteDatabase db = installDatabase();
        MyCollection screen = (MyCollection) openMyCollection();
        List<List<String>> rows = rows(screen);

        // raritet 1 (very rare) is headed RR and raritet 2 (rare) R, as the legend explains them
        TableRow header = (TableRow) ((TableLayout) screen.findViewById(R.id.table_header)).getChildAt(0);
        assertEquals("RR", ((TextView) header.getChildAt(3)).getText().toString());
        assertEquals("R", ((TextView) header.getChildAt(4)).getText().toString());
        String[] names = context.getResources().getStringArray(R.array.razdel);
        assertEquals(13, rows.size());
        try (Cursor expected = db.rawQuery("select sum(value) || '(' || sum(value > 0) || ')', count(*),"
                + " sum((raritet = 1) * value), sum((raritet = 2) * value) from monets m join subgeneral s"
                + " on m.id_subgeneral = s._id group by s.id_general order by s.id_general", null)) {
            for (int g = 0; expected.moveToNext(); g++) {
                assertEquals(names[g], rows.get(g).get(0));
                for (int column = 1; column <= 4; column++) {
                    assertEquals(expected.getString(column - 1), rows.get(g).get(column));
                }
            }
        }
        db.close();
        // FRG: 1.5 at UNC (x4) + 2 x 4.5 at XF (x2.5) + 7.5 + 1.5 + 2 x 4.5 at XF + 7.5
        assertEquals("67.5", rows.get(0).get(5));
        // a rare coin (raritet 2, 500) counts at its price
        assertEquals("770.0", rows.get(3).get(5));
        assertEquals(List.of("108(84)", "144", "3", "3", "7143.0"), rows.get(12).subList(1, 6));
    }

    @Test
    public void valueTakesGradeFactorsOwnPricesSetsAndTheRoubleRate() throws Exception {
        SQLiteDatabase db = installDatabase();
        db.execSQL("update monets set quality = 1 where _id = 4");                 // 7.5 at G: x0.2
        db.execSQL("update monets set quality = 6 where _id = 6");                 // 1.5 at AU: x3
        db.execSQL("update monets set myprice = '100' where _id = 0");             // own price, as it stands
        db.execSQL("update monets set value = 1, quality = 3 where _id = 11");     // very rare 9.0 at F: x0.6
        db.execSQL("update monets set value = 1, quality = 1, price = '20' where _id = 23"); // a set: no grade
        db.close();

        List<List<String>> rows = rows((MyCollection) openMyCollection());
        assertEquals(List.of("FRG", "9(7)", "12", "1", "0", "163.9"), rows.get(0));
        assertEquals("155.0", rows.get(1).get(5));

        // prices in roubles at the rate saved in ValueEdit: catalogue prices x10, the own price not
        prefs().edit().putBoolean(context.getString(R.string.APP_PREFERENCES_PRICERUB), true).commit();
        ValueEdit rate = Robolectric.buildActivity(ValueEdit.class).setup().get();
        ((TextView) rate.findViewById(R.id.e_edite)).setText("10");
        rate.findViewById(R.id.edite_ok).performClick();
        assertTrue(rate.isFinishing());

        rows = rows((MyCollection) openMyCollection());
        assertEquals("739.0", rows.get(0).get(5));
        assertEquals("1550.0", rows.get(1).get(5));
    }

    @Test
    public void aCoinWithoutPriceAddsNothingAndAnUnreadableOwnPriceEndsTheTableThere() throws Exception {
        SQLiteDatabase db = installDatabase();
        String summary = text(Robolectric.buildActivity(MyCollectionActivity.class).setup().get(), R.id.textAllPrice);
        db.execSQL("update monets set price = '' where _id = 0");   // owned, no own price: was 1.5 at UNC (x4)

        assertEquals("61.5", rows((MyCollection) openMyCollection()).get(0).get(5));
        // the summary screen, also with types on, leaves it out the same way
        String without = text(Robolectric.buildActivity(MyCollectionActivity.class).setup().get(), R.id.textAllPrice);
        assertEquals(Double.parseDouble(summary.replaceAll("[^0-9.]", "")) - 6,
                Double.parseDouble(without.replaceAll("[^0-9.]", "")), 0.001);

        // an own price with a decimal comma, as a hand-edited backup may restore it, in the GDR
        db.execSQL("update monets set myprice = '12,5' where _id = 12");
        db.close();
        List<List<String>> rows = rows((MyCollection) openMyCollection());
        assertEquals(2, rows.size());   // FRG, read in full, and the totals
        assertEquals("61.5", rows.get(0).get(5));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.str_error)));
    }

    @Test
    public void hiddenSectionsSubgroupsMintsAndSetsLeaveTheTable() throws Exception {
        SQLiteDatabase db = installDatabase();
        db.execSQL("update subgeneral set pokaz = 0 where _id = 3");
        db.close();
        prefs().edit().putBoolean(context.getString(R.string.APP_PREFERENCES_FRG), false)
                .putBoolean(context.getString(R.string.APP_PREFERENCES_MINTMARK), false)
                .putBoolean(context.getString(R.string.APP_PREFERENCES_SETCOINS), false).commit();

        List<List<String>> rows = rows((MyCollection) openMyCollection());
        assertEquals(12, rows.size());
        // GDR, first subgroup only, without the second mints: 1 at UNC (3.0 x4) and 2 at XF (9.0 x2.5)
        assertEquals(List.of("GDR", "3(2)", "4", "0", "0", "57.0"), rows.get(0));

        // with the subgroup checkboxes shown, hidden subgroups count again (still no mints, no sets)
        prefs().edit().putBoolean(context.getString(R.string.APP_PREFERENCES_SHOWCHECK), true).commit();
        rows = rows((MyCollection) openMyCollection());
        assertEquals(List.of("GDR", "6(4)", "7"), rows.get(0).subList(0, 3));
    }

    @Test
    public void menuOpensTheLegend() throws Exception {
        installDatabase().close();
        MyCollection screen = (MyCollection) openMyCollection();
        shadowOf(screen).clickMenuItem(R.id.mCollection);
        AboutCollection legend = Robolectric.buildActivity(AboutCollection.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(context.getString(R.string.aboutcollection), legend.getTitle().toString());
        assertEquals(context.getString(R.string.symbolnotations), text(legend, R.id.textFULL));
    }

    @Test
    public void withTypesOffTheDrawerOpensTheSummaryByType() throws Exception {
        installDatabase().close();
        prefs().edit().putBoolean(context.getString(R.string.APP_PREFERENCES_TYPES), false).commit();
        MyCollectionActivity screen = (MyCollectionActivity) openMyCollection();

        // one coin per Krause number (the cheapest), sets at price 0 left out; nine sections
        String stat = text(screen, R.id.textstat);
        assertTrue(stat, stat.contains("- FRG  4(4) / 4\n"));
        assertTrue(stat, stat.contains("- Weimar Republic  16(12) / 12\n"));
        assertTrue(stat, stat.contains("- Free City of Danzig  4(4) / 4\n"));
        assertEquals(9, stat.split("\n- ").length - 1);
        assertEquals("Coins in collection: 52(44)", text(screen, R.id.textAllMonetColection));
        assertEquals("Collection value: 2160.00 $", text(screen, R.id.textAllPrice));
        assertEquals("Rare coins: 2", text(screen, R.id.textRaritetMonet));
    }

    @Test
    public void summaryInRoublesAndWithoutRareCoins() throws Exception {
        SQLiteDatabase db = installDatabase();
        db.execSQL("update monets set value = 0 where raritet = 2");
        db.close();
        prefs().edit().putBoolean(context.getString(R.string.APP_PREFERENCES_TYPES), false)
                .putBoolean(context.getString(R.string.APP_PREFERENCES_PRICERUB), true)
                .putBoolean(context.getString(R.string.APP_PREFERENCES_WEIMAR), false).commit();
        MyCollectionActivity screen = (MyCollectionActivity) openMyCollection();

        // without Weimar: 36 coins of 32 types worth 1342.5 $; no rate saved in ValueEdit yet, so
        // kyrs (75): above 50, whole roubles, no sign
        assertEquals("Coins in collection: 36(32)", text(screen, R.id.textAllMonetColection));
        assertEquals("Collection value: 100688 ", text(screen, R.id.textAllPrice));
        assertEquals(View.GONE, screen.findViewById(R.id.textRaritetMonet).getVisibility());
    }
}
