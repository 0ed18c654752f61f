/*
 * Lets native code obtain a photo from the camera or the gallery, optionally cropped, saved as a
 * JPEG file whose path and size go back through OnGetPhotoPathCallback. The constructor sets the
 * static instance and initPath prepares the folders; both must run before selectPhoto. selectPhoto
 * offers a dialog of camera, library or cancel. onActivityResult then takes the result, either
 * writing the image straight away or starting a crop activity and writing the crop once it
 * returns. Fields such as m_no, m_asSquare and m_withoutClip are set in selectPhoto and read later
 * in onActivityResult.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {
    /**
     * Set by the constructor; the static initPath and getInstance read it, so a Photo must be
     * built first.
     */
    static public Photo instance;
    /**
     * Directory under the root passed to initPath where each finished photo-N.jpg is written.
     */
    private String m_pick_root = null;
    private File m_captureFile = null;
    private File m_cropFile = null;
    /**
     * Becomes true in initPath and false again if a needed directory can't be created; when false,
     * selectPhoto answers at once with the empty callback.
     */
    private boolean m_enable = false;
    /**
     * m_asSquare and m_withoutClip are set from selectPhoto's argument and decide, once a result
     * arrives, whether to crop square, crop to the source's own aspect, or skip cropping.
     */
    private boolean m_asSquare = true;
    private boolean m_withoutClip = false;
    /**
     * Upper bounds for the cropped image's width and height; setMaxClipSize changes them, and they
     * also drive the JPEG quality formula.
     */
    private int m_maxWidth = 2048;
    private int m_maxHeight = 2048;

    private static Activity m_activity = null;
    /**
     * Request code for the camera intent; onActivityResult tells it apart from the Crop library's
     * pick and crop codes by this value.
     */
    private int REQUEST_CAPTURE = 0x1000;
    /**
     * Raised on each selectPhoto call so that each selection writes a differently numbered
     * photo-N.jpg.
     */
    private int m_no = 1;

    // JNI Native Methods
    public static native void NativeRegisterClass();

    /**
     * Called with the saved file's absolute path and pixel size on success, and with an empty path
     * and zero size when the user cancels or a step fails.
     */
    public static native void OnGetPhotoPathCallback(String path,int width, int height);
    
    /**
     * Returns the last Photo built, which is null if no constructor has run yet; the null case is
     * only logged.
     */
    public static Photo getInstance() {
        Log.d("Messiah Photo", "getInstance");
        if (instance == null) {
            Log.d("Messiah Photo", "instance is null");
        }
        return instance;
    }
    
    /**
     * Stores the activity in a static field shared by initPath, and on Android 7.0 or later with a
     * target of 7.0 or later replaces the VM policy so file Uris can be passed to camera and crop
     * activities.
     */
    public Photo(Activity activity){
        m_activity = activity;
        instance = this;
        Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
            if (m_activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) { // 24
                detectFileUriExposure();
            }
        }
    }
    
    public void detectFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy is built and installed before any detection is set on the builder, so the
        // installed policy is the builder's default.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }
    
    public void initialize() {
        NativeRegisterClass();
    }
    
    /**
     * Needs the constructor to have run, since it writes through instance and reads the static
     * activity. Each directory it relies on must exist or be created; if one can't be, photo
     * picking stays disabled.
     */
    public static void initPath(String rootPath) 
    {
        instance.m_enable = true;
        instance.m_pick_root = rootPath + "/LocalData/capture_img";
        Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));
        
        // From Android 11 on, the capture file goes to the shared Pictures directory
        File pictures_path = null;
        // Below Android 11 the camera writes into the app's own capture_img folder; from 11 on,
        // the capture file sits in the public Pictures directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // 30
            pictures_path = new File(instance.m_pick_root);
        } else {
            pictures_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        
        if (!pictures_path.exists()) {
            pictures_path.mkdirs();
            if (!pictures_path.exists()) {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", pictures_path.getPath()));
            }
        }
        
        // The cache directory holds the crop output file, so it too must exist for picking to be
        // enabled.
        if (!m_activity.getCacheDir().exists()) {
            m_activity.getCacheDir().mkdirs();
            if (!m_activity.getCacheDir().exists()) {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", m_activity.getCacheDir().getPath()));
            }
        }

        // The two work files are only set when both directories are present; selectPhoto relies on
        // m_enable to avoid using them while null.
        if (instance.m_enable) {
                instance.m_captureFile = new File(pictures_path, "messiah_capture.jpg");
                instance.m_cropFile = new File(m_activity.getCacheDir(),  "cropped");
                Log.d("Messiah Photo", String.format("Photo capture file: %s", instance.m_captureFile.getPath()));
        }
    }

    /**
     * A zero or negative value in either argument leaves both limits unchanged, so the pair is
     * always updated together.
     */
    public void setMaxClipSize( int width, int height)
    {
        if ( width > 0 && height > 0)
        {
            m_maxWidth = width;
            m_maxHeight = height;
        }
    }
    
    /**
     * An argument of 1 asks for a square crop, -1 for no crop, and any other value for a crop
     * keeping the source's aspect ratio.
     */
    public void selectPhoto( int is_size) {
        Log.d("Messiah Photo",String.format("Photo selectPhoto"));
        if ( !m_enable )
        {
            OnGetPhotoPathCallback("", 0, 0);
            return;
        }
        // Incremented before anything else so the output name for this selection differs from the
        // last.
        m_no++;
        m_asSquare = is_size == 1;
        m_withoutClip = is_size == -1;
        // The dialog can't be dismissed without a button, so each path ends in one of camera,
        // library or the empty callback.
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle)
            .setTitle(R.string.messiah_pick_image)
            .setIcon(R.drawable.ic_launcher)
            .setCancelable(false)
            .setPositiveButton(R.string.messiah_pick_from_camera,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The camera app is told to write the full-size image into m_captureFile,
                    // which onActivityResult later reads back.
                    Uri capture = Uri.fromFile(m_captureFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // If no camera app resolves the intent, nothing is launched and native code
                    // gets the empty callback.
                    if (intent.resolveActivity(m_activity.getPackageManager()) != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, capture);
                        Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE));
                        m_activity.startActivityForResult(intent, REQUEST_CAPTURE);
                    } else {
                        OnGetPhotoPathCallback("", 0, 0);
                    }
                }
            })
            .setNeutralButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("Messiah Photo",String.format("Photo messiah_pick_from_library"));
                    // The Crop library launches an image picker whose result comes back under
                    // Crop.REQUEST_PICK.
                    Crop.pickImage(m_activity);
                }
            })
            .setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    OnGetPhotoPathCallback("", 0, 0);
                }
            });

        // Leftover crop and capture files from an earlier pick are removed before the dialog
        // opens, so a file found later in onActivityResult belongs to this selection.
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_cropFile.exists()) {
                    m_cropFile.delete();
                }                    
                if (m_captureFile.exists()) {
                    m_captureFile.delete();
                }
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    
    /**
     * Finds the power-of-two sample size that brings both sides within the requested box. For a
     * 4000×3000 image and a 2048×2048 box, a size of 1 leaves 4000 too wide, so it doubles to 2,
     * giving 2000×1500, which fits.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        
        // A zero or negative bound means no limit, so the image is decoded at full size.
        if ( reqWidth <= 0 || reqHeight <= 0)
        {
            return 1;
        }
        
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Calculate the smallest inSampleSize value that is a power of 2 and
        // keeps both
        // height and width no larger than the requested height and width.
        while (height / inSampleSize > reqHeight || width / inSampleSize > reqWidth) {
            // Doubling stops once either side would drop to 1 pixel, which ends the loop even for
            // a very thin image.
            if ( height / inSampleSize > 1 && width / inSampleSize > 1)
            {
                inSampleSize *= 2;
            }
            else
            {
                break;
            }
        }

        Log.d("Messiah Photo",String.format("inSampleSize: %d", inSampleSize));
        
        return inSampleSize;
    }
    
    /**
     * Reads only the image's dimensions, without decoding its pixels, and sets the crop's aspect
     * ratio to them so the crop keeps the source's proportions.
     */
    public static Crop cropWithAspect(Context context, Uri src, Crop crop) throws IOException
    {
        // Read the image bounds only
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream inputStream = context.getContentResolver().openInputStream(src);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        return crop.withAspect(options.outWidth, options.outHeight);
    }

    /**
     * Decodes in two passes over freshly opened streams: the first reads only the bounds to pick a
     * sample size, the second decodes the pixels at that size. It returns null if the data can't
     * be decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri src, int clipWidth, int clipHeight) throws IOException {
        // Calculate inSampleSize
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream inputStream = context.getContentResolver().openInputStream(src);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        options.inSampleSize = calculateInSampleSize(options, clipWidth, clipHeight);

        // Must be cleared, or the second decode would again return no bitmap and only fill in the
        // bounds.
        options.inJustDecodeBounds = false;

        inputStream = context.getContentResolver().openInputStream(src);
        Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, options);

        inputStream.close();
        return bmp;
    }

    /**
     * Returns true when the request code is one this class handles, whether or not the result was
     * used, and false for any other code so the caller can route it elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {

        Log.d("Messiah Photo",String.format("Photo onActivityResult %d %d",requestCode, resultCode));
        // Pixel count at which the quality formula below gives full quality; smaller images are
        // also saved at 100.
        int MAX_PROCESS_SIZE = 65536;
        int quality = 100;
        // Camera result: with no clipping the captured image is saved directly, otherwise it is
        // passed to the crop activity.
        if (requestCode == REQUEST_CAPTURE) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE %d", resultCode));
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Only goes on when the camera actually wrote the capture file.
                    if ( m_captureFile.exists() && m_cropFile != null) {
                        if ( m_withoutClip)
                        {
                            Uri img_uri = Uri.fromFile(m_captureFile);
                            // Without clipping, the image is only reduced by powers of two until
                            // both sides fit within 4096.
                            Bitmap bt = decodeSampledBitmapFromUri(m_activity, img_uri, 0x1000, 0x1000);

                            if ( bt == null)
                            {
                                return true;
                            }

                            {
                                // The output name uses the counter set in selectPhoto, e.g. the
                                // second selection writes photo-2.jpg inside m_pick_root.
                                String photo_file = String.format("photo-%d.jpg", m_no);
                                File file = new File(m_pick_root, photo_file);

                                // An existing file of that name is removed; otherwise its folder
                                // is created if missing, so the FileOutputStream below can open
                                // it.
                                if (file.exists()) {
                                    file.delete();
                                } else {
                                    File file_dir = file.getParentFile();
                                    if ( !file_dir.exists())
                                    {
                                        file_dir.mkdirs();
                                    }
                                }

                                String path = file.getAbsolutePath();
                                int width = bt.getWidth();
                                int height = bt.getHeight();
                                int size;

                                // The size in bytes is only logged; before API 12 it is worked out
                                // as row bytes times height.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) { // 12
                                    size = bt.getRowBytes() * bt.getHeight();
                                } else {
                                    size = bt.getByteCount();
                                }
                                Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, size));

                                // Asks for the same width and height, so the pixels keep their
                                // size; the next check covers the case where the same object comes
                                // back.
                                Bitmap scaleBmp = Bitmap.createScaledBitmap(bt, width, height, true);
                                // Recycling bt when it is the same object as scaleBmp would free
                                // the bitmap still to be compressed.
                                if ( bt != null && !bt.equals(scaleBmp) && !bt.isRecycled())
                                {
                                    bt.recycle();
                                }
                                
                                FileOutputStream fo = new FileOutputStream(file);
                                scaleBmp.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                                if ( scaleBmp != null && !scaleBmp.isRecycled())
                                {
                                    scaleBmp.recycle();
                                }

                                Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, quality, fo.getChannel().size()));
                                fo.close();
                                OnGetPhotoPathCallback(path, width, height);

                                // The camera's own file is removed once its copy is saved.
                                if ( m_captureFile.exists())
                                {
                                    m_captureFile.delete();
                                }                    
                            }
                        }
                        else
                        {
                            // Crops the captured file into m_cropFile; the result returns under
                            // Crop.REQUEST_CROP.
                            Uri img_uri = Uri.fromFile(m_captureFile);
                            Uri out_uri = Uri.fromFile(m_cropFile);
                            if (img_uri != null && out_uri != null) 
                            {
                                Crop cropWrapper = new Crop(img_uri).output(out_uri);
                                if (cropWrapper != null)
                                {
                                    if (m_asSquare)
                                    {
                                        cropWrapper = cropWrapper.asSquare();
                                    }
                                    else
                                    {
                                        cropWrapper = cropWithAspect(m_activity, img_uri, cropWrapper);
                                    }
                                }
                                if (cropWrapper != null)
                                {
                                    cropWrapper.start(m_activity);
                                }
                            }
                        }
                    } 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                OnGetPhotoPathCallback("", 0, 0);
            }
        } else if(requestCode == Crop.REQUEST_PICK) {
            try {
                // Gallery result: like the camera branch, but the source is the Uri the picker
                // returned instead of m_captureFile.
                if(resultCode == Activity.RESULT_OK && m_cropFile != null && result != null) {
                    if ( m_withoutClip)
                    {
                        Uri img_uri = result.getData();
                        Bitmap bt = decodeSampledBitmapFromUri(m_activity, img_uri, 0x1000, 0x1000);

                        if ( bt == null)
                        {
                            return true;
                        }

                        {
                            String photo_file = String.format("photo-%d.jpg", m_no);
                            File file = new File(m_pick_root, photo_file);

                            if (file.exists()) {
                                file.delete();
                            } else {
                                File file_dir = file.getParentFile();
                                if ( !file_dir.exists())
                                {
                                    file_dir.mkdirs();
                                }
                            }

                            String path = file.getAbsolutePath();
                            int width = bt.getWidth();
                            int height = bt.getHeight();
                            int size;

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) { // 12
                                size = bt.getRowBytes() * bt.getHeight();
                            } else {
                                size = bt.getByteCount();
                            }
                            Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, size));

                            Bitmap scaleBmp = Bitmap.createScaledBitmap(bt, width, height, true);
                            if ( bt != null && !bt.equals(scaleBmp) && !bt.isRecycled())
                            {
                                bt.recycle();
                            }

                            FileOutputStream fo = new FileOutputStream(file);
                            scaleBmp.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                            if ( scaleBmp != null && !scaleBmp.isRecycled())
                            {
                                scaleBmp.recycle();
                            }

                            Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, quality, fo.getChannel().size()));
                            fo.close();
                            OnGetPhotoPathCallback(path, width, height);
                        }
                    }
                    else
                    {
                        Uri img_uri = result.getData();
                        Uri out_uri = Uri.fromFile(m_cropFile);
                        if (img_uri != null && out_uri != null) 
                        {
                            Crop cropWrapper = new Crop(img_uri).output(out_uri);
                            if (cropWrapper != null)
                            {
                                if (m_asSquare)
                                {
                                    cropWrapper = cropWrapper.asSquare();
                                }
                                else
                                {
                                    cropWrapper = cropWithAspect(m_activity, img_uri, cropWrapper);
                                }
                            }
                            if (cropWrapper != null)
                            {
                                cropWrapper.start(m_activity);
                            }
                        }
                    }
                } else {
                    // A cancelled pick, or a missing result or crop file, gives native code the
                    // empty callback.
                    OnGetPhotoPathCallback("", 0, 0);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        else if(requestCode == Crop.REQUEST_CROP)
        {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CROP %d", resultCode));
            
            if(resultCode == Activity.RESULT_OK)
            {
                try{
                    // Crop result: the cropped image is read back from the output Uri and decoded
                    // within the maximum clip size.
                    Uri path = Crop.getOutput(result);
                    Bitmap bt = decodeSampledBitmapFromUri(m_activity, path, m_maxWidth, m_maxHeight);

                    if ( bt == null)
                    {
                        return true;
                    }

                    {
                        String photo_file = String.format("photo-%d.jpg", m_no);
                        File file = new File(m_pick_root, photo_file);

                        if (file.exists()) {
                            file.delete();
                        } else {
                            File file_dir = file.getParentFile();
                            if ( !file_dir.exists())
                            {
                                file_dir.mkdirs();
                            }
                        }

                        String s_path = file.getAbsolutePath();
                        int width = bt.getWidth();
                        int height = bt.getHeight();
                        int size;

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) { // 12
                            size = bt.getRowBytes() * bt.getHeight();
                        } else {
                            size = bt.getByteCount();
                        }
                        Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, size));

                        // Each side is capped on its own at the maximum.
                        width = width > m_maxWidth ? m_maxWidth : width;
                        height = height > m_maxHeight ? m_maxHeight : height;

                        // For maximums above 256 on both sides, quality falls with pixel count.
                        // With 2048×2048 maximums and a 1024×1024 image, ratio = 1 − 0.3 ×
                        // (1048576 − 65536) / (4194304 − 65536) ≈ 0.929, giving quality 92.
                        if (m_maxWidth > 0x100 && m_maxHeight > 0x100)
                        {
                            double pixels = (width * height);
                            double max_pixels = (m_maxWidth * m_maxHeight);
                            // Quality falls linearly from 100% at MAX_PROCESS_SIZE pixels
                            // to 70% at max_pixels, clamped to [0.7, 1.0]
                            double ratio = 1.0 + (0.3 / (max_pixels - MAX_PROCESS_SIZE)) * (MAX_PROCESS_SIZE - pixels); 
                            ratio = Math.min(1.0, ratio);
                            ratio = Math.max(0.7, ratio);
                            quality = (int)(100.0 * ratio);
                        }
                        else
                        {
                            quality = 100;
                        }

                        // Scales to the capped width and height, so the JPEG matches the size
                        // reported to native code.
                        Bitmap scaleBmp = Bitmap.createScaledBitmap(bt, width, height, true);
                        if ( bt != null && !bt.equals(scaleBmp) && !bt.isRecycled())
                        {
                            bt.recycle();                            
                        }

                        FileOutputStream fo = new FileOutputStream(file);
                        scaleBmp.compress(Bitmap.CompressFormat.JPEG, quality, fo);
                        if ( scaleBmp != null && !scaleBmp.isRecycled())
                        {
                            scaleBmp.recycle();                            
                        }

                        Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", s_path, width, height, quality, fo.getChannel().size()));
                        fo.close();
                        OnGetPhotoPathCallback(s_path, width, height);

                        // Both work files are removed once the JPEG is written, so the next
                        // selection starts without them.
                        if ( m_captureFile.exists())
                        {
                            m_captureFile.delete();
                        }                    

                        if ( m_cropFile.exists())
                        {
                            m_cropFile.delete();
                        }                                          
                    }
                    
                    // An exception here skips this return and falls through to the final return
                    // true, so no callback follows a failed save.
                    return true;
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
            else if (resultCode == Crop.RESULT_ERROR) 
            {
                // A failed crop, like a cancelled one, gives native code the empty callback.
                Throwable cropError = Crop.getError(result);
                Log.d("Messiah Photo", String.format("Photo Crop Error: " + cropError.getMessage()));
                OnGetPhotoPathCallback("", 0, 0);
            }
            else
            {
                OnGetPhotoPathCallback("", 0, 0);
            }
        }
        else
        {
            // Any other request code belongs to another part of the activity.
            return false;
        }
        
        return true;
    }
};
