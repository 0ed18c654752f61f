package com.netease.androidcrashhandler.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the crash kit. Failures are logged and come back as null or false.
 */
public class CUtil {
    private static final String TAG = "CUtil";

    /**
     * Reads a whole asset as UTF-8 text; null when it is missing or unreadable.
     */
    public static String getAssetFileContent(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded only after the whole asset is read, so a character split across buffers
            // stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.i(TAG, "[getAssetFileContent] " + fileName + " " + e.toString());
            return null;
        }
    }

    public static boolean str2File(String content, String dirPath, String fileName) {
        return str2File(content, dirPath, fileName, false);
    }

    /**
     * Writes content to dirPath/fileName, creating the file's folder (fileName may hold a folder
     * too); with append the file keeps what it held.
     */
    public static boolean str2File(String content, String dirPath, String fileName, boolean append) {
        File file = new File(dirPath, fileName);
        // The folder is made first because FileOutputStream does not create it.
        file.getParentFile().mkdirs();
        // Without append, an existing file is truncated before the write.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.i(TAG, "[str2File] " + fileName + " " + e.toString());
            return false;
        }
    }
}
