/*
 * Checks FullMonetActivity, the details screen reached by tapping a coin picture in
 * MonetActivity's list. tapCoin builds the list for a subgroup, taps the picture in one row and
 * starts the resulting intent as a new activity. fields reads the label and value strings through
 * the details adapter's getString, so the tests compare plain text and do not depend on the row
 * views. Preferences for mint marks and types are written before tapCoin, because both screens are
 * built inside it and read them at setup.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Signed out: FullMonetActivity for a coin tapped in MonetActivity's list. */
public class CoinDetailsTest extends AppTest {

    /** Opens the coin list of a subgroup and taps the picture of the coin at position. */
    private FullMonetActivity tapCoin(int subgroup, int position) {
        // The general id is subgroup / 2, matching data where general g holds subgroups 2g and
        // 2g+1; subgroup 3, for example, gives general 1.
        Intent intent = new Intent(context, MonetActivity.class)
                .putExtra("an.osintsev.germany.id_subgeneral", subgroup)
                .putExtra("an.osintsev.germany.id_general", subgroup / 2);
        MonetActivity coins = Robolectric.buildActivity(MonetActivity.class, intent).setup().get();
        idle();
        ListView list = coins.findViewById(R.id.gvMonet);
        // The row comes from getView with no convertView; clicking its picture still starts the
        // details activity, which getNextStartedActivity then picks up.
        list.getAdapter().getView(position, null, list).findViewById(R.id.iconmonet).performClick();
        // The started intent is passed straight to buildActivity, so the coin extras arrive as
        // MonetActivity set them.
        FullMonetActivity details = Robolectric.buildActivity(FullMonetActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        idle();
        return details;
    }

    /** The field list: label, value, label, value ... */
    private static List<String> fields(FullMonetActivity details) {
        ListView list = details.findViewById(R.id.GridMonet);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getString(i) gives the text at each adapter position, alternating label and value.
            texts.add(((FullMonetActivity.myAdapter) list.getAdapter()).getString(i));
        }
        return texts;
    }

    @Test
    public void tappedCoinShowsItsFieldsPicturesAndLink() throws Exception {
        installDatabase().close();
        FullMonetActivity details = tapCoin(0, 2);   // coin 2

        // Twelve label and value pairs, ending with the price.
        assertEquals(List.of("Name", "1 Mark", "Year", "1951", "Mint mark", "A", "Mintage", "300000",
                "Metal", "Copper-nickel", "Weight, g", "4.5", "Diameter, mm", "20", "Thickness, mm", "1.5",
                "Edge", "Plain", "Krause catalogue", "KM# 100", "Jaeger catalogue", "# 202",
                "Price (VF), $", "4.5"), fields(details));
        // Both pictures are visible and hold a drawable.
        for (int id : new int[] {R.id.iconrevers, R.id.iconavers}) {
            ImageView picture = details.findViewById(id);
            assertEquals(View.VISIBLE, picture.getVisibility());
            assertNotNull(picture.getDrawable());
        }
        // No toast means loading the coin raised no error message.
        assertNull(ShadowToast.getTextOfLatestToast());

        View link = details.findViewById(R.id.butfull);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The link is the myhttp string followed by the coin id, 2.
        assertEquals(context.getString(R.string.myhttp) + "2", web.getDataString());

        details.findViewById(R.id.butclose).performClick();
        // The close button finishes the screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void aSetWithoutLinkOrPriceShowsNeither() throws Exception {
        installDatabase().close();
        FullMonetActivity details = tapCoin(3, 5);   // coin 23: a set, price 0, no http

        List<String> shown = fields(details);
        // With price 0 the price pair is left out, so the list ends with the Krause and Jaeger
        // pairs: the Krause value is third from last and the Jaeger value is last.
        assertEquals("KM# 1003", shown.get(shown.size() - 3));
        assertEquals("# 223", shown.get(shown.size() - 1));
        // No http value means the link button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.butfull).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutMintMarksOrTypesTheYearAndMintFieldsGo() throws Exception {
        installDatabase().close();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.APP_PREFERENCES_MINTMARK), false).commit();
        // Mint marks off drops the mint mark pair but keeps the year, so the fifth string is
        // Metal.
        assertEquals(List.of("Name", "1 Mark", "Year", "1951", "Metal"), fields(tapCoin(0, 1)).subList(0, 5));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.APP_PREFERENCES_TYPES), false).commit();
        // The mint mark preference written above is still false, and with types also off the year
        // pair goes too, leaving Metal third.
        assertEquals(List.of("Name", "1 Mark", "Metal"), fields(tapCoin(0, 0)).subList(0, 3));
    }
}
