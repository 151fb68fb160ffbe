/*
 * Robolectric tests of the full-version path: the thirteenth tile of MainActivity2's grid starts
 * FullVersion for a result, and FullVersion asks ChoseType how the user is identified. The chosen
 * identity is shown as "Ваш ID: …" and stored as "myid" in the "mysettings" preferences. The
 * "typemozg" flag becomes true only when a test writes it directly. The choose helper replays
 * ChoseType's answer into FullVersion. BuyActivity is checked to refuse a wrong code and finish.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FullVersionTest extends AppTest {
    /**
     * The same preferences file the app uses, so the tests can read "myid" and "typemozg" directly
     * and plant a value before a screen reads it.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() {
        settings = context.getSharedPreferences("mysettings", 0);
        // Clearing the tap guard and moving the clock a second lets the first tap of each test
        // count, as press does in OnlineTest.
        MyCode.button_pressed = 0;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Opens ChoseType from the intent FullVersion started, taps a row and hands its answer back. */
    private static void choose(FullVersion full, int row) {
        // getNextStartedActivity removes the intent it returns, so each call of choose consumes
        // the one ChoseType request that FullVersion has pending.
        Intent request = shadowOf(full).getNextStartedActivity();
        assertEquals(ChoseType.class.getName(), request.getComponent().getClassName());
        // Building ChoseType from the request itself gives it whatever extras FullVersion put in.
        ChoseType chose = Robolectric.buildActivity(ChoseType.class, request).setup().get();
        ((ListView) chose.findViewById(R.id.gvMain)).performItemClick(null, row, row);
        // A row click must finish ChoseType, otherwise there would be no result code or result
        // intent to hand back.
        assertTrue(chose.isFinishing());
        ShadowActivity shadow = shadowOf(chose);
        // Delivering the result against the original request lets FullVersion's onActivityResult
        // match its own request code; idle then runs the work this posts.
        shadowOf(full).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private static String shownId(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textID)).getText().toString();
    }

    @Test
    public void tile12OpensFullVersionAndThePhoneIdUnlocksNothing() throws Exception {
        // With the database already installed, MainActivity2 skips the storage question that
        // MainScreenTest covers.
        installDatabase().close();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        GridView grid = main.findViewById(R.id.gvMain);
        // Position 12 is the last of the 13 tiles a fresh catalogue shows.
        grid.performItemClick(null, 12, 12);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FullVersion.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(11013, opened.requestCode);

        FullVersion full = Robolectric.buildActivity(FullVersion.class, opened.intent).setup().get();
        idle();
        // Row 1 is the phone-ID choice; row 0, used in the account test, goes to the Google
        // account picker.
        choose(full, 1);
        String id = settings.getString("myid", "");
        // The id itself is the failure message, so a mismatch prints what was generated, which
        // must be exactly eight lowercase hex digits.
        assertTrue(id, id.matches("[0-9a-f]{8}"));
        assertEquals("Ваш ID: " + id, shownId(full));

        idle(); // the purchase check on the stand-in server answers with no purchase
        assertFalse(full.isFinishing());
        assertFalse(settings.getBoolean("typemozg", false));
    }

    @Test
    public void returnFromFullVersionReadsTheSavedFlag() throws Exception {
        installDatabase().close();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        GridView grid = main.findViewById(R.id.gvMain);
        grid.performItemClick(null, 12, 12);
        Intent opened = shadowOf(main).getNextStartedActivity();

        // commit writes synchronously, so the flag is stored before MainActivity2 reads it on the
        // returned result.
        settings.edit().putBoolean("typemozg", true).commit();
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.app_name_full), main.getTitle().toString());
        // With the flag set, the grid drops from 13 tiles to 12 and the title changes to the full
        // name.
        assertEquals(12, grid.getAdapter().getCount());
    }

    @Test
    public void googleAccountBecomesTheIdAndIsKeptForTheNextOpening() throws Exception {
        FullVersion full = Robolectric.buildActivity(FullVersion.class).setup().get();
        idle();
        choose(full, 0);
        Intent picker = shadowOf(full).getNextStartedActivity(); // the account picker
        shadowOf(full).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "Collector@Example.com"));
        // The account name comes back lower-cased in the displayed ID.
        assertEquals("Ваш ID: collector@example.com", shownId(full));
        assertEquals(View.GONE, full.findViewById(R.id.texWarning).getVisibility());
        idle();
        assertFalse(settings.getBoolean("typemozg", false));

        FullVersion again = Robolectric.buildActivity(FullVersion.class).setup().get();
        idle();
        // A stored "myid" lets the second FullVersion skip ChoseType entirely, so nothing is
        // started.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Ваш ID: collector@example.com", shownId(again));
    }

    @Test
    public void buyActivityWrongCodeUnlocksNothing() {
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // BuyActivity opens the account picker as soon as it is set up.
        Intent picker = shadowOf(buy).getNextStartedActivity(); // the account picker
        shadowOf(buy).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "Collector@Example.com"));
        assertEquals("Ваш ID: collector@example.com", shownId(buy));

        ((EditText) buy.findViewById(R.id.e_KOD)).setText("0000000");
        buy.findViewById(R.id.buy_ok).performClick();
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.getBoolean("typemozg", false));
        // The picked account is saved as "myid" even though the code was wrong.
        assertEquals("collector@example.com", settings.getString("myid", ""));
        assertTrue(buy.isFinishing());
    }
}
