package app.login;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.zenbevo.oinkey.Oinkey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or provided image Uri into a File the SDK can read, copy or delete.
 */
public class FilePathResolver {

    /**
     * A file Uri gives its path. A content Uri of this app's FileProvider gives the file in the SDK
     * cache dir, where the SDK keeps every file it hands out (cache.jpg, crop_image.jpg). Any other
     * content Uri gives the file path the provider reports, or else its content copied into the
     * app's cache dir. Returns null when none of these works.
     */
    public static File resolveFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            return new File(Oinkey.getCacheDir(), uri.getLastPathSegment());
        }
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return new File(path);
        }
        return copyToCache(context, uri);
    }

    private static File copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        File file = new File(context.getCacheDir(), TextUtils.isEmpty(name) ? "picked_image" : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                FileUtils.copy(in, out);
            }
            return file;
        } catch (IOException | SecurityException e) {
            LogUtils.logDebug("resolveFile copy error: " + e.getMessage());
            return null;
        }
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index != -1) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            LogUtils.logDebug("resolveFile query error: " + e.getMessage());
        }
        return null;
    }
}
