package com.netease.insightar.ar;

/**
 * Light estimate returned by native code.
 */
public class InsightARLightEstimate {
}
