package com.netease.game;

import android.app.NativeActivity;

/**
 * The native activity the game's activity builds on: the engine's window, input and surface come
 * from NativeActivity, and MessiahNativeActivity adds the Java modules around it.
 */
public class MessiahNativeActivityBase extends NativeActivity
{
}
