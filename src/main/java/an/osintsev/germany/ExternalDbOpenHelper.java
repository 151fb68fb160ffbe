package an.osintsev.germany;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the catalogue database, a copy of assets/&lt;name&gt; kept in the app's databases folder
 * (two-argument constructor) or in the app's external files folder (three-argument one).
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    private final Context context;
    private final File file;

    public ExternalDbOpenHelper(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
        file = context.getDatabasePath(name);
    }

    public ExternalDbOpenHelper(Context context, String name, int external) {
        super(context, name, null, 1);
        this.context = context;
        file = new File(context.getExternalFilesDir(null), name);
    }

    /**
     * Copies the database from the assets when the file is not there yet; an existing file, with
     * the user's collection in it, is kept.
     */
    public void updateDataBase() throws IOException {
        if (file.exists())
            return;
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(file.getName());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    public SQLiteDatabase openDataBase() {
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
