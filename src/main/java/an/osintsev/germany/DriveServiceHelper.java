package an.osintsev.germany;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the Drive and document work of SaveDrive on a single background thread.
 */
public class DriveServiceHelper {
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Creates a file of the given name, content and MIME type in the user's Drive and returns its id.
     */
    public Task<String> createsaveFile(String name, String content, String type) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setName(name)
                    .setMimeType(type);
            File googleFile = mDriveService.files()
                    .create(metadata, ByteArrayContent.fromString(type, content))
                    .execute();
            return googleFile.getId();
        });
    }

    /**
     * Returns an Intent that opens the system document picker for files of the given type.
     */
    public Intent createFilePickerIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    /**
     * Reads the display name and the whole text (UTF-8, line breaks kept) of the picked document.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name = FileUtil.getFileName(contentResolver, uri);
            String content;
            try (InputStream is = contentResolver.openInputStream(uri)) {
                if (is == null) {
                    throw new IOException("Cannot open " + uri);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                content = out.toString("UTF-8");
            }
            return Pair.create(name, content);
        });
    }
}
