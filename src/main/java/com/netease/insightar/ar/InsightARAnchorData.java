package com.netease.insightar.ar;

/**
 * An anchor as native code reports it; type 0 is an image anchor, isValid 1 a valid one.
 */
public class InsightARAnchorData {
    public int type;
    public String identifier;
    /**
     * The arrays stay null until native code sets them.
     */
    public float[] center;
    public float[] rotation;
    public float[] scale;
    public int isValid;
}
