/*
 * Shows a full-screen splash dialog built from a bundled drawable, an image file or a looping
 * video in the app's external files directory, with optional patch hint, progress and repair text
 * laid over it. All state is static, so only one splash exists at a time. showSplash picks and
 * decodes the source, records it and its size, then calls init, which builds the dialog through
 * Builder.create and shows it. removeSplash dismisses it and drops the view references.
 * onConfigurationChanged rebuilds it from the recorded source when the screen size no longer
 * matches, then puts back the last hint and repair text.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class SplashDialog extends Dialog {

    /**
     * These two record which source the current splash came from, so onConfigurationChanged can
     * call showSplash again. A resource splash sets the id and a null file name, and a file splash
     * sets the id to 0 and keeps the file name.
     */
    private static int mSplashRes = 0;
    private static String mPatchSplashRes = null;

    /**
     * Assigned by init after the dialog is built and cleared by removeSplash. Null means no splash
     * is up, and onConfigurationChanged and postVideoRunnable then do nothing.
     */
    private static SplashDialog instance;
    /**
     * Holds the size of the scaled bitmap, or the raw frame size of the video as read from its
     * metadata. onConfigurationChanged compares it with the real screen size to decide whether to
     * rebuild.
     */
    private static int mImageHeight;
    private static int mImageWidth;
    private static boolean mIsLogo;
    private static boolean mIsVideo;
    /**
     * These views are assigned only by the non-logo layout path of create. They stay null for a
     * logo splash, so the patcher text setters do nothing then.
     */
    private static ImageView mImageView;
    private static VideoView mVideoView;
    private static TextView mPatchprogress;
    private static TextView mPatchtip;
    private static TextView mPatchrepair;
    /**
     * The last texts accepted by showPatcherHint and showPatcherRepair. removeSplash leaves them
     * in place, so a rebuilt splash can show them again.
     */
    private static String mHint;
    private static String mProgress;
    private static String mRepairTip;

    public SplashDialog(Context context) {
        super(context);
    }
    
    public SplashDialog(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * Leaving this empty means the back key cannot dismiss the splash. Only removeSplash closes
     * it.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Gathers either a bitmap or a video path with its metadata, then create turns them into a
     * configured dialog. In the non-logo layout a non-empty video path wins over the image.
     */
    public static class Builder {
        private String videoPath;
        private Bitmap image;
        private FileTypeStruct videoInfo;
        private Context context;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        public void setVideoPath(String videoPath ,FileTypeStruct info) {
            this.videoPath = videoPath;
            this.videoInfo = info;
        }
        
        /**
         * isFullscreen picks an opaque or a translucent full-screen theme, and init always passes
         * false. isLogo picks the simple image layout instead of the one with a video view and
         * patch text views. The dialog is returned unshown.
         */
        public SplashDialog create(boolean isFullscreen, boolean isLogo) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;

            int height = 0;
            int curApiVersion = Build.VERSION.SDK_INT;

            SplashDialog dialog = null;
            if (isFullscreen) {
                dialog = new SplashDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            } else {
                dialog = new SplashDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }

            final Window window = dialog.getWindow();

            int uiflags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;    //隐藏状态栏

            // Sticky immersive mode is only applied from API 19 up. On older devices the bars stay
            // hidden only through the flags above.
            if (curApiVersion >= 19) {
                uiflags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;    //粘性式顶部显示
            }

            window.getDecorView().setSystemUiVisibility(uiflags);

            // From API 28 the window may draw into the display cutout along the short edges, so
            // the splash is not letterboxed around a notch.
            if (curApiVersion >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }


            // The logo layout only shows the image. None of the static view fields are set on this
            // path.
            if (isLogo) {
                layout = inflater.inflate(R.layout.splashlogo, null);
                dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView img = (ImageView) layout.findViewById(R.id.img_splash);
                img.setImageBitmap(getImage());
            } else {
                layout = inflater.inflate(R.layout.splashdialog, null);
                dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

                ImageView img = (ImageView) layout.findViewById(R.id.img_splash);
                VideoView videoView = (VideoView) layout.findViewById(R.id.video_splash);
                mImageView = img;
                mVideoView = videoView;
                // A null or empty path falls back to the image, and the text offsets are then
                // measured from the bitmap height.
                if (videoPath == null || videoPath.isEmpty()) {
                    img.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                    img.setImageBitmap(getImage());
                    height = image.getHeight();
                } else {
                    img.setVisibility(View.INVISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(videoPath);
                    // Looping is set once the player is prepared, so the video repeats for as long
                    // as the splash stays up.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setLooping(true);
                        }
                    });
                    // This is deferred with post so that it runs on a later pass of the UI thread.
                    // By then init has stored instance and the video view has a laid-out height,
                    // which replaces the metadata height used below.
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            postVideoRunnable();
                        }
                    });
                    videoView.requestFocus();
                    videoView.start();
                    // This is the raw frame height from the metadata and may differ from the
                    // height shown on screen. postVideoRunnable corrects the offsets afterwards.
                    height = videoInfo.height;
                }

                TextView tip = (TextView) layout.findViewById(R.id.patchtip);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The hint sits 65% of the way down and the progress 70%. For a height of 1000 the
                // top margins are 650 and 700.
                params.setMargins(0, (int)(height * 0.65), 0, 0);
                params.alignWithParent = true;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tip.setLayoutParams(params);
                mPatchtip = tip;

                TextView progress = (TextView) layout.findViewById(R.id.patchprogress);
                RelativeLayout.LayoutParams paramstwo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramstwo.setMargins(0, (int)(height * 0.7), 0, 0);
                paramstwo.alignWithParent = true;
                paramstwo.addRule(RelativeLayout.CENTER_HORIZONTAL);
                progress.setLayoutParams(paramstwo);
                mPatchprogress = progress;

                TextView rep = (TextView) layout.findViewById(R.id.patchrepair);
                mPatchrepair = rep;
            }

            return dialog;
        }

        /**
         * Re-places the tip at 65% and the progress at 70% of the video view's actual height. With
         * a view height of 1080 this gives margins of 702 and 756.
         */
        public void postVideoRunnable() {
            if (instance == null) {
                return;
            }

            if (mPatchtip != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) (mVideoView.getHeight() * 0.65), 0, 0);
                params.alignWithParent = true;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mPatchtip.setLayoutParams(params);
            }


            if (mPatchprogress != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) (mVideoView.getHeight() * 0.7), 0, 0);
                params.alignWithParent = true;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mPatchprogress.setLayoutParams(params);
            }
        }
    }

    /**
     * Called from outside when the device configuration changes. It rebuilds the splash only when
     * one is showing and the real screen size differs from the recorded one in either dimension.
     * It then replays the saved patcher texts, because the rebuilt dialog has new, empty text
     * views.
     */
    public static void onConfigurationChanged(final Activity activity) {

        if (SplashDialog.instance == null) {
            return;
        }

        final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        final Point screenSize = new Point();
        defaultDisplay.getRealSize(screenSize);

        final int width = screenSize.x;
        final int height = screenSize.y;

        if (width != mImageWidth || height != mImageHeight) {
            removeSplash();
            SplashDialog.showSplash(activity, SplashDialog.mSplashRes, SplashDialog.mPatchSplashRes, SplashDialog.mIsLogo);

            // The hint is replayed only when both hint and progress were recorded, matching how
            // showPatcherHint stores them together.
            if (SplashDialog.mProgress != null && SplashDialog.mHint != null) {
                SplashDialog.showPatcherHint(SplashDialog.mHint, SplashDialog.mProgress);
            }

            if (SplashDialog.mRepairTip != null) {
                SplashDialog.showPatcherRepair(SplashDialog.mRepairTip);
            }
        }
    }

    /**
     * Scales the bitmap uniformly so that it covers the whole real screen, cropping rather than
     * letterboxing. If anything throws, including a null bitmap, the input is returned unchanged,
     * so a null input gives null back.
     */
    private static Bitmap _scaleSplashBmp(Activity activity, Bitmap bitmap) {

        Bitmap scaledBitmap = bitmap;

        try {
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();


            final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            final Point screenSize = new Point();
            defaultDisplay.getRealSize(screenSize);

            final int screenWidth = screenSize.x;
            final int screenHeight = screenSize.y;

            /* 保证渲染的图像完全覆盖住屏幕 */
            float scale = Math.max((screenHeight * 1f) / bitmapHeight, (screenWidth * 1f) / bitmapWidth);

            // For a 1280x720 bitmap on a 2400x1080 screen, scale is max(1.5, 1.875) = 1.875, so
            // the target is 2400x1350.
            final int targetWidth = (int) (bitmapWidth * scale);
            final int targetHeight = (int) (bitmapHeight * scale);

            scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        } catch (Exception e) {
            //do noting.
        }

        return scaledBitmap;
    }

    /**
     * A resource id of 0 selects the engine's default splash drawable. If decoding yields null,
     * _scaleSplashBmp returns null and nothing is shown or recorded.
     */
    public static void showSplash(Activity activity, int res, boolean isLogo){
        if (res == 0){
            res = R.drawable.engine_splash;
        }
        Bitmap unscaleBm = BitmapFactory.decodeResource(activity.getResources(), res);
        Bitmap bmp = _scaleSplashBmp(activity,unscaleBm);
        if (null == bmp) return;
        mImageWidth = bmp.getWidth();
        mImageHeight = bmp.getHeight();
        mSplashRes = res;
        mPatchSplashRes = null;
        mIsLogo = isLogo;
        mIsVideo = false;
        init(activity, bmp, isLogo);
    }
    public static void showSplash(Activity activity, int res, String fileName, boolean isLogo) {
        // Logo splashes always use the resource image, even when a file name is given; so does
        // any splash while external storage is unavailable (getExternalFilesDir answers null).
        if (isLogo || fileName == null || fileName.isEmpty() || activity.getExternalFilesDir(null) == null) {
            showSplash(activity, res, isLogo);
        } else {
            // The file name is resolved relative to the app's external files directory, and a
            // missing file falls back to the resource splash.
            String filePath = activity.getExternalFilesDir(null).getAbsoluteFile() + "/" + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                FileTypeStruct videoInfo = _fetchFileTypeStruct(activity, filePath);
                // Videos keep their metadata size and are not scaled. Anything the retriever does
                // not report as video is tried as an image.
                if (videoInfo.isVideo) {
                    mImageHeight = videoInfo.height;
                    mImageWidth = videoInfo.width;
                    mSplashRes = 0;
                    mPatchSplashRes = fileName;
                    mIsLogo = isLogo;
                    mIsVideo = true;
                    init(activity, filePath, videoInfo);
                } else {
                    Bitmap unscaleBm = BitmapFactory.decodeFile(filePath);
                    // A file that cannot be decoded as a bitmap also falls back to the resource
                    // splash.
                    if (unscaleBm == null) {
                        showSplash(activity, res, isLogo);
                        return;
                    }

                    Bitmap bmp = _scaleSplashBmp(activity, unscaleBm);

                    if (null == bmp) {
                        return;
                    }

                    mImageHeight = bmp.getHeight();
                    mImageWidth = bmp.getWidth();
                    mSplashRes = 0;
                    mPatchSplashRes = fileName;
                    mIsLogo = isLogo;
                    mIsVideo = false;
                    init(activity, bmp, isLogo);
                }
            } else {
                showSplash(activity, res, isLogo);
            }
        }
    }

    /**
     * Returns a struct with isVideo false and zero sizes when the data source cannot be opened or
     * has no video track. Width and height are read only when the has-video key is "yes".
     */
    private static FileTypeStruct _fetchFileTypeStruct(Activity activity, String filePath) {
        FileTypeStruct info = new FileTypeStruct();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(activity.getApplicationContext(), Uri.parse(filePath));
        } catch (Exception e) {
            e.printStackTrace();
            return info;
        }

        boolean isVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        if (isVideo) {
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.init(isVideo, width, height);
        }
        return info;
    }

    /**
     * Builds a translucent, non-fullscreen-theme dialog for the bitmap, keeps the screen on while
     * it shows, and stores it in instance before show.
     */
    public static void init(Activity activity, Bitmap bitmap, boolean isLogo){
        Builder dialogBuilder = new Builder(activity);
        dialogBuilder.setImage(bitmap);

        SplashDialog.instance = dialogBuilder.create(false, isLogo);
        SplashDialog.instance.setCanceledOnTouchOutside(false);
        final Window window = SplashDialog.instance.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SplashDialog.instance.show();
    }

    /**
     * Same as the bitmap variant, but always uses the non-logo layout because only that layout has
     * a video view.
     */
    public static void init(Activity activity, String filePath, FileTypeStruct videoInfo) {
        Builder dialogBuilder = new Builder(activity);
        dialogBuilder.setVideoPath(filePath, videoInfo);

        SplashDialog.instance = dialogBuilder.create(false, false);
        SplashDialog.instance.setCanceledOnTouchOutside(false);
        final Window window = SplashDialog.instance.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SplashDialog.instance.show();
    }

    /**
     * Does nothing when no splash is showing. The saved hint, progress and repair texts survive so
     * a later rebuild can replay them.
     */
    public static void removeSplash() {
        if(SplashDialog.instance != null) {
            SplashDialog.instance.dismiss();
            SplashDialog.instance = null;
            mImageView = null;
            mVideoView = null;
            mPatchprogress = null;
            mPatchtip = null;
            mPatchrepair = null;
        }
    }

    /**
     * Text is applied and remembered only while both text views exist. Calls made with no non-logo
     * splash showing are dropped and not stored.
     */
    public static void showPatcherHint(String hint, String progress) {
        if (mPatchprogress != null && mPatchtip != null) {
            mPatchprogress.setText(progress);
            mPatchtip.setText(hint);
            mHint = hint;
            mProgress = progress;
        }
    }

    /**
     * Like showPatcherHint, the text is only remembered when the repair view exists.
     */
    public static void showPatcherRepair(String repairText) {
        if (mPatchrepair != null) {
            mPatchrepair.setText(repairText);
            mRepairTip = repairText;
        }
    }

    /**
     * Default values mean "not a video, size unknown". Note that init takes width before height.
     */
    public static class FileTypeStruct {
        public boolean isVideo = false;
        public int height = 0;
        public int width = 0;
        public void init(boolean isVideo, int width, int height) {
            this.isVideo = isVideo;
            this.height = height;
            this.width = width;
        }
    }
}
