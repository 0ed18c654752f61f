package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The GM bridge's file helpers: assets, plain files and zips. */
public class FileUtil {

    /** Copies an asset to a file; false when the asset is missing or the copy fails. */
    public static boolean copyFileFromAssets(Context context, String assetName, String destPath) {
        // FileOutputStream creates or truncates destPath, and its parent folder must already
        // exist.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            // This also runs when the asset is missing, removing any file already at destPath. A
            // failed copy leaves no partial file.
            new File(destPath).delete();
            return false;
        }
    }

    /** Unpacks every entry of a zip into a folder, keeping the entries' paths. */
    public static void unZipFolder(String zipPath, String outPath) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entry names are resolved under outPath just as they appear in the zip.
                File file = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made here because a file entry can come before its folder's entry,
                // or with none at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // copy stops at the end of the current entry, and only the output is closed,
                    // so the zip stream moves on to the next entry.
                    copy(zip, out);
                }
            }
        }
    }

    /** A file's text, or null when it cannot be read. */
    public static String readFile(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so it
            // also gives null.
            return readAll(in, charset);
        } catch (IOException e) {
            return null;
        }
    }

    /** An asset's text in UTF-8, or null when it is missing. */
    public static String readAssetsFileAsString(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return readAll(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        // The whole stream is held in memory before decoding.
        return bytes.toString(charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // read gives -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
