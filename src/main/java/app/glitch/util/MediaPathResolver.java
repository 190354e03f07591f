/*
 * Turns a picked Uri into a file path. A file Uri gives its path directly. A content Uri is
 * queried for the media store's DATA column, and the first row's value is returned.
 */
package app.glitch.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class MediaPathResolver {

    private MediaPathResolver() {
    }

    /** The file path of a file: Uri, or of a content: Uri from the media store; else null. */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // The cursor closes when the try block ends. An empty or null cursor falls through to
            // null, as does any other scheme. A provider that lacks the DATA column throws from
            // getColumnIndexOrThrow.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        return null;
    }
}
