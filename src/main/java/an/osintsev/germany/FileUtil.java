package an.osintsev.germany;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Temporary files for documents chosen through the Storage Access Framework.
 */
public class FileUtil {

    /**
     * A file in the app's cache folder, named after the document at uri; the caller writes it.
     */
    public static File from(Context context, Uri uri) {
        return new File(context.getCacheDir(), getFileName(context.getContentResolver(), uri));
    }

    /**
     * DISPLAY_NAME for content URIs, otherwise the last segment of the URI path.
     */
    static String getFileName(ContentResolver contentResolver, Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (column != -1 && cursor.moveToFirst())
                        result = cursor.getString(column);
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null)
            result = uri.getLastPathSegment();
        // The name must stay inside the cache folder.
        return new File(result).getName();
    }
}
