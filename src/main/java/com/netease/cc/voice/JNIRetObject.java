package com.netease.cc.voice;

/**
 * What the voice library answers to a call: native code fills the fields by name.
 */
public class JNIRetObject {
    /**
     * Native code fills these fields by name, so they must keep their names and types.
     */
    public int retVal;
    public String result;
    public int context;

    public JNIRetObject() {
    }
}
