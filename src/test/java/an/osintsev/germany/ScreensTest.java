/*
 * Drives a handful of single-purpose screens through Robolectric and checks what each one shows or
 * starts. The screens covered are the full-size picture screen, the older coin details screen, the
 * rules web page, the full-version text, the export options screen and the about screen reached
 * from the main drawer. Each test builds its activity with setup() and clicks its views. It then
 * reads back the next started intent, the result code, the latest toast or whether the screen is
 * finishing, all through Robolectric shadows. Screens that read coins need installDatabase() first
 * and an idle() before their views are inspected.
 */
package an.osintsev.germany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTest {

    @Test
    public void fullImgShowsThePictureOrNofoto() throws Exception {
        // The bundled asset is copied into the cache directory so FullImg gets a real file path
        // through its intent extra, as it would for a downloaded picture.
        File picture = new File(context.getCacheDir(), "wide.gif");
        try (InputStream in = context.getAssets().open("titul/0.gif");
             FileOutputStream out = new FileOutputStream(picture)) {
            // try-with-resources closes both streams before the screen opens the file, so the
            // whole picture is on disk when FullImg reads it.
            in.transferTo(out);
        }
        Drawable shown = image(picture.getPath());
        // Only the ratio is compared, because a uniform scale of the bitmap keeps width at twice
        // the height.
        assertEquals(2 * shown.getIntrinsicHeight(), shown.getIntrinsicWidth()); // the 60 x 30 picture

        // This path is never created, so the screen has to fall back to the nofoto drawable;
        // Bitmap.sameAs compares the two pixel by pixel.
        Drawable missing = image(new File(context.getCacheDir(), "none.gif").getPath());
        assertTrue(((BitmapDrawable) missing).getBitmap().sameAs(
                ((BitmapDrawable) context.getDrawable(R.drawable.nofoto)).getBitmap()));
    }

    /**
     * Each call builds a fresh FullImg with the path under the img extra, idles, and returns
     * whatever drawable imgfull ends up holding.
     */
    private Drawable image(String path) {
        FullImg screen = Robolectric.buildActivity(FullImg.class,
                new Intent(context, FullImg.class).putExtra("an.osintsev.germany.img", path)).setup().get();
        idle();
        return ((ImageView) screen.findViewById(R.id.imgfull)).getDrawable();
    }

    /** OldFullMonetActivity opened by its intent for a coin, once its worker has loaded it. */
    private OldFullMonetActivity oldFullMonet(int id) throws Exception {
        // Only the installed database file is needed here, so the returned handle is closed at
        // once.
        installDatabase().close();
        OldFullMonetActivity screen = Robolectric.buildActivity(OldFullMonetActivity.class,
                new Intent(context, OldFullMonetActivity.class).putExtra("an.osintsev.germany.id_monet", id)).setup().get();
        idle();
        return screen;
    }

    @Test
    public void oldFullMonetListsTheCoinAndOpensItsPage() throws Exception {
        OldFullMonetActivity screen = oldFullMonet(12);

        ListView list = screen.findViewById(R.id.GridMonet);
        List<String> fields = new ArrayList<>();
        // getView with a null convertView inflates every position, so each field is read even if
        // the ListView never laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            fields.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.StrText)).getText().toString());
        }
        // The first two rows have fixed places (label, then face value), while year and Krause
        // number are only required to appear somewhere in the list.
        assertEquals(context.getString(R.string.name_monet), fields.get(0));
        assertEquals("10 Mark", fields.get(1));
        assertTrue(fields.contains("1960"));
        assertTrue(fields.contains("KM# 104"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iconrevers).getVisibility());
        assertTrue(((ImageView) screen.findViewById(R.id.iconavers)).getDrawable() != null);

        // The link button starts an ACTION_VIEW intent whose data ends in the coin id, 12 here.
        screen.findViewById(R.id.butfull).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/12"));
        screen.findViewById(R.id.butclose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oldFullMonetHidesTheLinkOfACoinWithoutOne() throws Exception {
        // Coin 23 has no page, so the link button is GONE and loading it raises no toast.
        OldFullMonetActivity screen = oldFullMonet(23);
        assertEquals(View.GONE, screen.findViewById(R.id.butfull).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ruleActivityLoadsTheRulesPage() {
        RuleActivity screen = Robolectric.buildActivity(RuleActivity.class).setup().get();
        assertEquals(context.getString(R.string.rule), screen.getTitle().toString());
        // The WebView's shadow records the last URL passed to it, which must be the httprule
        // string.
        assertEquals(context.getString(R.string.httprule),
                shadowOf((WebView) screen.findViewById(R.id.picview)).getLastLoadedUrl());
    }

    @Test
    public void aboutFullTellsWhatTheFullVersionGives() {
        AboutFull screen = Robolectric.buildActivity(AboutFull.class).setup().get();
        // Only the presence of this sentence in textFULL is checked, not the whole text.
        assertTrue(((TextView) screen.findViewById(R.id.textFULL)).getText().toString()
                .contains("Доступны все сводные таблицы."));
    }

    @Test
    public void saveActivityKeepsColumnsAndReturnsTheFileName() {
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class).setup().get();
        screen.findViewById(R.id.excelYear).performClick();
        // The default passed to getBoolean is true, so the check only passes if the click actually
        // stored false under the EXCELYEAR key.
        assertFalse(context.getSharedPreferences("mysettings", 0)
                .getBoolean(context.getString(R.string.APP_PREFERENCES_EXCELYEAR), true));
        // A second instance reads the saved state back: excelYear stays unchecked while excelDvor,
        // never touched, is still checked.
        SaveActivity again = Robolectric.buildActivity(SaveActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.excelYear)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.excelDvor)).isChecked());

        // With the file name left empty, OK shows msg_filename and keeps the screen open.
        again.findViewById(R.id.oksave).performClick();
        assertEquals(context.getString(R.string.msg_filename), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        ((EditText) again.findViewById(R.id.e_file)).setText("coins");
        again.findViewById(R.id.oksave).performClick();
        assertTrue(again.isFinishing());
        // With a name, the screen finishes with result code 20 and returns "coins" with ".xls"
        // appended, plus the path text it showed.
        assertEquals(20, shadowOf(again).getResultCode());
        Intent result = shadowOf(again).getResultIntent();
        assertEquals("coins.xls", result.getStringExtra("an.osintsev.germany.file"));
        assertEquals(((TextView) again.findViewById(R.id.textPath)).getText().toString(),
                result.getStringExtra("an.osintsev.germany.path"));
    }

    @Test
    public void helpOpensAboutWithItsLinkRateButtonAndClose() throws Exception {
        installDatabase().close();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mhelp, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        CharSequence url = ((TextView) about.findViewById(R.id.textURL)).getText();
        // textURL has to carry exactly one URLSpan, i.e. one clickable link.
        assertEquals(1, ((Spanned) url).getSpans(0, url.length(), URLSpan.class).length);
        // The rate button opens the htt string with ACTION_VIEW.
        about.findViewById(R.id.butosenka).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(context.getString(R.string.htt), rate.getDataString());
        about.findViewById(R.id.butclose).performClick();
        assertTrue(about.isFinishing());
    }
}
