package an.osintsev.germany;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The start under Robolectric, the app's host here (not a test: surefire does not run it).
 * Usage: Launcher [Activity [key=value ...] [lang=xx] [account=name] [doc=path] [click=Text|type=#id:Text|back ...]].
 * Sets the phone's language (lang=, as Robolectric's qualifiers), starts MainActivity,
 * or (after a first start that keeps the database in internal storage) the named activity with its
 * extras (a number becomes an int or float extra, anything else a string), then in turn taps the
 * views or dialog buttons showing each click text ('_' for a space; #id for a view or menu item by
 * id, #id:n for the n-th item of a list or grid), types a text into the field with that id (type=),
 * or presses Back (back: the dialog shown, else the activity's onBackPressed); answers Google's
 * account picker, sign-in and the Drive client's token request for name@example.com when account= is
 * given, sends the Drive client to the Drive stand-in, answers the document pickers with the file doc= names, follows the activities opened and returns from them
 * with their results, prints the texts on screen and saves screenshot.png (and dialog.png) in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Launcher.PlayServicesToken.class, Launcher.DriveAddress.class})
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("launcher.args", String.join(" ", args).trim());
        org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("launcher.args", "").split("\\s+");
        String name = args[0].isEmpty() ? "MainActivity" : args[0];
        Intent intent = new Intent();
        intent.setClassName("an.osintsev.germany", "an.osintsev.germany." + name);
        java.util.List<String> steps = new java.util.ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("back")) {
                steps.add(args[i]);
                continue;
            }
            String key = args[i].substring(0, args[i].indexOf('='));
            String value = args[i].substring(args[i].indexOf('=') + 1);
            if (key.equals("click") || key.equals("type")) steps.add(args[i]);
            else if (key.equals("account")) account = value;
            else if (key.equals("doc")) doc = value;
            else if (key.equals("lang")) RuntimeEnvironment.setQualifiers(value);
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.matches("-?\\d+\\.\\d+")) intent.putExtra(key, Float.parseFloat(value));
            else intent.putExtra(key, value);
        }
        if (!name.equals("MainActivity")) { // the first start puts the database in place
            start(new Intent().setClassName("an.osintsev.germany", "an.osintsev.germany.MainActivity2"));
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        Activity activity = follow(start(intent));
        for (String step : steps) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // a person's pace
            Dialog shown = ShadowDialog.getLatestDialog();
            boolean onDialog = shown != null && shown.isShowing();
            View root = onDialog ? shown.getWindow().getDecorView() : activity.getWindow().getDecorView();
            String text = step.substring(step.indexOf('=') + 1);
            if (step.startsWith("click=") && !text.startsWith("#")) text = text.replace('_', ' ');
            System.out.println("== " + (step.startsWith("click=") ? "click " + text : step));
            if (step.equals("back")) {
                if (onDialog) shown.onBackPressed();
                else activity.onBackPressed();
            } else if (step.startsWith("type=")) type(activity, root, text.substring(1));
            else if (text.startsWith("#")) click(activity, root, text.substring(1));
            else if (find(root, text) != null) tap(find(root, text));
            else if (!tapItem(root, text)) throw new IllegalArgumentException("nothing on screen says " + text);
            idle();
            activity = follow(activity);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        save(activity.getWindow().getDecorView(), "screenshot.png", View.MeasureSpec.EXACTLY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
            if (dialog instanceof android.app.AlertDialog && ((android.app.AlertDialog) dialog).getListView() != null) {
                android.widget.ListView list = ((android.app.AlertDialog) dialog).getListView();
                for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("  item: " + list.getAdapter().getItem(i));
            }
            save(dialog.getWindow().getDecorView(), "dialog.png", View.MeasureSpec.AT_MOST);
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static String account, doc;

    // The host's part: Google's account picker and sign-in answer with the account named by account=,
    // the pickers of a document to create or open with the file named by doc=
    private static boolean answerPicker(Activity activity) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        if (request == null) return false;
        Intent asked = request.intent;
        String answered = "signed in as " + account;
        Intent answer;
        if (doc != null && (Intent.ACTION_CREATE_DOCUMENT.equals(asked.getAction()) || Intent.ACTION_OPEN_DOCUMENT.equals(asked.getAction()))) {
            answer = new Intent().setData(android.net.Uri.fromFile(new File(doc)));
            answered = asked.getAction() + ": " + doc;
        } else if (account == null) {
            return false;
        } else if (asked.getComponent() != null && asked.getComponent().getClassName().endsWith("SignInHubActivity")) {
            answer = AppTest.signInResult(account, account);
        } else if ("com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(asked.getAction())) {
            answer = new Intent()
                    .putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, account + "@example.com")
                    .putExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        } else {
            return false;
        }
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity(); // answered here, not opened
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
        System.out.println("== " + answered);
        idle();
        return true;
    }

    // The host's part: Google Play services answer the Drive client's token request for the signed-in account
    @Implements(GoogleAccountCredential.class)
    public static class PlayServicesToken {
        @RealObject private GoogleAccountCredential credential;

        @Implementation
        public String getToken() {
            return "token-of-" + credential.getSelectedAccountName();
        }
    }

    // The Drive client's requests for Google's Drive host go to the Drive stand-in (stubs/server/drive.js)
    // at DRIVE_HOST (default 127.0.0.1) and DRIVE_PORT (default 1338)
    @Implements(AndroidHttp.class)
    public static class DriveAddress {
        @Implementation
        public static HttpTransport newCompatibleTransport() {
            String host = System.getenv().getOrDefault("DRIVE_HOST", "127.0.0.1");
            int port = Integer.parseInt(System.getenv().getOrDefault("DRIVE_PORT", "1338"));
            return new NetHttpTransport.Builder().setConnectionFactory(url -> (HttpURLConnection)
                    (url.getHost().equals("www.googleapis.com") ? new URL("http", host, port, url.getFile()) : url).openConnection()).build();
        }
    }

    // an intent for another app (a document picker, a web page) is printed, not opened
    private static boolean opensActivity(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null || next.getComponent() != null) return next != null;
        System.out.println("== asks another app: " + shadowOf(activity).getNextStartedActivity());
        return false;
    }

    // taps the view, or the nearest one around it that takes taps, or the list row it lies in
    private static void tap(View view) {
        if (!view.isEnabled()) throw new IllegalStateException("disabled: " + view);
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.hasOnClickListeners()) {
                row.performClick();
                return;
            }
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    // selects the item of a list, also one scrolled out of sight, that says text (a preference by its title)
    private static boolean tapItem(View view, String text) {
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                Object label = item instanceof android.preference.Preference ? ((android.preference.Preference) item).getTitle() : item;
                if (text.equals(String.valueOf(label))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapItem(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static final java.util.Deque<Activity> opened = new java.util.ArrayDeque<>();

    // follows the screens opened (as MainActivity opens MainActivity2) and goes back from finished
    // ones with their result, as the system does
    private static Activity follow(Activity activity) throws Exception {
        while (true) {
            if (answerPicker(activity)) continue;
            if (opensActivity(activity)) {
                if (!activity.isFinishing()) opened.push(activity);
                activity = start(shadowOf(activity).getNextStartedActivity());
            } else if (activity.isFinishing() && !opened.isEmpty()) {
                Activity closed = activity;
                activity = opened.pop();
                try {
                    shadowOf(activity).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
                } catch (RuntimeException notForResult) {
                }
                idle();
            } else {
                return activity;
            }
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) { // lets background tasks (database, network) finish
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // #id taps a view, #id:n the n-th item of a list or grid, #id of a menu item selects it
    private static void click(Activity activity, View root, String name) {
        String[] parts = name.split(":");
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        View view = root.findViewById(id);
        if (view instanceof android.widget.AdapterView && parts.length > 1) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            int position = Integer.parseInt(parts[1]);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        } else if (view != null) {
            tap(view);
        } else {
            View drawer = root.findViewById(R.id.nav_view);
            if (drawer instanceof com.google.android.material.navigation.NavigationView) {
                ((com.google.android.material.navigation.NavigationView) drawer).getMenu().performIdentifierAction(id, 0);
            } else {
                shadowOf(activity).clickMenuItem(id);
            }
        }
    }

    // type=#id:Text puts the text into the field with that id, as a person types it
    private static void type(Activity activity, View root, String field) {
        int colon = field.indexOf(':');
        View view = root.findViewById(activity.getResources().getIdentifier(field.substring(0, colon), "id", activity.getPackageName()));
        if (!(view instanceof android.widget.EditText) || !view.isEnabled()) throw new IllegalArgumentException("no field to type in: " + field);
        ((TextView) view).setText(field.substring(colon + 1).replace('_', ' '));
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (text.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + " ");
        }
    }

    private static void save(View view, String file, int heightMode) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("launcher.out", "target"), file);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }
}
