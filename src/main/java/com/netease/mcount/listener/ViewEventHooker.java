/*
 * Wraps the click, item-click and focus listeners of views in a tree so that their events also
 * reach a HookCallback registered for an appKey and libTag pair. registerHandler stores the
 * callback and prepares reflective access to View's hidden listener storage. hookView then walks
 * the tree recursively, wrapping listeners on visible views and adding scroll or child-attach
 * listeners to list and recycler views so rows created later are hooked too. One shared instance
 * serves all callers, and wrappers are detected by type, so hooking the same view again does not
 * wrap it twice.
 */
package com.netease.mcount.listener;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.util.RecyclerChecker;
import com.netease.mcount.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ViewEventHooker {

    /**
     * Reflective handles filled in by initReflection and reused for every view; each stays null
     * until its lookup succeeds.
     */
    private Field clickListenerField;
    private Field focusListenerField;
    private Method listenerInfoMethod;
    /**
     * Keyed by Logger.buildKey(appKey, libTag); a ConcurrentHashMap, so registration and lookup
     * may run on different threads.
     */
    private Map<String, HookCallback> handlers = new ConcurrentHashMap();
    /**
     * The list and recycler views given a listener, with the appKey and libTag keys they were
     * given it for; weak, so a view that is gone is not kept.
     */
    private Map<View, Set<String>> listenedViews = new WeakHashMap<>();

    private ViewEventHooker() {
    }

    public static ViewEventHooker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void hookFocusListener(View view, HookCallback callback) {
        try {
            // If the view has no ListenerInfo yet, setOnFocusChangeListener installs the wrapper;
            // otherwise the stored listener is replaced in place.
            Object listenerInfo = listenerInfoMethod.invoke(view);
            View.OnFocusChangeListener orignalFocusListener = listenerInfo == null ? null : (View.OnFocusChangeListener) this.focusListenerField.get(listenerInfo);
            if (orignalFocusListener == null) {
                view.setOnFocusChangeListener(new ViewFocusWrappers.FocusListenerWrapper(null, callback));
            } else if (!(orignalFocusListener instanceof ViewFocusWrappers.FocusListenerWrapper)) {
                View.OnFocusChangeListener wrapper = new ViewFocusWrappers.FocusListenerWrapper(orignalFocusListener, callback);
                this.focusListenerField.set(listenerInfo, wrapper);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * True the first time a view is seen for this appKey and libTag, so a listener is added once
     * and not on every layout pass.
     */
    private boolean firstHook(View view, String appKey, String libTag) {
        Set<String> keys = listenedViews.get(view);
        if (keys == null) {
            keys = new HashSet<>();
            // For example, trackers with the same appKey but different libTags each get true once
            // for a shared view, so each adds its own listener; a second call with the same pair
            // gets false.
            listenedViews.put(view, keys);
        }
        return keys.add(Logger.buildKey(appKey, libTag));
    }

    private void hookItemClickListener(AdapterView adapterView, HookCallback callback) {
        AdapterView.OnItemClickListener orignalListener = adapterView.getOnItemClickListener();
        // Only an existing, unwrapped listener is wrapped; an AdapterView with no item click
        // listener is left without one.
        if (orignalListener != null && !(orignalListener instanceof ViewClickWrappers.ItemClickListenerWrapper)) {
            adapterView.setOnItemClickListener(new ViewClickWrappers.ItemClickListenerWrapper(orignalListener, callback));
        }
    }

    private void hookChildViews(String appKey, String libTag, ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            hookView(appKey, libTag, viewGroup.getChildAt(i));
        }
    }

    private void hookClickListener(View view, HookCallback callback) {
        // Views that are not clickable are skipped.
        if (view.isClickable()) {
            try {
                Object listenerInfo = listenerInfoMethod.invoke(view);
                View.OnClickListener orignalListener = listenerInfo == null ? null : (View.OnClickListener) clickListenerField.get(listenerInfo);
                // With no listener set, only an EditText is given a wrapper whose original is
                // null; other clickable views without a listener are left unchanged.
                if (orignalListener == null) {
                    if (view instanceof EditText) {
                        view.setOnClickListener(new ViewClickWrappers.ClickListenerWrapper(orignalListener, callback));
                    }
                } else if (!(orignalListener instanceof ViewClickWrappers.ClickListenerWrapper)) {
                    View.OnClickListener wrapper = new ViewClickWrappers.ClickListenerWrapper(orignalListener, callback);
                    // Writing the field directly swaps the listener held in ListenerInfo without
                    // calling setOnClickListener.
                    clickListenerField.set(listenerInfo, wrapper);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * Returns true once all three handles are available. A failed lookup is logged, returns false
     * and leaves its handle null, so the next call tries again.
     */
    private boolean initReflection() {
        if (listenerInfoMethod == null) {
            try {
                Class<?> viewClass = Class.forName("android.view.View");
                listenerInfoMethod = viewClass.getDeclaredMethod("getListenerInfo");
                listenerInfoMethod.setAccessible(true);
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }

        // Each field is looked up only while still null, so an earlier partial success is kept.
        if (clickListenerField == null || focusListenerField == null) {
            try {
                Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");

                if (clickListenerField == null) {
                    clickListenerField = listenerInfoClass.getDeclaredField("mOnClickListener");
                    clickListenerField.setAccessible(true);
                }

                if (focusListenerField == null) {
                    focusListenerField = listenerInfoClass.getDeclaredField("mOnFocusChangeListener");
                    focusListenerField.setAccessible(true);
                }
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }

        return true;
    }

    public void hookView(final String appKey, final String libTag, View view) {
        // With no callback for this appKey and libTag, or no reflective handles, nothing is hooked
        // and the reason is logged at the end; the successful path returns before that log.
        HookCallback callback = this.handlers.get(Logger.buildKey(appKey, libTag));
        String errMsg = "";
        if (callback == null) {
            errMsg = "ViewEventsTriggeredHooker尚未进行初始化";
        } else {
            if (!this.initReflection()) {
                errMsg = "mHookMethod或mHookField初始化失败";
            } else {
                // A view that is not visible is skipped together with its whole subtree; it can be
                // reached by a later call once it is visible.
                if (view.getVisibility() == View.VISIBLE) {
                    if (view instanceof ViewGroup) {
                        final ViewGroup viewGroup = (ViewGroup) view;
                        if (viewGroup instanceof AdapterView) {
                            this.hookItemClickListener((AdapterView) view, callback);
                            // Adapter rows are created while scrolling, so children are hooked
                            // again on each scroll change; the scroll listener is added once.
                            if (this.firstHook(viewGroup, appKey, libTag)) {
                                viewGroup.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                                    @Override
                                    public void onScrollChanged() {
                                        hookChildViews(appKey, libTag, viewGroup);
                                    }
                                });
                            }
                        } else if (RecyclerChecker.isRecyclerView(viewGroup)) {
                            // Each RecyclerView child is hooked as it attaches, because rows are
                            // bound and attached while the list scrolls.
                            if (this.firstHook(viewGroup, appKey, libTag)) {
                                ((RecyclerView) viewGroup).addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                                    @Override
                                    public void onChildViewAttachedToWindow(View view) {
                                        hookView(appKey, libTag, view);
                                    }

                                    @Override
                                    public void onChildViewDetachedFromWindow(View view) {
                                    }
                                });
                            }
                        } else {
                            // A plain ViewGroup gets a click wrapper itself before its children
                            // are visited.
                            this.hookClickListener(view, callback);
                        }

                        // Runs for all three ViewGroup branches and hooks the children present
                        // now.
                        this.hookChildViews(appKey, libTag, viewGroup);
                    } else {
                        this.hookClickListener(view, callback);
                        if (view instanceof EditText) {
                            //输入框EditText
                            this.hookFocusListener(view, callback);
                        }
                    }
                }
                return;
            }
        }
        Logger.log(appKey, libTag, errMsg);
    }

    /**
     * 注册APP对应的handler，并初始化hook相关的字段或方法
     *
     * @param appKey
     * @param libTag
     * @param callback
     */
    public void registerHandler(String appKey, String libTag, HookCallback callback) {
        this.handlers.put(Logger.buildKey(appKey, libTag), callback);
        // Preparing the reflective handles here means the first hookView call usually finds them
        // ready; hookView retries if this attempt fails.
        initReflection();
    }

    private static class InstanceHolder {

        /**
         * The JVM creates this on the first getInstance call, through the holder-class idiom.
         */
        private static final ViewEventHooker INSTANCE = new ViewEventHooker();
    }
}
