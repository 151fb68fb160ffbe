/*
 * Robolectric tests of how ads gate and accompany screens. They cover the main grid's tiles with
 * and without the full version, the ads that Colection and TableList hold and show on back,
 * MonetActivity's banner, and the AdsShow consent dialog and close. setUp gives every test the
 * installed database, the "mysettings" preferences and a reset MyCode ad counter. A held ad is
 * read by reflection from a private field named "interstitial".
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

public class AdsTest extends AppTest {
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        // Stores the internal-storage path and copies the database; the returned handle is closed
        // because these tests only use the screens.
        installDatabase().close();
        settings = context.getSharedPreferences("mysettings", 0);
        // Resets MyCode's ad counter, so counts asserted later, such as the third Colection
        // opening, start from the reset value.
        MyCode.ResetShowAds();
    }

    private void setFullVersion() {
        // The tests treat "typemozg" = true as the full version; commit writes it before the next
        // activity is built.
        settings.edit().putBoolean("typemozg", true).commit();
    }

    private MainActivity2 mainScreen() {
        // setup takes the activity through create, start and resume; idle lets its background
        // loading post results.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        return main;
    }

    /** Taps a tile; returns the intent it started, or null. */
    private static Intent tap(MainActivity2 main, int tile) {
        GridView grid = main.findViewById(R.id.gvMain);
        // Clicks with a null view, passing the tile as both position and id.
        grid.performItemClick(null, tile, tile);
        idle();
        // getNextStartedActivity consumes the intent, so each tap reports only what that tap
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Intent started, Class<?> screen, int idGeneral) {
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Absent extras read as -1, so Regular_im is expected to start without an id.
        assertEquals(idGeneral, started.getIntExtra("an.osintsev.germany.id_general", -1));
    }

    /** The ad an activity holds (loaded and not yet shown), or null. */
    private static Object heldAd(Activity activity) throws Exception {
        // getDeclaredField only looks in the runtime class itself and throws if that class does
        // not declare the field.
        Field field = activity.getClass().getDeclaredField("interstitial");
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void withoutFullVersionTheShownAdUnlocksTiles3And4ButNot8And9() {
        MainActivity2 main = mainScreen();

        // Without the full version, the first tap on tile 3 starts nothing. The second tap opens
        // Colection with id 3, and tile 4 then opens at its first tap.
        assertNull(tap(main, 3));
        assertOpens(tap(main, 3), Colection.class, 3);
        assertOpens(tap(main, 4), Regular_im.class, -1);

        // Tiles 8 and 9 stay locked: each tap starts nothing and adds exactly one toast, reading
        // msg_fullver.
        for (int tile : new int[] {8, 9}) {
            int toasts = ShadowToast.shownToastCount();
            assertNull(tap(main, tile));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(context.getString(R.string.msg_fullver), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fullVersionOpensEveryTileAtOnce() throws Exception {
        setFullVersion();
        MainActivity2 main = mainScreen();
        // With the full version no ad is loaded at all, and tiles 8 and 9 open Colection with ids
        // 10 and 11.
        assertNull(heldAd(main));
        assertOpens(tap(main, 3), Colection.class, 3);
        assertOpens(tap(main, 4), Regular_im.class, -1);
        assertOpens(tap(main, 8), Colection.class, 10);
        assertOpens(tap(main, 9), Colection.class, 11);
    }

    @Test
    public void colectionLoadsAnAdOnItsThirdOpeningAndShowsItOnBack() throws Exception {
        Intent intent = new Intent(context, Colection.class).putExtra("an.osintsev.germany.id_general", 0);
        Colection colection = null;
        // The same intent is opened three times, and only the third instance holds an ad. After
        // that last back, the ad has been released and the counter reads 0 again.
        for (int opening = 1; opening <= 3; opening++) {
            colection = Robolectric.buildActivity(Colection.class, intent).setup().get();
            idle();
            assertEquals(opening == 3, heldAd(colection) != null);
            colection.onBackPressed();
            idle();
            assertTrue(colection.isFinishing());
        }
        assertNull(heldAd(colection));
        assertEquals(0, MyCode.GetShowAds());
    }

    @Test
    public void tableListShowsItsAdOnBack() throws Exception {
        TableList tables = Robolectric.buildActivity(TableList.class).setup().get();
        idle();
        // TableList holds an ad right after setup and releases it on back, while still finishing.
        assertNotNull(heldAd(tables));
        tables.onBackPressed();
        idle();
        assertNull(heldAd(tables));
        assertTrue(tables.isFinishing());
    }

    @Test
    public void monetBannerShowsOnlyWithoutFullVersion() {
        Intent intent = new Intent(context, MonetActivity.class)
                .putExtra("an.osintsev.germany.id_subgeneral", 0)
                .putExtra("an.osintsev.germany.id_general", 0);
        // Without the full version the adView container is visible with one child. With it, the
        // container is gone and empty; the preference is changed between the two builds, so the
        // second activity reads the new value.
        View banner = Robolectric.buildActivity(MonetActivity.class, intent).setup().get().findViewById(R.id.adView);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, ((ViewGroup) banner).getChildCount());

        setFullVersion();
        banner = Robolectric.buildActivity(MonetActivity.class, intent).setup().get().findViewById(R.id.adView);
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, ((ViewGroup) banner).getChildCount());
    }

    @Test
    public void adsShowAsksForConsentOnce() {
        Robolectric.buildActivity(AdsShow.class).setup();
        idle();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The neutral answer stores both flags as true. A second AdsShow then shows no further
        // dialog, as the count of shown dialogs stays the same.
        consent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(settings.getBoolean(context.getString(R.string.APP_SHOW_APPLY_ADS), false));
        assertTrue(settings.getBoolean(context.getString(R.string.APP_Consent_Request), false));

        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(AdsShow.class).setup();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adsShowClosesAfterTheVideoAndTheTableAd() {
        AdsShow ads = Robolectric.buildActivity(AdsShow.class).setup().get();
        idle();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(settings.getBoolean(context.getString(R.string.APP_SHOW_APPLY_ADS), false));
        // The check reads with default true, so it passes only if the consent key was actually
        // stored as false.
        assertFalse(settings.getBoolean(context.getString(R.string.APP_Consent_Request), true));

        // the video counts once however often it is tapped
        for (int i = 0; i < 2; i++) {
            ads.findViewById(R.id.video).performClick();
            idle();
        }
        // The video alone neither closes the screen nor writes the ADSDAY date.
        assertFalse(ads.isFinishing());
        assertFalse(settings.contains(context.getString(R.string.APP_PREFERENCES_ADSDAY)));

        ads.findViewById(R.id.table).performClick();
        idle();
        // Tapping the table ad closes the screen. It stores the current week of year under
        // ADSMONTH and the day of month under ADSDAY.
        assertTrue(ads.isFinishing());
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.WEEK_OF_YEAR), settings.getInt(context.getString(R.string.APP_PREFERENCES_ADSMONTH), -1));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), settings.getInt(context.getString(R.string.APP_PREFERENCES_ADSDAY), -1));
    }
}
