/*
 * Copies bundled assets into the app's external files directory, keeping their relative paths.
 * copyAssetsToApplicationDir walks the asset tree recursively, creates directories as it goes and
 * hands each leaf to copyAssetFile, which streams the bytes. The boolean results are ANDed, so one
 * failed file makes the whole call return false while the remaining files are still copied.
 */
package com.netease.insightar.commonbase.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Copies one asset to the same relative path under the external files dir. A failure is logged,
     * the streams are closed and false is returned.
     */
    private static boolean copyAssetFile(Context context, String subpath) {

        AssetManager assetManager = context.getAssets();
        InputStream inputFile = null;
        OutputStream outputFile = null;
        String targetSubPath = null;
        try {

            inputFile = assetManager.open(subpath);
            if (subpath.endsWith(".jpg")) {
                // An asset ending in .jpg is written without that extension: for example
                // markers/cover.jpg becomes <external files dir>/markers/cover, while other names
                // keep their full path.
                targetSubPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + subpath.substring(0, subpath.length() - 4);
            } else {
                targetSubPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + subpath;
            }

            // The parent directory must already exist; the recursive caller creates it before it
            // copies the files inside.
            outputFile = new FileOutputStream(targetSubPath);

            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = inputFile.read(buffer)) != -1) {
                outputFile.write(buffer, 0, bytesRead);
            }
            inputFile.close();

            outputFile.flush();
            outputFile.close();
            inputFile = null;
            outputFile = null;
            return true;

        } catch (Exception e) {
            Log.e("tag", "Exception in copyFileFromAssets() of " + targetSubPath);
            Log.e("tag", "Exception in copyFileFromAssets() " + e.toString());
            try {
                if (inputFile != null) inputFile.close();
                if (outputFile != null) outputFile.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * Recursive copy. A path whose listing is empty is treated as a single file. Returns false if
     * any single copy failed.
     */
    public static boolean copyAssetsToApplicationDir(Context context, final String subfolder) {
        AssetManager assetManager = context.getAssets();
        String[] assets = null;
        boolean copied = true;
        try {
            assets = assetManager.list(subfolder);
            if (assets.length == 0) {
                copied = copyAssetFile(context, subfolder);
            } else {
                String fullPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + subfolder;
                File dir = new File(fullPath);
                // Directories are created only when missing and only outside the images, sounds
                // and webkit trees; a mkdirs failure is only logged, and the copy goes on, so the
                // files under that directory then fail in copyAssetFile.
                if (!dir.exists() && !subfolder.startsWith("images") && !subfolder.startsWith("sounds") && !(subfolder.startsWith("webkit")))
                    if (!dir.mkdirs())
                        Log.i("tag", "could not create dir " + fullPath);
                for (int i = 0; i < assets.length; ++i) {
                    String p = "";
                    // For the root folder "" the children get no prefix, so a child is passed as
                    // "data" rather than "/data".
                    if (!subfolder.equals(""))
                        p = subfolder + "/";
                    // Every entry of a folder whose path starts with images, sounds or webkit is
                    // skipped, so those trees are never copied and the call returns true for them.
                    if (subfolder.startsWith("images") || subfolder.startsWith("sounds") || subfolder.startsWith("webkit"))
                        continue;
                    copied &= copyAssetsToApplicationDir(context, p + assets[i]);
                }

            }
            return copied;
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
            return false;
        }
    }
}
