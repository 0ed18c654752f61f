package com.netease.ntunisdk.ngplugin.common;

/**
 * Stand-in for the plug-in framework's handler of a plug-in activity (the sign-in/pay SDK's
 * internals are not rebuilt): the handler a proxy activity runs its plug-in through.
 */
public class PluginHandler {
}
