/*
 * Tests of the coin exchange against a running Parse server. GoogleSignInActivity signs in through
 * Firebase with a prepared picker answer. FullMonetActivity shows Have, Want and Buy buttons with
 * counts fetched from the server. WantActivity and WantBuyActivity add and remove the user's own
 * entries. The rest helper seeds and checks server rows through the REST API, and random user and
 * coin ids keep runs from seeing one another's rows. waitFor pumps the main looper until
 * background calls land, and press resets the tap guard and advances the clock before every tap.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The online exchange against the stand-in parse-server (stubs/server/start.sh must have run). */
public class OnlineTest extends AppTest {
    /**
     * Example: app coin 12345 is stored on the server as idMonet 612345, so seeded rows and count
     * queries add this offset.
     */
    private static final int SERVER_IDS = 600000; // FullMonetActivity's offset for remote coin ids
    /**
     * Unseeded, so every run picks new user and coin ids.
     */
    private final Random random = new Random();

    @Before
    public void catalogue() throws Exception {
        // Each test starts with the catalogue database present; the returned handle is closed at
        // once.
        installDatabase().close();
    }

    @After
    public void signOut() {
        // Firebase keeps the signed-in user across tests in the process, so signing out keeps one
        // test's user from reaching the next.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signedOutTheExchangeStaysClosed() {
        FullMonetActivity full = openCoin(1);
        // Signed out, Have and Want are only hidden, keeping their space, while Buy is removed
        // from the layout.
        assertEquals(View.INVISIBLE, full.findViewById(R.id.buthave).getVisibility());
        assertEquals(View.INVISIBLE, full.findViewById(R.id.butwant).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.butbyimonet).getVisibility());

