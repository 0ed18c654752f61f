package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in (UniSDK host): what a share carries; toString lists every field that was set. */
public class ShareInfo {
    private int shareChannel;
    private final Map<String, Object> fields = new TreeMap<>();

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public void setType(String type) {
        fields.put("type", type);
    }

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void setText(String text) {
        fields.put("text", text);
    }

    public void setDesc(String desc) {
        fields.put("desc", desc);
    }

    public void setShowShareDialog(boolean show) {
        fields.put("showShareDialog", show);
    }

    public void setShareBitmap(Bitmap bitmap) {
        fields.put("bitmap", bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void setShareThumb(Bitmap thumb) {
        fields.put("thumb", thumb == null ? null : thumb.getWidth() + "x" + thumb.getHeight());
    }

    public void setImage(String image) {
        fields.put("image", image);
    }

    public void setLink(String link) {
        fields.put("link", link);
    }

    public void setVideoUrl(String videoUrl) {
        fields.put("videoUrl", videoUrl);
    }

    public void setTemplateId(String templateId) {
        fields.put("templateId", templateId);
    }

    public void setToUserList(List<String> toUserList) {
        fields.put("toUserList", toUserList);
    }

    public void setTextMsg(Map<String, String> textMsg) {
        fields.put("textMsg", textMsg);
    }

    public void setAltTextMsg(Map<String, String> altTextMsg) {
        fields.put("altTextMsg", altTextMsg);
    }

    public void setLinkTextMsg(Map<String, String> linkTextMsg) {
        fields.put("linkTextMsg", linkTextMsg);
    }

    @Override
    public String toString() {
        return "ShareInfo{channel=" + shareChannel + ", " + fields + "}";
    }
}
