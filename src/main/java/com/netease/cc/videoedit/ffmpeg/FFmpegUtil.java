package com.netease.cc.videoedit.ffmpeg;

/**
 * Builds the command lines handed to the ffmpeg library.
 */
public class FFmpegUtil {

    /**
     * ffprobe arguments that print the streams and the format of inputFile as JSON.
     */
    public static String[] probeFormat(String inputFile) {
        // The path is one element, so spaces in it need no quoting; "-show_streams" yields the
        // "streams" array that JsonParseTool.parseMediaFormat needs.
        return new String[] {"ffprobe", "-i", inputFile, "-show_streams", "-show_format", "-print_format", "json"};
    }
}
