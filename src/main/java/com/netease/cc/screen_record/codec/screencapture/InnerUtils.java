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
     * Samples only four pixels: the corner, the centre and two random points. A bitmap that is dark
     * but not pure black at those points counts as non-black. A null or recycled bitmap never
     * counts as black.
     */
    public static boolean blackBmpCheck(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        final Random random = new Random();
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        return Color.BLACK == bmp.getPixel(0, 0)
                && Color.BLACK == bmp.getPixel(width / 2, height / 2)
                && Color.BLACK == bmp.getPixel(random.nextInt(width), random.nextInt(height))
                && Color.BLACK == bmp.getPixel(random.nextInt(width), random.nextInt(height));
    }

    public static boolean saveBmpToFile(Bitmap bmp, String path, Bitmap.CompressFormat fmt) {
        return saveBmpToFile(bmp, path, fmt, 1.0f);
    }

    /**
     * Saves the bitmap scaled by scale, replacing any file at path; the source bitmap is recycled.
     * False when there is no bitmap or path, or the file can't be written.
     */
    public static boolean saveBmpToFile(Bitmap bmp, String path, Bitmap.CompressFormat fmt, float scale) {
        if (bmp == null || path == null || path.isEmpty()) {
            return false;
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
                dstCover.delete();
            }
            try (FileOutputStream out = new FileOutputStream(dstCover)) {
                return scaled.compress(fmt, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
