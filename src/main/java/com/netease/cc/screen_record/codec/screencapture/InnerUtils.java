package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Cover image helpers shared by the recorder's cover capture and the video editor's cover.
 */
public class InnerUtils {
    /**
     * 检测是否是黑帧。
     *
     * @param bmp
     *            Bitmap对象
     * @return true=是黑帧，false=不是黑帧
     */
    public static boolean blackBmpCheck(Bitmap bmp) {
        // Samples only four pixels: the corner, the centre and two random points. A bitmap that is
        // dark but not pure black at those points counts as non-black. A null or recycled bitmap
        // never counts as black.
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }

        final Random random = new Random();

        boolean black = true;
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        final int widthMid = width / 2;
        final int heightMid = height / 2;
        final int w1 = random.nextInt(width);
        final int w2 = random.nextInt(width);
        final int h1 = random.nextInt(height);
        final int h2 = random.nextInt(height);

        // Color.BLACK is opaque black, so a transparent black pixel counts as non-black.
        if ((Color.BLACK != bmp.getPixel(0, 0)) ||
                (Color.BLACK != bmp.getPixel(widthMid, heightMid)) ||
                (Color.BLACK != bmp.getPixel(w1, h1)) || (Color.BLACK != bmp.getPixel(w2, h2))) {
            black = false;
        }
        return black;
    }

    /**
     * save bitmap to file in the given format after scaling it; the source bitmap is recycled
     * unless it is the scaled one.
     *
     * @param bmp source bitmap
     * @param path destination file path
     * @param fmt compress format
     * @param scale scale factor
     * @return true if the file was written
     */

    public static boolean saveBmpToFile(Bitmap bmp, String path, Bitmap.CompressFormat fmt, float scale){
        boolean completed = false;

        // A null bitmap or an empty path returns false, and nothing is recycled.
        if(bmp == null){ //bmp is null, can't save
            return completed;
        }
        else {
            if(path==null || path.isEmpty()){ // bmp exist and no dstcover path: save failed
                return completed;
            }


        }

        final Matrix m = new Matrix();
        m.postScale(scale, scale);

        Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        // An unscaled immutable bitmap comes back as itself, which must stay usable to compress.
        if (scaled != bmp) {
            bmp.recycle();
        }

        try {

            File dstCover = new File(path);
            if (dstCover.exists()) {
                // An existing file is replaced.
                dstCover.delete();
            }
            dstCover.createNewFile();

            try (FileOutputStream out = new FileOutputStream(path)) {
                // PNG ignores the quality; lossy formats get their highest.
                scaled.compress(fmt, 100, out);
            }
            completed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return completed;

    }

    public static boolean saveBmpToFile(Bitmap bmp, String path, Bitmap.CompressFormat fmt) {
        // Saves at the bitmap's own size.
        return saveBmpToFile(bmp, path, fmt, 1.0f);
    }
}
