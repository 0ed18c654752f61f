/*
 * Turns ffprobe's JSON text into a MediaBean. parseMediaFormat walks the streams array once,
 * filling a video part from the first video stream and an audio part from the first audio stream.
 * parseRate reduces ffprobe's fractional rates to whole numbers. Missing keys fall back to 0 or an
 * empty string rather than failing.
 */
package com.netease.cc.videoedit.ffmpeg.handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON that ffprobe prints (-show_streams -show_format -print_format json).
 */
public class JsonParseTool {

    /**
     * The first video and the first audio stream of the probe; null for null or bad JSON or a
     * probe without streams.
     */
    public static MediaBean parseMediaFormat(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray streams = new JSONObject(json).optJSONArray("streams");
            // Only a missing or non-array streams key gives null here. An empty array, or one with
            // neither video nor audio streams, gives a bean with both parts null.
            if (streams == null) {
                return null;
            }
            MediaBean mediaBean = new MediaBean();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String type = stream.optString("codec_type");
                // The null check keeps the first stream of each type, so later video or audio
                // streams, such as a second audio track, are skipped.
                if ("video".equals(type) && mediaBean.videoBean == null) {
                    MediaBean.VideoBean video = new MediaBean.VideoBean();
                    video.videoCodec = stream.optString("codec_name");
                    video.profile = stream.optString("profile");
                    video.level = stream.optInt("level");
                    video.frameRate = parseRate(stream.optString("r_frame_rate"));
                    video.avgFrameRate = parseRate(stream.optString("avg_frame_rate"));
                    video.width = stream.optInt("width");
                    video.height = stream.optInt("height");
                    mediaBean.videoBean = video;
                } else if ("audio".equals(type) && mediaBean.audioBean == null) {
                    MediaBean.AudioBean audio = new MediaBean.AudioBean();
                    audio.audioCodec = stream.optString("codec_name");
                    audio.sampleRate = stream.optInt("sample_rate");
                    audio.channels = stream.optInt("channels");
                    audio.channelLayout = stream.optString("channel_layout");
                    mediaBean.audioBean = audio;
                }
            }
            return mediaBean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A rate such as "30000/1001", rounded to whole frames per second; 0 when unknown.
     */
    private static int parseRate(String rate) {
        // Example: "30000/1001" gives 29.97, rounded to 30. "0/0" gives 0 through the
        // zero-denominator check. An empty or non-numeric string fails parsing and gives 0.
        String[] parts = rate.split("/");
        try {
            double value = Double.parseDouble(parts[0]);
            if (parts.length > 1) {
                double den = Double.parseDouble(parts[1]);
                value = den == 0 ? 0 : value / den;
            }
            return (int) Math.round(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
