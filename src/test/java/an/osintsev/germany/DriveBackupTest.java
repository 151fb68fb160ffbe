/*
 * Covers SaveDrive: its Google sign-in gate, restoring the collection from a picked backup file,
 * and saving it through DriveServiceHelper. open() builds the screen and keeps the sign-in intent
 * it starts at once; signedIn() answers that intent with a successful account, which enables the
 * save and load buttons. load() confirms the dialog and answers the document picker with a file
 * written into the cache dir. The save test swaps a DriveServiceHelper built on a
 * MockHttpTransport into the screen by reflection, so the upload is captured instead of sent. A
 * backup holds four CRLF lines per coin: count, grade, comment and own price.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Backup of the own collection to Google Drive and its restore (SaveDrive, DriveServiceHelper). */
public class DriveBackupTest extends AppTest {

    /**
     * The sign-in intent open() captured; signedIn() and the cancel test answer it.
     */
    private Intent signIn;

    /** Starts the screen; it asks for Google sign-in at once. */
    private SaveDrive open() {
        SaveDrive screen = Robolectric.buildActivity(SaveDrive.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(60007, request.requestCode);
        signIn = request.intent;
        return screen;
    }

    /** The account picker's answer, as Google sign-in returns it for a chosen account. */
    private SaveDrive signedIn() {
        SaveDrive screen = open();
        // Builds the data a successful sign-in returns: an account plus a success status.
        Intent answer = new Intent()
                .putExtra("googleSignInAccount",
                        GoogleSignInAccount.fromAccount(new Account("collector@example.com", "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // The result goes back under the stored sign-in intent, as the system would return it.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, answer);
        idle();
        return screen;
    }

    /** A Drive backup of every coin: four CRLF lines each, all empty except the given record 1. */
    private static String backup(String countOfCoin1) {
        StringBuilder s = new StringBuilder();
        for (int id = 0; id < 144; id++) {
            s.append(id == 1 ? countOfCoin1 + "\r\n3\r\nGrandfather's\r\n25\r\n" : "0\r\n0\r\n\r\n\r\n");
        }
        return s.toString();
    }

    /** Taps Load, agrees, and answers the document picker with a file holding the given text. */
    private void load(SaveDrive screen, String content) throws Exception {
        screen.findViewById(R.id.butLoadDrop).performClick();
        // Tapping Load starts nothing until the confirm dialog is accepted.
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.tLoadDrop),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Accepting opens a document picker limited to the backup's germany/db type, under request
        // code 11005.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(11005, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("germany/db", picker.intent.getType());
        File file = new File(context.getCacheDir(), "germany_1_2_2024");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // The picker's answer is a file URI to the written content.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void withoutSignInBothButtonsStayDisabled() {
        SaveDrive screen = open();
        // A cancelled sign-in leaves both buttons disabled.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(screen.findViewById(R.id.butSaveDrop).isEnabled());
        assertFalse(screen.findViewById(R.id.butLoadDrop).isEnabled());
    }

    @Test
    public void afterSignInLoadAsksThenRestoresThePickedBackupInIdOrder() throws Exception {
        SQLiteDatabase db = installDatabase();
        SaveDrive screen = signedIn();
        assertTrue(screen.findViewById(R.id.butSaveDrop).isEnabled());
        assertTrue(screen.findViewById(R.id.butLoadDrop).isEnabled());

        load(screen, backup("4"));

        // Record 1 lands on coin 1 with all four fields, in the order value, quality, comment, own
        // price.
        assertEquals("4|3|Grandfather's|25", coin(db, 1));
        // Coins 0 and 2 take the zero records, including coin 0, which was owned before.
        assertEquals("0|0||", coin(db, 0));
        assertEquals("0|0||", coin(db, 2));
        // Every other record has count 0, so the total is coin 1's count, 4.
        assertEquals(4, intQuery(db, "SELECT sum(value) FROM monets"));
    }

    @Test
    public void backupWithACountThatIsNoNumberLeavesTheDatabaseAsItWas() throws Exception {
        SQLiteDatabase db = installDatabase();
        int owned = intQuery(db, "SELECT sum(value) FROM monets");
        String second = coin(db, 1);
        SaveDrive screen = signedIn();

        // The count "four" is not a number.
        load(screen, backup("four"));

        // An error dialog with the load-type message is shown and is still on screen.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(context.getString(R.string.loaderrtype),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The total and coin 1 match the values read before the load, so no record was written.
        assertEquals(owned, intQuery(db, "SELECT sum(value) FROM monets"));
        assertEquals(second, coin(db, 1));
    }

    @Test
    public void saveWithoutADatabaseToReadTellsOfTheErrorInsteadOfCrashing() {
        // installDatabase is not called here, so the save has nothing to read.
        SaveDrive screen = signedIn();   // no first start: no database in place
        screen.findViewById(R.id.butSaveDrop).performClick();
        idle();
        // The failure is reported as a toast.
        assertEquals(context.getString(R.string.msg_errordrive), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveHandsEveryCoinInIdOrderToCreatesaveFile() throws Exception {
        SQLiteDatabase db = installDatabase();
        // Coin 3 gets values in every backed-up column; the doubled quote is SQL's escape for one
        // quote.
        db.execSQL("UPDATE monets SET value=2, quality=9, coment='Grandfather''s', myprice='12.5' WHERE _id=3");
        SaveDrive screen = signedIn();
        // Google's servers are out of reach: the helper runs on a Drive client whose transport
        // answers the resumable upload (POST of the metadata, then PUT of the content).
        String[] sent = new String[2];
        // Answers the resumable upload: the POST carries the file metadata, and its Location
        // header sends the client to a PUT that carries the content and gets back a file id;
        // sent[0] and sent[1] keep the two bodies.
        MockHttpTransport transport = new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws java.io.IOException {
                        MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                        if (method.equals("POST")) {
                            sent[0] = getContentAsString();
                            response.addHeader("Location", url + "&upload_id=1");
                        } else {
                            sent[1] = getContentAsString();
                            response.setContentType("application/json").setContent("{\"id\":\"file-1\"}");
                        }
                        return response;
                    }
                };
            }
        };
        // A Drive client on the mock transport with no request initializer, so no credentials are
        // needed.
        Drive drive = new Drive.Builder(transport, JacksonFactory.getDefaultInstance(), null)
                .setApplicationName("test").build();
        // Replaces the helper the screen created at sign-in, so the Save click uses the mock
        // client.
        Field helper = SaveDrive.class.getDeclaredField("mDriveServiceHelper");
        helper.setAccessible(true);
        helper.set(screen, new DriveServiceHelper(drive));

        screen.findViewById(R.id.butSaveDrop).performClick();
        idle();

        Calendar today = Calendar.getInstance();
        // The file name is germany_ followed by day, month and year joined by underscores without
        // zero padding; Calendar counts months from 0, hence the + 1.
        assertTrue(sent[0], sent[0].contains("\"name\":\"germany_" + today.get(Calendar.DAY_OF_MONTH) + "_"
                + (today.get(Calendar.MONTH) + 1) + "_" + today.get(Calendar.YEAR) + "\""));
        assertTrue(sent[0], sent[0].contains("\"mimeType\":\"germany/db\""));
        List<String> lines = Arrays.asList(sent[1].split("\r\n", -1));
        // 144 records of four lines give 576 lines; splitting with limit -1 keeps the empty piece
        // after the final CRLF, hence 577.
        assertEquals(4 * 144 + 1, lines.size());
        // Coin 0 saves count 1 and grade 7 with empty comment and price, then coin 1 saves zeros
        // and empty text.
        assertEquals(Arrays.asList("1", "7", "", "", "0", "0", "", ""), lines.subList(0, 8));
        assertEquals(Arrays.asList("2", "9", "Grandfather's", "12.5"), lines.subList(12, 16));
        // The save ends with a dialog showing the msg_save2 message.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_save2),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
