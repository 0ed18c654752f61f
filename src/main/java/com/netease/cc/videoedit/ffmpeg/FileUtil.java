/*
 * Checks paths before ffmpeg work. checkFileExist is false for a null or empty path, or one naming
 * a directory. ensureDir is true when the directory already exists or mkdirs created it.
 */
package com.netease.cc.videoedit.ffmpeg;

import java.io.File;

public class FileUtil {

    public static boolean checkFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /**
     * Creates the directory and its parents when missing.
     */
    public static boolean ensureDir(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }
}
