package com.netease.push.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the push SDK's notification message: the extras a push notification carries in the
 * intent that opens the app. A plain launch intent carries none of them and gives null.
 */
public class NotifyMessage {
	public static final String EXTRA_TITLE = "push_title";
	public static final String EXTRA_MSG = "push_msg";
	public static final String EXTRA_PASS_JSON = "push_passjsonstring";
	public static final String EXTRA_REQID = "push_reqid";
	public static final String EXTRA_EXT = "push_ext";

	private final String title;
	private final String msg;
	private final String passJsonString;
	private final String reqid;
	private final String ext;

	public NotifyMessage(String title, String msg, String passJsonString, String reqid, String ext) {
		this.title = title;
		this.msg = msg;
		this.passJsonString = passJsonString;
		this.reqid = reqid;
		this.ext = ext;
	}

	public static NotifyMessage getFrom(Activity activity) {
		return activity == null ? null : getFrom(activity.getIntent());
	}

	public static NotifyMessage getFrom(Intent intent) {
		if (intent == null || (!intent.hasExtra(EXTRA_MSG) && !intent.hasExtra(EXTRA_TITLE))) {
			return null;
		}
		return new NotifyMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MSG),
				intent.getStringExtra(EXTRA_PASS_JSON), intent.getStringExtra(EXTRA_REQID),
				intent.getStringExtra(EXTRA_EXT));
	}

	/** Writes the message into an intent, as the push service does for the notification it shows. */
	public Intent putTo(Intent intent) {
		return intent.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MSG, msg)
				.putExtra(EXTRA_PASS_JSON, passJsonString).putExtra(EXTRA_REQID, reqid).putExtra(EXTRA_EXT, ext);
	}

	public String getTitle() { return title; }
	public String getMsg() { return msg; }
	public String getPassJsonString() { return passJsonString; }
	public String getReqid() { return reqid; }
	public String getExt() { return ext; }

	@Override
	public String toString() {
		return "NotifyMessage{title=" + title + ", msg=" + msg + ", reqid=" + reqid + "}";
	}
}
