package com.netease.mpay.oversea;

import android.content.res.Resources;

/**
 * Stand-in for the account SDK's loaded client resources (not rebuilt): the resources a launch
 * hands on.
 */
public class ClientResource {

    public final Resources resources;

    public ClientResource(Resources resources) {
        this.resources = resources;
    }
}
