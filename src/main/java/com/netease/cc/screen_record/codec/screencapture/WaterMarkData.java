package com.netease.cc.screen_record.codec.screencapture;

/**
 * The built-in watermark, a PNG in Base64 as CCRecorder decodes it: a plain placeholder, a
 * translucent white 96x24 bar.
 */
public class WaterMarkData {
    /**
     * A replacement must be a PNG encoded the same way, on one line.
     */
    public static final String base64WaterMarkString = "iVBORw0KGgoAAAANSUhEUgAAAGAAAAAYCAYAAAAF6fiUAAAAP0lEQVR42u3RMQ0AAAzDsPJHMaYdiUl7fIRAnLajv2ICAAACAEAAAAgAAAEAIAAABACAAAAQAAACAEAAAOi+BcgBhuFbQeLTAAAAAElFTkSuQmCC";
}
