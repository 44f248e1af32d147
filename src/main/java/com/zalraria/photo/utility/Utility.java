package com.zalraria.photo.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Utility {

    /**
     * The folder under external storage where saved pictures are written.
     */
    public static final String Edit_Folder_name = "PhotoFrame";

    /**
     * The MediaStore DATA column where a provider answers for the Uri, else the Uri's own path.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // No provider answers for a file Uri. Its path comes back decoded: "a%20b.png" gives "a
        // b.png".
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // Only the first row is read.
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            // Closed in finally, so the cursor is released even when getColumnIndexOrThrow throws
            // for a missing column.
            cursor.close();
        }
    }
}
