package com.huawei.hmsauto.intelligence.utils;

/**
 * Stand-in for the car platform's EventSourceType (the HMS Auto client API): the type only.
 */
public enum EventSourceType {
}