        Intent coin = new Intent().putExtra("an.osintsev.germany.id_monet", SERVER_IDS + 1);
        // Both exchange screens finish immediately when nobody is signed in.
        assertTrue(Robolectric.buildActivity(WantActivity.class,
                new Intent(coin).setClass(context, WantActivity.class)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WantBuyActivity.class,
                new Intent(coin).setClass(context, WantBuyActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void signingInShowsTheThreeButtonsWithTheirCounts() throws Exception {
        int coin = freshCoin();
        JSONObject entry = new JSONObject().put("idMonet", coin + SERVER_IDS).put("UID", freshUid());
        // Three seeded rows give the counts asserted below: one Have row and two Want rows.
        rest("POST", "/classes/HaveMonet", entry);
        rest("POST", "/classes/WantMonet", entry);
        // put changes the same JSONObject and returns it, so this second Want row carries a
        // different UID than the first.
        rest("POST", "/classes/WantMonet", entry.put("UID", freshUid()));

        String uid = freshUid();
        GoogleSignInActivity signIn = signIn(uid, "Anna Becker");
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(text(signIn, R.id.signin_status).contains("Anna Becker"));
        assertEquals(View.GONE, signIn.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.sign_out_button).getVisibility());
        // The profile appears asynchronously after sign-in; the wait requires exactly one Profile
        // row for this uid.
        waitFor(() -> countWhere("Profile", "UID", uid) == 1); // UpdateTime made the profile

        FullMonetActivity full = openCoin(coin);
        // Each button shows its label followed by the count in parentheses; Buy reads (0) because
        // no BuyMonet row was seeded.
        waitFor(() -> text(full, R.id.buthave).equals(context.getString(R.string.bHaveMonet) + "(1)"));
        assertEquals(context.getString(R.string.bWantMonet) + "(2)", text(full, R.id.butwant));
        assertEquals(context.getString(R.string.bBuyMonet) + "(0)", text(full, R.id.butbyimonet));
        assertEquals(View.VISIBLE, full.findViewById(R.id.butbyimonet).getVisibility());
    }

    @Test
    public void haveAndWantListTheOwnEntryAndCountItUntilPressedAgain() throws Exception {
        signIn(freshUid(), "Have Want");
        FullMonetActivity full = openCoin(freshCoin());
        int[] buttons = {R.id.buthave, R.id.butwant, R.id.butbyimonet};
        // With a fresh coin every count starts at 0, and Buy showing "(0)" means the counts have
        // arrived.
        waitFor(() -> text(full, R.id.butbyimonet).endsWith("(0)"));
        for (int pressed : new int[]{R.id.buthave, R.id.butwant}) {
            full.findViewById(pressed).performClick();
            // The request is kept so that both results below can be delivered against it.
            Intent intent = shadowOf(full).getNextStartedActivityForResult().intent;
            WantActivity want = Robolectric.buildActivity(WantActivity.class, intent).setup().get();
            ListView list = want.findViewById(R.id.list_of_want);
            View fab = want.findViewById(R.id.fab);
            // The add button only appears after the list has loaded.
            waitFor(() -> fab.getVisibility() == View.VISIBLE);
            assertEquals(0, list.getAdapter().getCount());

            press(fab);
            waitFor(() -> list.getAdapter().getCount() == 1 && fab.getVisibility() == View.VISIBLE);
            View row = list.getAdapter().getView(0, null, list);
            // The user's own entry is marked by a Blue line view in its row.
            assertEquals(context.getColor(R.color.Blue),
                    ((ColorDrawable) row.findViewById(R.id.line).getBackground()).getColor());
            // Handing WantActivity's result code back makes FullMonetActivity reload its counts:
            // the pressed button goes to (1) and the other two stay at (0).
            shadowOf(full).receiveResult(intent, shadowOf(want).getResultCode(), null);
            waitFor(() -> text(full, pressed).endsWith("(1)"));
            for (int other : buttons) {
                if (other != pressed) assertTrue(text(full, other).endsWith("(0)"));
            }

            // A second press on the same button removes the entry, and the count returns to (0).
            press(fab);
            waitFor(() -> list.getAdapter().getCount() == 0 && fab.getVisibility() == View.VISIBLE);
            shadowOf(full).receiveResult(intent, shadowOf(want).getResultCode(), null);
            waitFor(() -> text(full, pressed).endsWith("(0)"));
        }
    }

    @Test
    public void unpaidSellerIsToldToSubscribeAndNothingIsStored() throws Exception {
        signIn(freshUid(), "No Subscription");
        int coin = freshCoin();
        WantBuyActivity buy = openBuy(coin);
        ((EditText) buy.findViewById(R.id.input)).setText("100");
        press(buy.findViewById(R.id.fab));

        // A seller without a paid profile gets the msgpodpiska alert instead of an offer.
        assertEquals(context.getString(R.string.msgpodpiska), alertMessage());
        idle();
        assertEquals(0, countWhere("BuyMonet", "idMonet", coin + SERVER_IDS));
        // The add button stays visible so the offer can be tried again.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.fab).getVisibility());   // to try again
    }

    @Test
    public void paidSellerOffersACoinThatOthersSeeAndRemovesIt() throws Exception {
        String seller = freshUid();
        rest("POST", "/classes/Profile", new JSONObject().put("UID", seller)
                .put("displayname", "Seller").put("city", "Bonn").put("img", "").put("paid", true));
        signIn(seller, "Seller");
        int coin = freshCoin();
        WantBuyActivity buy = openBuy(coin);
        buy.findViewById(R.id.iconQuality).performClick(); // the grade, as AddQualityActivity returns it
        // Result code 10 with quality 7 is delivered as the grade choice, and the offer then
        // carries it; iQuality shows on the buyer's row.
        shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivityForResult().intent, 10,
                new Intent().putExtra("an.osintsev.germany.quality", 7));
        EditText price = buy.findViewById(R.id.input);
        ((EditText) buy.findViewById(R.id.inputcomment)).setText("Mint, no scratches");
        View fab = buy.findViewById(R.id.fab);

        price.setText("12.5");
        press(fab);
        // The price 12.5 only produces the msg_moneta toast; the single server row counted after
        // the price of 150 shows that nothing was stored.
        assertEquals(context.getString(R.string.msg_moneta), ShadowToast.getTextOfLatestToast());
        price.setText("");
        press(fab);   // nothing to offer yet: the button stays to try again

        price.setText("150");
        press(fab);
        ListView list = buy.findViewById(R.id.list_of_buy);
        waitFor(() -> list.getAdapter().getCount() == 1 && fab.getVisibility() == View.VISIBLE);
        // Once the offer exists, the price field is hidden and the button turns into removal, as
        // the seller's later press shows.
        assertEquals(View.INVISIBLE, price.getVisibility());
        assertEquals(1, countWhere("BuyMonet", "idMonet", coin + SERVER_IDS));

        signIn(freshUid(), "Buyer");
        WantBuyActivity other = openBuy(coin);
        ListView offers = other.findViewById(R.id.list_of_buy);
        // The buyer sees the seller's offer built from the seeded profile: display name, city, the
        // price after str_price, and the comment.
        assertEquals(1, offers.getAdapter().getCount());
        View row = offers.getAdapter().getView(0, null, offers);
        assertEquals("Seller", text(row, R.id.message_text));
        assertEquals("Bonn", text(row, R.id.message_user));
        assertEquals(context.getString(R.string.str_price) + " 150", text(row, R.id.info_price));
        assertEquals("Mint, no scratches", text(row, R.id.message_comment));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iQuality).getVisibility());
        assertEquals(context.getColor(R.color.White),
                ((ColorDrawable) row.findViewById(R.id.main).getBackground()).getColor());

