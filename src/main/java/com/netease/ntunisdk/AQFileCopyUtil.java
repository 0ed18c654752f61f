package com.netease.ntunisdk;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a content Uri (a MediaStore image on Android 10 and later, where its file path cannot be
 * read) to a file of the app's own.
 */
class AQFileCopyUtil {

    /**
     * @return the path of the copy, named desName in the app's cache folder, or null when the Uri
     * cannot be read
     */
    static String getPathFromInputStreamUri(Context context, Uri uri, String desName) {
        // A second copy under the same desName overwrites the first.
        File out = new File(context.getCacheDir(), desName);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // The empty output file has already been created at this point, and it stays.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            // Copies until end of stream, in 8 KiB chunks.
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return out.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
