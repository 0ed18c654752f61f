package com.netease.mpay.oversea.widget;

/**
 * Stand-in for the account SDK's panel manager (not rebuilt): no panels are opened here, so there
 * is none to release.
 */
public class PanelManager {

    private static final PanelManager INSTANCE = new PanelManager();

    public static PanelManager getInstance() {
        return INSTANCE;
    }

    public void releaseAll() {
    }
}