        signIn(seller, "Seller");
        WantBuyActivity again = openBuy(coin);
        ListView own = again.findViewById(R.id.list_of_buy);
        View minus = again.findViewById(R.id.fab);
        // For the seller, the same button now withdraws the offer, emptying both the list and the
        // server rows for the coin.
        press(minus);
        waitFor(() -> own.getAdapter().getCount() == 0 && minus.getVisibility() == View.VISIBLE);
        assertEquals(0, countWhere("BuyMonet", "idMonet", coin + SERVER_IDS));
    }

    @Test
    public void aRefusedCallShowsTheServersError() throws Exception {
        signIn(freshUid(), "Bad Call");
        // no coin id: the list call asks the server for coin -1
        WantActivity want = Robolectric.buildActivity(WantActivity.class).setup().get();
        // The server's refusal text reaches the user in an alert, and the add button never
        // appears.
        waitFor(() -> alertMessage() != null && alertMessage().contains("Unknown coin id"));
        assertEquals(View.INVISIBLE, want.findViewById(R.id.fab).getVisibility());
    }

    private FullMonetActivity openCoin(int id) {
        Intent intent = new Intent(context, FullMonetActivity.class)
                .putExtra("an.osintsev.germany.id_monet", id).putExtra("an.osintsev.germany.id_general", 0);
        return Robolectric.buildActivity(FullMonetActivity.class, intent).setup().get();
    }

    /** WantBuyActivity as FullMonetActivity's Buy button opens it, once its list has loaded. */
    private WantBuyActivity openBuy(int coin) throws Exception {
        FullMonetActivity full = openCoin(coin);
        // Buy becomes visible only for a signed-in user whose counts have loaded, so openBuy needs
        // an earlier signIn.
        waitFor(() -> full.findViewById(R.id.butbyimonet).getVisibility() == View.VISIBLE);
        full.findViewById(R.id.butbyimonet).performClick();
        WantBuyActivity buy = Robolectric.buildActivity(WantBuyActivity.class,
                shadowOf(full).getNextStartedActivity()).setup().get();
        waitFor(() -> buy.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        return buy;
    }

    /** Signs in through GoogleSignInActivity, the account picker answering with this account. */
    private GoogleSignInActivity signIn(String uid, String name) throws Exception {
        // Signing out first means the new account replaces any session left over, for example when
        // switching between seller and buyer.
        FirebaseAuth.getInstance().signOut();
        GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // signInResult builds the picker's answer from the uid and name, and the uid becomes the
        // Firebase user's uid.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, signInResult(uid, name));
        // Only one pass of the looper; callers wait with waitFor for any later server work.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String freshUid() {
        return "test-" + Long.toHexString(random.nextLong());
    }

    // app ids past the catalogue, so that no earlier run left entries on them
    private int freshCoin() {
        // nextInt(90000) gives 0 to 89999, so coin ids run from 10000 to 99999.
        return 10000 + random.nextInt(90000);
    }

    /** Taps a shown view guarded by MyCode.button_pressed, a second after the last tap. */
    private static void press(View view) {
        // performClick fires even on a hidden view, so the visibility check stops the test from
        // tapping something the user could not reach.
        assertEquals(View.VISIBLE, view.getVisibility());
        MyCode.button_pressed = 0;
        // Two seconds keeps each tap clear of the one-second spacing the guard expects between
        // taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; after that the final assertion fails
        // without a message.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing counts; an AlertDialog's text sits in
        // android.R.id.message.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private int countWhere(String className, String field, Object value) {
        try {
            // For example, field idMonet and value 612345 become the URL-encoded JSON
            // {"idMonet":612345}; count=1 with limit=0 returns only the total, not the rows.
            String where = URLEncoder.encode(new JSONObject().put(field, value).toString(), "UTF-8");
            return rest("GET", "/classes/" + className + "?count=1&limit=0&where=" + where, null).getInt("count");
        } catch (Exception e) {
            // Checked exceptions are wrapped so that countWhere can be called inside waitFor's
            // lambdas.
            throw new RuntimeException(e);
        }
    }

    /** The server's REST API with the master key: only test code marks a seller paid. */
    private JSONObject rest(String method, String path, JSONObject body) throws Exception {
        // A trailing slash is stripped from the server URL so that appending a path starting with
        // "/" does not double it.
        String server = context.getString(R.string.parse_server_url).replaceAll("/$", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", context.getString(R.string.parse_app_id));
        connection.setRequestProperty("X-Parse-Master-Key", "germany-master-key");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws on an error status when the body is read, so a rejected seed or
        // query fails the test right here.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
