/*
 * Wraps video editing operations for callers that pass paths and JSON parameters. Merging and
 * audio mixing are delegated to native functions in the loaded libraries, and cover extraction
 * uses MediaMetadataRetriever. Media probing goes through FFmpegCmd and JsonParseTool, and
 * per-file transcoding runs through the Transcoder library. JSON inputs are unpacked into plain
 * arguments, and results come back as booleans, integer codes or a JSONObject.
 * transcodeVideoByMediaCodec reports progress and outcome through the listener from setListener,
 * which must be set before the call, and it starts one transcode at a time, waiting for each to
 * end before the next.
 */
package com.netease.cc.videoedit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.cc.screen_record.codec.screencapture.InnerUtils;
import com.netease.cc.videoedit.ffmpeg.FFmpegCmd;
import com.netease.cc.videoedit.ffmpeg.FFmpegUtil;
import com.netease.cc.videoedit.ffmpeg.FileUtil;
import com.netease.cc.videoedit.ffmpeg.handler.FFmpegHandler;
import com.netease.cc.videoedit.ffmpeg.handler.JsonParseTool;
import com.netease.cc.videoedit.ffmpeg.handler.MediaBean;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.resize.PassThroughResizer;
import com.otaliastudios.transcoder.sink.DefaultDataSink;
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频编辑JNI实现
 */

public class TrimVideo {
    private static final String TAG = "TrimVideo";

    private TrimVideoListener mListener;
    /**
     * Handler bound to the main thread's Looper; it is also passed to the FFmpegHandler created
     * here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isJointing = false;
    /**
     * Retry budget for getCover, which resets it to 10 before its retries.
     */
    private int maxRetryCover = 10;
    private FFmpegHandler ffmpegHandler = new FFmpegHandler(mHandler);
    /**
     * Values for the mergeFlag argument, passed unchanged to the native merge.
     */
    public static final int MERGE_FLAG_NO_AUDIO = 1;
    public static final int MERGE_FLAG_NO_VIDEO = 2;

    /**
     * Receives the callbacks forwarded from each Transcoder run in transcodeVideoByMediaCodec,
     * with one series of calls per input file.
     */
    public interface TrimVideoListener {
        public void onTranscodeProgress(double progress);
        public void onTranscodeCompleted(int code);
        public void onTranscodeCanceled();
        public void onTranscodeFailed(Throwable e);
    }

