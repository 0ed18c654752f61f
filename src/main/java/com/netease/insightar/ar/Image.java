package com.netease.insightar.ar;

/**
 * Current video image returned by native code.
 */
public class Image {
}
