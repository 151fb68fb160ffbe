/*
 * Robolectric tests of SaveLoadActivity's backup file: saving through the system's document
 * creator, loading through the document picker, and rejecting a file whose name or content doesn't
 * fit. Each test installs the database, edits rows directly with SQL, taps a button, and answers
 * the started intent through the activity's shadow. Expected values refer to rows the installed
 * database already holds, such as coin 2 with count 2, grade 5 and a comment.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Backup of the own collection to a file and its restore (SaveLoadActivity). */
public class BackupTest extends AppTest {

    /**
     * Each line reads id;count;grade;comment;own price; and ends in CRLF. For example,
     * "2;3;4;Grandfather's;12.50;" sets coin 2 to count 3, grade 4, that comment and price 12.50.
     */
    private static final String BACKUP = "2;3;4;Grandfather's;12.50;\r\n5;1;0;;;\r\n";

    private SaveLoadActivity open() {
        return Robolectric.buildActivity(SaveLoadActivity.class).setup().get();
    }

    private File file(String name, String content) throws Exception {
        // Written into the cache directory as UTF-8, so Uri.fromFile can hand the file to the
        // picker's result.
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Taps Load and answers the document picker with the given file. */
    private void load(SaveLoadActivity screen, File picked) {
        screen.findViewById(R.id.butLoad).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals("text/*", request.intent.getType());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    @Test
    public void saveSuggestsDatedNameAndWritesOneLinePerKeptCoin() throws Exception {
        SQLiteDatabase db = installDatabase();
        // Coin 1 gets a price while its count stays 0, so it must still be saved; kept counts
        // every row with a count, a comment or a price.
        db.execSQL("UPDATE monets SET myprice='150' WHERE _id=1");   // price only, count 0
        int kept = intQuery(db, "SELECT count(*) FROM monets WHERE value>0 OR coment<>'' OR myprice<>''");
        SaveLoadActivity screen = open();

        screen.findViewById(R.id.butSave).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Save uses request code 11022. It suggests germanycoins_D_M_YYYY.bup without zero padding
        // and adds 1 to Calendar's zero-based month, so 1 February 2024 gives
        // germanycoins_1_2_2024.bup.
        assertEquals(11022, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals("text/plain", request.intent.getType());
        Calendar today = Calendar.getInstance();
        assertEquals("germanycoins_" + today.get(Calendar.DAY_OF_MONTH) + "_" + (today.get(Calendar.MONTH) + 1)
                + "_" + today.get(Calendar.YEAR) + ".bup", request.intent.getStringExtra(Intent.EXTRA_TITLE));

        Uri chosen = Uri.parse("content://documents/chosen.bup");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Catches whatever the activity writes to the chosen URI. It is read right after the
        // result with no idle, so the write happens while the result is handled.
        shadowOf(context.getContentResolver()).registerOutputStream(chosen, file);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        String written = file.toString(StandardCharsets.UTF_8);
        assertTrue(written.endsWith("\r\n"));
        List<String> lines = Arrays.asList(written.split("\r\n"));
        assertEquals(kept, lines.size());
        // Coin 0 has count 1, grade 7 and no texts; coin 1 is the price-only row set above, so its
        // count and grade are 0.
        assertTrue(lines.contains("0;1;7;;;"));
        assertTrue(lines.contains("1;0;0;;150;"));
        assertTrue(lines.contains("2;2;5;Bought at a coin fair;;"));
        assertFalse(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("3;")));   // count 0, no texts
    }

    @Test
    public void loadRestoresTheBackedUpCoinsAndResetsTheOthers() throws Exception {
        SQLiteDatabase db = installDatabase();
        SaveLoadActivity screen = open();

        load(screen, file("germanycoins_1_2_2024.bup", BACKUP));

        // Coin 5 gets count 1 with empty texts. Coin 0, which is not in the file, is reset to
        // 0|0||. The sum 4 = 3 + 1 shows that every count not in the file was cleared.
        assertEquals("3|4|Grandfather's|12.50", coin(db, 2));
        assertEquals("1|0||", coin(db, 5));
        assertEquals("0|0||", coin(db, 0));
        assertEquals(4, intQuery(db, "SELECT sum(value) FROM monets"));
        assertEquals(0, intQuery(db, "SELECT count(*) FROM monets WHERE coment<>'' AND _id<>2"));
    }

    @Test
    public void aCommentHoldingTheDelimiterComesBackWholeWithItsPrice() throws Exception {
        SQLiteDatabase db = installDatabase();
        db.execSQL("UPDATE monets SET coment='Bonn; fair', myprice='8.5' WHERE _id=3");
        SaveLoadActivity screen = open();
        screen.findViewById(R.id.butSave).performClick();
        idle();
        Uri chosen = Uri.parse("content://documents/chosen.bup");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(context.getContentResolver()).registerOutputStream(chosen, saved);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(chosen));
        // Clears counts and texts but not grades; the grades compared below are taken from the
        // file in any case.
        db.execSQL("UPDATE monets SET value=0, coment='', myprice=''");

        load(screen, file("germanycoins_1_2_2024.bup", saved.toString(StandardCharsets.UTF_8)));

        // The comment "Bonn; fair" holds the field delimiter, yet it returns whole, and the price
        // after it still lands in its own column.
        assertEquals("0|0|Bonn; fair|8.5", coin(db, 3));
        assertEquals("2|5|Bought at a coin fair|", coin(db, 2));
    }

    @Test
    public void loadOfAFileNotNamedAsABackupSaysSoAndChangesNothing() throws Exception {
        SQLiteDatabase db = installDatabase();
        int owned = intQuery(db, "SELECT sum(value) FROM monets");
        String first = coin(db, 2);
        SaveLoadActivity screen = open();

        // A name without the germanycoins_ prefix is refused with the loaderrtype message, and no
        // row changes.
        load(screen, file("notes_1_2_2024.bup", BACKUP));

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(context.getString(R.string.loaderrtype),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(owned, intQuery(db, "SELECT sum(value) FROM monets"));
        assertEquals(first, coin(db, 2));

        // named as a backup, but with a blank line in it
        alert.dismiss();
        load(screen, file("germanycoins_1_2_2024.bup", BACKUP.replace("\r\n5;", "\r\n\r\n5;")));
        assertEquals(context.getString(R.string.loaderrtype), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals(owned, intQuery(db, "SELECT sum(value) FROM monets"));
        // Coin 2's line comes before the blank line yet is not applied, so a file with any blank
        // line is refused as a whole.
        assertEquals(first, coin(db, 2));
    }
}
