package an.osintsev.germany;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the app as Robolectric hosts it, its database and its main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application context = RuntimeEnvironment.getApplication();

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    /** The state after a first start that chose internal storage; returns the database opened. */
    protected SQLiteDatabase installDatabase() throws Exception {
        context.getSharedPreferences("mysettings", 0).edit()
                .putInt(context.getString(R.string.APP_PREFERENCES_BASE_PATH), 0).commit();
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, "germany.db");
        helper.updateDataBase();
        return helper.openDataBase();
    }

    /** Runs the main looper until background work (AsyncTask, Parse, ads) has posted its results. */
    protected static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int intQuery(SQLiteDatabase db, String sql, String... args) {
        try (Cursor cursor = db.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
