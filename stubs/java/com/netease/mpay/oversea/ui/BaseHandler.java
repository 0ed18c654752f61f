package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the account SDK's screen handlers (not rebuilt): a handler shows a plain screen
 * naming its launch and records the lifecycle calls its activity hands it; nothing signs in or
 * pays, and back is left to the activity.
 */
public abstract class BaseHandler {

    protected final Activity activity;
    private final String title;
    public final List<String> calls = new ArrayList<String>();

    protected BaseHandler(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public void onCreate(Bundle savedInstanceState) {
        calls.add("create");
        TextView screen = new TextView(activity);
        screen.setText(title);
        screen.setGravity(Gravity.CENTER);
        activity.setContentView(screen);
    }

    public void onStart() {
        calls.add("start");
    }

    public void onRestart() {
        calls.add("restart");
    }

    public void onResume() {
        calls.add("resume");
    }

    public void onPause() {
        calls.add("pause");
    }

    public void onStop() {
        calls.add("stop");
    }

    public void onDestroy() {
        calls.add("destroy");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        calls.add("focus " + hasFocus);
    }

    public void onKeyEvent(KeyEvent event) {
        calls.add("key " + event.getKeyCode());
    }

    public void onTouchEvent(MotionEvent event) {
        calls.add("touch");
    }

    public boolean onBackPressed() {
        calls.add("back");
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("result " + requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("permissions " + requestCode);
    }

    public void onSaveState(Bundle outState) {
        calls.add("save");
    }

    public void onRestoreState(Bundle savedInstanceState) {
        calls.add("restore");
    }
}
