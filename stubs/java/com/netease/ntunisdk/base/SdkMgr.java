package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Stand-in for the UniSDK host (the maker's SDK is not here). init() creates the main login
 * channel and the plug-ins the app ships (by class name; one that is not on the class path is
 * skipped); ntConfig() and ntInit() configure and init them; the lifecycle calls reach every
 * channel. getInst() is the main login channel (SdkNeteaseGlobal when it is on the class path, else
 * a plain SdkBase): the game and the plug-ins reach the host through it. Results go to the
 * listeners set here.
 */
public abstract class SdkMgr {
    private static final String TAG = "UniSDK Mgr";
    private static final String MAIN_CHANNEL = "com.netease.ntunisdk.SdkNeteaseGlobal";
    private static final String[] PLUGINS = {
            "com.netease.ntunisdk.SdkDownload",
            "com.netease.ntunisdk.SdkFuntapInfo",
            "com.netease.ntunisdk.SdkCatchScreenshot",
            "com.netease.ntunisdk.SdkGoogleLocationX",
            "com.netease.ntunisdk.SdkUniWebPayExtend",
            "com.netease.ntunisdk.SdkCcMoment",
    };

    private static SdkBase inst;
    private final Map<String, String> props = new HashMap<>();
    static final List<SdkBase> plugins = new ArrayList<>();
    static OnShareListener shareListener;
    public static OnExtendFuncListener extendListener;
    public static OnLoginDoneListener loginListener;
    public static OnOrderCheckListener orderListener;

    public static SdkMgr getInst() {
        return inst;
    }

    public static void init(Activity activity) {
        plugins.clear();
        inst = create(MAIN_CHANNEL, activity);
        if (inst == null) {
            inst = new SdkBase(activity);
        }
        for (String name : PLUGINS) {
            SdkBase sdk = create(name, activity);
            if (sdk != null) {
                plugins.add(sdk);
            }
        }
    }

    private static SdkBase create(String name, Activity activity) {
        try {
            return (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(activity);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "cannot create " + name + ": " + e);
            return null;
        }
    }

    /** Configures every channel from the asset "ntunisdk_config" (a JSON object), when present. */
    public static void ntConfig() {
        JSONObject config = new JSONObject();
        try (InputStream in = inst.myCtx.getAssets().open("ntunisdk_config")) {
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            UniSdkUtils.i(TAG, "no ntunisdk_config: " + e);
        }
        for (SdkBase sdk : all()) {
            sdk.doSepcialConfigVal(config);
        }
    }

    /** Inits every channel; listener hears the main channel's code. */
    public static void ntInit(final OnFinishInitListener listener) {
        for (final SdkBase sdk : all()) {
            sdk.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    UniSdkUtils.i(TAG, "finishInit " + sdk.getChannel() + ": " + code);
                    sdk.hasInit = true;
                    if (sdk == inst && listener != null) {
                        listener.finishInit(code);
                    }
                }
            });
        }
    }

    /** The channels the lifecycle calls reach: the main channel first, then the plug-ins. */
    public static List<SdkBase> all() {
        List<SdkBase> all = new ArrayList<>(plugins);
        all.add(0, inst);
        return all;
    }

    public abstract String getChannel();

    public abstract String getUdid();

    public abstract void share(ShareInfo info);

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setFeature(String key, boolean on) {
        setPropInt(key, on ? 1 : 0);
    }

    /** A feature is on when set so, by setFeature or as the int prop of the same name. */
    public boolean hasFeature(String key) {
        return getPropInt(key, 0) == 1;
    }

    public String getPlatform() {
        return "ad";
    }

    /** No share platform ships with this host. */
    public boolean ntHasPlatform(String platform) {
        return false;
    }

    public void setShareListener(OnShareListener listener, int thread) {
        SdkMgr.shareListener = listener;
    }

    /** Hands the share to the plug-in that claims its channel, else to this channel. */
    public void ntShare(ShareInfo info) {
        for (SdkBase sdk : SdkMgr.plugins) {
            if (sdk.getChannel().equals(sdk.specialShareChannel(info))) {
                sdk.share(info);
                return;
            }
        }
        share(info);
    }

    /** Hands the engine's JSON to every plug-in. */
    public void ntExtendFunc(String json) {
        for (SdkBase sdk : SdkMgr.plugins) {
            sdk.extendFunc(json);
        }
    }

    public void ntExtendFunc(String json, Object... params) {
        for (SdkBase sdk : SdkMgr.plugins) {
            sdk.extendFunc(json, params);
        }
    }
}