    static{
        // If either library fails to load, the error is only printed. The class still loads, and a
        // later call to a native method fails with UnsatisfiedLinkError.
        try{
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("trimvideo");
        }catch(UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }
    public TrimVideo(){
    }

    /**
     * Returns true only when the native merge returns 0; fewer than two paths, a JSON error or any
     * other result gives false. Example: [a.mp4, b.mp4, c.mp4] becomes first_file a.mp4 with
     * file_list_array [b.mp4, c.mp4].
     */
    public boolean mergeVideoList(ArrayList<String> list,String savePath , int mergeFlag) {
        int fileNumber = list.size();
        if(fileNumber<2){
            return false;
        }
        else{
            JSONObject jsonObj = new JSONObject();
            try {
                String firstFile = list.get(0);
                jsonObj.put("first_file",firstFile);

                JSONArray array = new JSONArray();
                // Starts at 1 because index 0 is already stored as first_file.
                for(int i = 1;i<fileNumber;++i ){
                    String path = list.get(i);
                    array.put(path);
                }
                jsonObj.put("file_list_array",array);

                String jsonStr = jsonObj.toString();
                int returns = -1;
                if(jsonStr != ""){
                    Log.d(TAG, "==========" + jsonStr);
                    returns = merge(jsonStr,savePath , mergeFlag);
                }

                if(returns == 0){
                    return true;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    public String getSDCartPath(){
        //得到当前外部存储设备的目录
        File sdDir = Environment.getExternalStorageDirectory();
        // Absolute path of the primary external storage root.
        return sdDir.getAbsolutePath();
    }

    /**
     * Unpacks the JSON into the native mixaudio arguments. All eight keys are required, so a null
     * object or any missing or mistyped key returns 0 without calling native code.
     */
    public int mixAudio(JSONObject obj){
        if(obj != null){
            String videoPath;
            String audioPath;
            long startTime;
            long endTime;
            String outputFile;
            double videoVolume;
            double audioVolume;
            int looping;
            try {
                videoPath = obj.getString("video_path");
                audioPath = obj.getString("audio_path");
                outputFile = obj.getString("save_path");
                startTime = obj.getLong("start_time");
                endTime = obj.getLong("end_time");
                videoVolume = obj.getDouble("video_volume");
                audioVolume = obj.getDouble("audio_volume");
                looping = obj.getInt("loop");
                return mixaudio( videoPath,  audioPath,
                        outputFile,  videoVolume,audioVolume,
                        startTime,  endTime,  looping);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    /**
     * 检测是否是黑帧。
     */
    public boolean blackBmpCheck(Bitmap bmp) {
        return InnerUtils.blackBmpCheck(bmp);
    }

    /**
     * save bitmap to file in the given format after scaling it.
     */
    public boolean saveBmpToFile(Bitmap bmp, String path, Bitmap.CompressFormat fmt, float scale){
        return InnerUtils.saveBmpToFile(bmp, path, fmt, scale);
    }

    /**
     * Writes a cover image for video_path to image_path, as PNG when mode is 0 and JPEG otherwise,
     * scaled by scale. The first frame is used unless it is black; otherwise later frames are
     * tried, and if they are all black or missing, the black first frame is saved anyway. Returns
     * false for a null param, a JSON error or an unreadable first frame; otherwise it returns the
     * save result.
     */
    public boolean getCover(JSONObject param){

        if(param == null){ // load argement failed
            return false;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            // load argement & set datasource
            String videoPath = param.getString("video_path");
            String imagePath = param.getString("image_path");
            int mode = param.getInt("mode");
            float scale = (float)param.getDouble("scale");
            Log.i(TAG, "video_path is : " + videoPath);
            File dstVideo = new File(videoPath);
            String absoluteVideoPath = dstVideo.getAbsolutePath();
            retriever.setDataSource(absoluteVideoPath);

            String durationMeta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds, and integer division gives whole seconds,
            // e.g. 12345 ms becomes 12.
            int duration = Integer.parseInt(durationMeta) / 1000;
            Log.i(TAG, "video_path is : " + duration);

            // Time 0 in microseconds with the nearest sync frame, i.e. the opening key frame.
            Bitmap bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            final Bitmap.CompressFormat imageCompressFmt;

            if(mode==0) {
                imageCompressFmt = Bitmap.CompressFormat.PNG;
            } else {
                imageCompressFmt = Bitmap.CompressFormat.JPEG;
            }

            if(bmp != null && !blackBmpCheck(bmp)){
                return saveBmpToFile(bmp, imagePath, imageCompressFmt, scale);
            }

            if(bmp != null){
                // 首帧为黑帧时，先取关键帧、再取任意帧重试，重试次数由 maxRetryCover 限制
                Bitmap sub;
                // Retries share the maxRetryCover counter. The first loop tries sync frames while
                // the counter stays above 5. Starting from 10, that means 5 tries at duration*i/5
                // seconds, converted to microseconds. The second loop then tries exact frames
                // until the counter reaches 0. The counter is reset for each video.
                maxRetryCover = 10;
                for(int i = 1; maxRetryCover > 5; i++){
                    // Integer division happens before scaling. For 12 s, i = 1 to 5 gives 2, 4, 7,
                    // 9 and 12 s (12/5 is 2); for a 3 s video the first try lands at 0 again.
                    sub = retriever.getFrameAtTime(duration*i/5*1000L*1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if(sub != null && !blackBmpCheck(sub)) {
                        return saveBmpToFile(sub, imagePath, imageCompressFmt, scale);
                    }
                    maxRetryCover --;
                }
                // i restarts at 1, so the exact-frame pass revisits the same five times as the
                // sync pass.
                for (int i = 1; maxRetryCover > 0; i++) {
                    sub = retriever.getFrameAtTime(duration*i/5*1000L*1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    if(sub != null && !blackBmpCheck(sub)){
                        return saveBmpToFile(sub, imagePath, imageCompressFmt, scale);
                    }
                    maxRetryCover --;
                }
                Log.e("TrimVideo","get blackbmp as cover");
                // Reached when every retry found a black or missing frame.
                return saveBmpToFile(bmp, imagePath, imageCompressFmt, scale);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The retriever is released on every path, including the early returns inside the try.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Probes a file and returns its stream info as JSON, or null when the probe output cannot be
     * parsed into a MediaBean. Keys not set below keep their template value, so video_bitrate and
     * the time bases stay 0. Audio fields stay 0 or null strings when the file has no audio
     * stream.
     */
    public JSONObject probeMediaInfo(String videoPath){
        String defaultInfo;
        String strData = "{";
        strData += "\"video_path\" : \"null\",";
        strData += "\"video_codec_name\" : \"null\",";
        strData += "\"video_profile_name\" : \"null\",";
        strData += "\"video_profile\" : 0,";
        strData += "\"video_level\" : 0,";

        strData += "\"video_r_frame_rate\" : 0,";
        strData += "\"video_avg_frame_rate\" : 0,";
        strData += "\"video_codec_time_base\" : 0,";
        strData += "\"video_time_base\" : 0,";
        strData += "\"video_bitrate\" : 0,";
        strData += "\"video_width\" : 0,";
        strData += "\"video_height\" : 0,";

        strData += "\"audio_codec_name\" : \"null\",";
        strData += "\"audio_sample_rate\" : 0,";
        strData += "\"audio_time_base\" : 0,";
        strData += "\"audio_channels\" : 0,";
        strData += "\"audio_channel_layout\" : \"null\",";
        strData += "\"flag\" : 0 }";

        defaultInfo = strData;
        String ret = FFmpegCmd.executeProbeSynchronize(FFmpegUtil.probeFormat(videoPath));

        Log.i(TAG,"probe result " + ret);
        MediaBean mediaBean = JsonParseTool.parseMediaFormat(ret);
        if (mediaBean == null) {
            return null;
        }

        JSONObject param = null;
        try {
            param = new JSONObject(defaultInfo);
            if (mediaBean.getVideoBean() != null) {
                param.put("video_path", videoPath);
                param.put("video_codec_name", mediaBean.getVideoBean().getVideoCodec());
                // video_profile is stored as the profile string, and the name lookup below
                // switches on the same value.
                param.put("video_profile", mediaBean.getVideoBean().getProfile());
                String profileStr = mediaBean.getVideoBean().getProfile();
                // The numeric H.264 profile ids are mapped to names (100 is High). Any id not
                // matched falls back to baseline.
                switch(profileStr) {
                    case "66":
                        param.put("video_profile_name", "baseline");
                        break;
                    case "100":
                        param.put("video_profile_name", "high");
                        break;
                    case "77":
                        param.put("video_profile_name", "main");
                        break;
                    case "578":
                        param.put("video_profile_name", "baseline");
                        break;
                    default:
                        param.put("video_profile_name", "baseline");
                        break;
                }

                param.put("video_level", mediaBean.getVideoBean().getLevel());
                param.put("video_r_frame_rate", mediaBean.getVideoBean().getFrameRate());
                param.put("video_avg_frame_rate", mediaBean.getVideoBean().getAvgFrameRate());
                param.put("video_width", mediaBean.getVideoBean().getWidth());
                param.put("video_height", mediaBean.getVideoBean().getHeight());
                // The template already holds 0 for flag, so this path keeps it at 0.
                param.put("flag", 0);

            }
            if (mediaBean.getAudioBean() != null) {
                param.put("audio_codec_name", mediaBean.getAudioBean().getAudioCodec());
                param.put("audio_sample_rate", mediaBean.getAudioBean().getSampleRate());
                param.put("audio_channels", mediaBean.getAudioBean().getChannels());
                param.put("audio_channel_layout", mediaBean.getAudioBean().getChannelLayout());
            }

        } catch (JSONException e) {
            // On a JSON error, the partly filled object is returned, or null if the template
            // itself failed to parse.
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Transcodes in_files[i] into out_files[i] one after another, with the audio channels and
     * sample rate taken from ref_file. Returns -100 for a missing param, sub-object or file array,
     * and -101 when the arrays differ in length. Returns -102 at the first missing input, after
     * earlier files have ended. Otherwise it returns 0 once the last transcode has been started,
     * which may still be running.
     */
    public int transcodeVideoByMediaCodec(JSONObject param){
        if (param == null) {
            Log.e(TAG, "fail to transcode video by ref video. json object is null.");
            return -100;
        }
        final JSONObject transcodeParam = param.optJSONObject("transcode_by_reference_video");
        if (transcodeParam == null) {
            Log.e(TAG, "transcode_by_reference_video json object is null.");
            return -100;
        }

        final JSONArray dstFiles = transcodeParam.optJSONArray("out_files");
        final JSONArray srcFiles = transcodeParam.optJSONArray("in_files");
        // Defaults to an empty string, so refFile is never null and the probe is always attempted.
        final String refFile     = transcodeParam.optString("ref_file", "");
        if (dstFiles == null || srcFiles == null) {
            Log.e(TAG, "none transcode files specified. in[" + srcFiles + "] out[" + dstFiles + "]");
            return -100;
        }

        if (dstFiles.length() != srcFiles.length()) {
            Log.e(TAG, "transcode different amount of in files and out files.");
            return -101;
        }

        // Fallbacks used only when probing the reference returns null; a successful probe replaces
        // all three with whatever values it holds.
        int sampleRate   = 44100;
        int channels     = 1;
        int frameRate    = 30;
        int logLevel     = transcodeParam.optInt("log_level");

        JSONObject refMediaInfo = null;
        if (refFile != null) {
            refMediaInfo = probeMediaInfo(refFile);
        }

        if (refMediaInfo != null) {
            sampleRate = refMediaInfo.optInt("audio_sample_rate");
            frameRate  = refMediaInfo.optInt("video_avg_frame_rate");
            channels   = refMediaInfo.optInt("audio_channels");
        } else {
            Log.e(TAG, "Failed to probe reference video. set default sample rate[" + sampleRate + "] and channels[" + channels + "].");
        }

        // Lock object for the wait below. The counter lives in a one-element array because the
        // anonymous listener can only capture effectively final locals.
        final Object transcoded = new Object();
        final int[] ended = {0}; // transcodes that have ended, guarded by transcoded
        for (int i=0; i<srcFiles.length(); ++i) {
            String vsrc = srcFiles.optString(i);
            String vdst = dstFiles.optString(i);

            if (!FileUtil.checkFileExist(vsrc)) {
                return -102;
            }

            // Each out_files entry must include a directory, since getParentFile of a bare file
            // name returns null.
            FileUtil.ensureDir(new File(vdst).getParentFile().getAbsolutePath());

            TranscoderOptions.Builder builder = Transcoder.into(new DefaultDataSink(vdst));
            builder.addDataSource(vsrc);
            builder.setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            mListener.onTranscodeProgress(progress);
                        }

                        @Override
                        public void onTranscodeCompleted(int code) {
                            Log.d(TAG, "[Transcode] completed transcoding.");
                            // The count is raised inside the lock, so the waiting thread, which
                            // checks it under the same lock, cannot miss the notify.
                            synchronized (transcoded) {
                                ended[0]++;
                                transcoded.notify();
                            }
                            mListener.onTranscodeCompleted(code);
                        }

                        @Override
                        public void onTranscodeCanceled() {
                            synchronized (transcoded) {
                                ended[0]++;
                                transcoded.notify();
                            }
                            Log.d(TAG, "[Transcode] canceled transcoding.");
                            mListener.onTranscodeCanceled();
                        }

                        @Override
                        public void onTranscodeFailed(Throwable exception) {
                            Log.e(TAG, "[Transcode] failed to transcode.");
                            synchronized (transcoded) {
                                ended[0]++;
                                transcoded.notify();
                            }
                            mListener.onTranscodeFailed(exception);
                        }
                    })
                    .setAudioTrackStrategy(DefaultAudioStrategy.builder()
                            .channels(channels)
                            .sampleRate(sampleRate)
                            .build())
                    .setVideoTrackStrategy(new DefaultVideoStrategy.Builder()
                            .addResizer(new PassThroughResizer())
                            .build())
                    .transcode();

            // Each transcode is asynchronous. The thread waits on the shared lock before starting
            // the next file and does not wait after the last one. The listener notifies on
            // completion, cancellation and failure and counts the ended transcodes, so the wait
            // never depends on the result and ends at once when the transcode ended before it.
            if (i < srcFiles.length()-1) {
                // Example with three files: after starting file 0 the loop waits until ended is 1,
                // and after file 1 until it is 2. File 2 is started without waiting.
                synchronized (transcoded) {
                    try {
                        while (ended[0] <= i) transcoded.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the loop then starts the next file
                        // while the previous one may still be running.
                        e.printStackTrace();
                    }
                }
            }
        }

        isJointing = false;
        return 0;
    }
    /**
     * Replaces the listener that the callbacks of every later transcode call.
     */
    public void setListener(TrimVideoListener l) {
        mListener = l;
    }

    /**
     * trim方法，视频剪切
     * @param src 源文件
     * @param dest 目标文件
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public native int trim(String src,String dest,int startTime,int endTime);

    /**
     * Implemented in the native libraries loaded above; its int result reaches the caller
     * unchanged.
     */
    public native int addaudio(String src,String audioResource ,String dest);
    /**
     * Called by mixAudio; here the volumes come before the start and end times.
     */
    public native int mixaudio(String videoPath,String audioPath,String outputPath,
                               double videoVolume,double audioVolume,long start,long end,int loop);

    /**
     * Called by mergeVideoList with the JSON built there, which treats 0 as success.
     */
    public native int merge(String json,String savePath , int flag);
}
