/*
 * Bridges native game code to the share SDK's SdkMgr: native callers give a SOCIAL_* type and
 * content, and the class builds a ShareInfo with an SDK channel id and content type, then posts
 * ntShare to the activity's UI thread. shareToFriend and the general branch of share first map the
 * type with getSharePlatform and check installation with hasSharePlatformInstalled, reporting
 * failures as code 999 through NativeOnShareEnd. Completions from the SDK arrive in
 * onShareFinished, which forwards a 0 or -1 result to native code. initialize must run before
 * getInstance returns anything but null, and it registers this object as the SDK share listener
 * once.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Social implements OnShareListener {

	private static final int MAX_SHARE_SIZE = 12800;
	/**
	 * Longest side, in pixels, of the thumbnails getThumbBitmap builds for the SOCIAL_WEIXIN,
	 * SOCIAL_YIXIN and SOCIAL_SINA_WEIBO image branches.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * SDK channel id that getSharePlatform returns for SOCIAL_LINE_GAME.
	 */
	private static final int NT_SHARE_TYPE_LINE_GAME = 300;
	/**
	 * Activity used to reach the UI thread for every ntShare call and to get the PackageManager
	 * for install checks; set once by the constructor.
	 */
	private Activity m_context = null;
	/**
	 * Guards initialize so that listener registration and the instance assignment happen only on
	 * the first call.
	 */
	private boolean m_is_init = false;
	private final String TAG = "Messiah Social";

	/**
	 * Type codes passed in as app_type; getSharePlatform maps them to SDK channels, and
	 * SOCIAL_WHATSAPP and SOCIAL_NGC have no mapping, so they are reported as unsupported.
	 */
	public static final int SOCIAL_YIXIN = 1;
	public static final int SOCIAL_SINA_WEIBO = 2;
	public static final int SOCIAL_WEIXIN = 3; // pyq_or_wx
	public static final int SOCIAL_FACEBOOK = 4;
	public static final int SOCIAL_TWITTER = 5;
	public static final int SOCIAL_FACEBOOK_MESSENGER = 6;
	public static final int SOCIAL_QQ = 7;
	public static final int SOCIAL_LINE = 8;
	public static final int SOCIAL_WHATSAPP = 9;
	public static final int SOCIAL_LINE_GAME = 10;
	public static final int SOCIAL_TIKTOK = 11;
	public static final int SOCIAL_DOUYIN = 12;
	public static final int SOCIAL_GODLIKE = 13;
	public static final int SOCIAL_KUAISHOU = 14;
	public static final int SOCIAL_FACEBOOK_LIKE = 15; 
	public static final int SOCIAL_NGC = 16;

	/**
	 * Set only by initialize, not by the constructor, so it stays null until initialize has run.
	 */
	public static Social instance;

	public Social(Activity context) {
		m_context = context;
		// Registers the class with the native side as soon as an instance exists, before
		// initialize is called.
		NativeRegisterClass();
	}

	/**
	 * Returns the shared instance without creating one; a null result is only logged, so callers
	 * must handle it.
	 */
	public static Social getInstance() {
		Log.d("Social", "getSocial");
		if (instance == null) {
			Log.d("Social", "instance is null");
		}
		return instance;
	}

	public void initialize() {
		if (m_is_init == true) {
			return;
		}
		SdkMgr sdk = SdkMgr.getInst();
		// Registers this object for SDK share callbacks, which arrive in onShareFinished.
		sdk.setShareListener(this, 1);
		m_is_init = true;
		instance = this;
	}

	/**
	 * Scales a bitmap down so its longer side becomes THUMB_SIZE, keeping the aspect ratio with
	 * filtering: a 600x300 image gives scale 0.25 and a 150x75 thumbnail, while a 100x80 image
	 * (scale 1.5) comes back unchanged. The source bitmap is left intact, which callers rely on
	 * because they may also attach it as the full share bitmap.
	 */
	private Bitmap getThumbBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			Log.d(TAG, "thumb empty");
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float maxLen = Math.max(width, height);
		float scale = (float) THUMB_SIZE / maxLen;

		if (scale < 1.0f) {
			int desWidth = (int) (width * scale);
			int desHeight = (int) (height * scale);
			return Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);
		}
		return bitmap;
	}

	private Bitmap checkShareBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float maxLen = Math.max(width, height);
		float scale = (float) MAX_SHARE_SIZE / maxLen;

		if (scale < 1.0f) {
			int desWidth = (int) (width * scale);
			int desHeight = (int) (height * scale);
			Bitmap result = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, false);
			bitmap.recycle();
			bitmap = result;
		}
		return bitmap;
	}

	/**
	 * Acts only for SOCIAL_FACEBOOK; other types return silently with no native callback. It sends
	 * a TYPE_GET_RTMP request on channel 108 through the same ntShare entry point, without the
	 * installation check.
	 */
	public void fetchToken(int app_type) {
		if (app_type != SOCIAL_FACEBOOK)
			return;

		int appId = getSharePlatform(app_type, false);
		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(appId);
		shareInfo.setType("TYPE_GET_RTMP");

		// The SDK call is posted to the UI thread, so this method returns before the request is
		// made; the ShareInfo is final so the Runnable can capture it.
		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkMgr sdk = SdkMgr.getInst();
				sdk.ntShare(shareInfo);
			}
		});
	}

	/**
	 * Builds a share from explicit arguments; cycle picks the alternate channel for SOCIAL_YIXIN,
	 * SOCIAL_WEIXIN and SOCIAL_QQ (SOCIAL_WEIXIN gives 102 instead of 101) and is ignored for
	 * other types. Unlike share, it has no video or text-only handling, so a text-only share
	 * leaves the type unset.
	 */
	public void shareToFriend(int app_type, String title, String message, String image_path, String url_img, String url_link, boolean cycle) {
		int appId = getSharePlatform(app_type, cycle);
		// Failure code 999 is reported with the caller's app_type and no SDK call is made.
		if (appId == 0) {
			NativeOnShareEnd(app_type, 999, "Do not support such share platform");
			return;
		}

		// Types that have no install rule in hasSharePlatformInstalled always pass this check.
		if (!hasSharePlatformInstalled(app_type)) {
			NativeOnShareEnd(app_type, 999, "share platform not installed");
			return;
		}

		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(appId);

		Log.d(TAG, "app_type:" + String.valueOf(app_type));
		Log.d(TAG, "title:" + title);
		Log.d(TAG, "message:" + message);
		Log.d(TAG, "image_path:" + image_path);
		Log.d(TAG, "image_url:" + url_img);
		Log.d(TAG, "link:" + url_link);
		Log.d(TAG, "cycle:" + String.valueOf(cycle));

		// An argument counts as present only when it is non-null and non-empty.
		boolean hasImg = false;
		if (image_path != null && !image_path.equals("")) {
			hasImg = true;
		}
		boolean hasUrlImg = false;
		if (url_img != null && !url_img.equals("")) {
			hasUrlImg = true;
		}
		boolean hasLink = false;
		if (url_link != null && !url_link.equals("")) {
			hasLink = true;
		}

		shareInfo.setTitle(title);
		shareInfo.setText(message);
		shareInfo.setDesc(message);

		if (app_type == SOCIAL_FACEBOOK) {
			shareInfo.setShowShareDialog(true);
		}

		// Image paths are handled per channel group: SOCIAL_WEIXIN, SOCIAL_YIXIN and
		// SOCIAL_SINA_WEIBO get a decoded bitmap plus thumbnail, the SOCIAL_FACEBOOK pair get a
		// decoded image only when there is no image URL or link, and every other type gets the
		// path with TYPE_IMAGE.
		if (hasImg) {
			Log.d(TAG, "deal with image path----");
			if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {
				// decodeFile returns null for an unreadable file; getThumbBitmap passes null
				// through, so both bitmap fields end up null.
				Bitmap bmp = BitmapFactory.decodeFile(image_path);
				Bitmap thumbBmp = getThumbBitmap(bmp);

				// With an image URL or link present, only the thumbnail is attached and the full
				// bitmap is left out.
				if (!hasUrlImg && !hasLink) {
					shareInfo.setShareBitmap(bmp);
				}

				shareInfo.setShareThumb(thumbBmp);
			} else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				Bitmap bmp = BitmapFactory.decodeFile(image_path);
				if (!hasUrlImg && !hasLink) {
					shareInfo.setShareBitmap(bmp);
					shareInfo.setType("TYPE_IMAGE");
					shareInfo.setImage(image_path);
				}
			} else {
				shareInfo.setImage(image_path);
				shareInfo.setType("TYPE_IMAGE");
			}
		}

		// These steps run after the image-path step and override it: an image URL replaces any
		// path set above, and for the SOCIAL_FACEBOOK pair a URL image or link switches the type
		// to TYPE_LINK. Example: image path plus link on SOCIAL_FACEBOOK ends as TYPE_LINK with no
		// bitmap.
		if (hasUrlImg) {
			Log.d(TAG, "deal with image url");
			shareInfo.setImage(url_img);
			if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				shareInfo.setType("TYPE_LINK");
			}
		}

		if (hasLink) {
			shareInfo.setLink(url_link);
			if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				shareInfo.setType("TYPE_LINK");
			}
		}

		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkMgr sdk = SdkMgr.getInst();
				sdk.ntShare(shareInfo);
			}
		});
	}

	/**
	 * Takes content as a JSON object string. SOCIAL_LINE_GAME and SOCIAL_TIKTOK go to their own
	 * builders before any parsing, so they skip the platform and install checks below. Other types
	 * read the keys title, message, imgpath, imgurl, link, videopath, tag and cycle, each
	 * defaulting to an empty string.
	 */
	public void share(int app_type, String param) {
		if (app_type == SOCIAL_LINE_GAME) {
			shareToLineGame(app_type, param);
			return;
		}

		if (app_type == SOCIAL_TIKTOK) {
			shareToTiktok(app_type, param);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// A malformed string is only printed; the map then stays empty and every field keeps its
		// empty default.
		try {
			JSONObject jo = new JSONObject(param);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, jo.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String title = "";
		if (params.containsKey("title")) {
			title = params.get("title");
		}

		String message = "";
		if (params.containsKey("message")) {
			message = params.get("message");
		}

		String image_path = "";
		if (params.containsKey("imgpath")) {
			image_path = params.get("imgpath");
		}

		String url_img = "";
		if (params.containsKey("imgurl")) {
			url_img = params.get("imgurl");
		}

		String url_link = "";
		if (params.containsKey("link")) {
			url_link = params.get("link");
		}

		String video_path = "";
		if (params.containsKey("videopath")) {
			video_path = params.get("videopath");
		}

		String tag = "";
		if (params.containsKey("tag")) {
			tag = params.get("tag");
		}

		String str_cycle = "";
		if (params.containsKey("cycle")) {
			str_cycle = params.get("cycle");
		}
		// parseBoolean is true only for the text "true" in any letter case, so a missing or other
		// cycle value selects the plain channel.
		boolean cycle = Boolean.parseBoolean(str_cycle);

		int appId = getSharePlatform(app_type, cycle);
		if (appId == 0) {
			NativeOnShareEnd(app_type, 999, "Do not support such share platform");
			return;
		}

		if (!hasSharePlatformInstalled(app_type)) {
			NativeOnShareEnd(app_type, 999, "share platform not installed");
			return;
		}

		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(appId);

		// A share with no image path, image URL, link or video path is marked TYPE_TEXT_ONLY at
		// the end; title and tag do not count as content.
		boolean has_only_text = true;

		boolean hasImg = false;
		if (image_path != null && !image_path.equals("")) {
			hasImg = true;
		}

		boolean hasUrlImg = false;
		if (url_img != null && !url_img.equals("")) {
			hasUrlImg = true;
		}

		boolean hasLink = false;
		if (url_link != null && !url_link.equals("")) {
			hasLink = true;
		}

		boolean hasVideoPath = false;
		if (video_path != null && !video_path.equals("")) {
			hasVideoPath = true;
		}

		boolean hasTag = false;
		if (tag != null && !tag.equals("")) {
			hasTag = true;
		}

		if (hasImg || hasUrlImg || hasLink || hasVideoPath) {
			has_only_text = false;
		}

		shareInfo.setTitle(title);
		shareInfo.setText(message);
		shareInfo.setDesc(message);

		if (app_type == SOCIAL_FACEBOOK) {
			shareInfo.setShowShareDialog(true);
		}

		if (hasImg) {
			Log.d(TAG, "deal with image path----");
			if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {
				Bitmap bmp = BitmapFactory.decodeFile(image_path);
				Bitmap thumbBmp = getThumbBitmap(bmp);

				if (!hasUrlImg && !hasLink) {
					shareInfo.setShareBitmap(bmp);
				}

				shareInfo.setShareThumb(thumbBmp);
			} else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				Bitmap bmp = BitmapFactory.decodeFile(image_path);
				if (!hasUrlImg && !hasLink) {
					shareInfo.setShareBitmap(bmp);
					shareInfo.setType("TYPE_IMAGE");
					shareInfo.setImage(image_path);
				}
			} else {
				shareInfo.setImage(image_path);
				shareInfo.setType("TYPE_IMAGE");
			}
		}

		if (hasUrlImg) {
			Log.d(TAG, "deal with image url");
			shareInfo.setImage(url_img);
			if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				shareInfo.setType("TYPE_LINK");
			}
		}

		if (hasLink) {
			shareInfo.setLink(url_link);
			if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				shareInfo.setType("TYPE_LINK");
			}
		}

		// Applied after the image and link steps, so a video path overrides TYPE_IMAGE or
		// TYPE_LINK while keeping any image or link already set.
		if (hasVideoPath) {
			shareInfo.setVideoUrl(video_path);
			shareInfo.setType("TYPE_VIDEO");
		}

		if (has_only_text) {
			shareInfo.setType("TYPE_TEXT_ONLY");
		}

		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkMgr sdk = SdkMgr.getInst();
				sdk.ntShare(shareInfo);
			}
		});
	}

	/**
	 * Builds a message to listed users from JSON keys: templateId, userId, textMsgKey/textMsgVal,
	 * subTextMsgKey/subTextMsgVal and linkTextMsgKey/linkTextMsgVal are required, while
	 * altTextMsgKey/altTextMsgVal is optional. A missing required key only logs and returns, so no
	 * ntShare call is made and nothing reaches NativeOnShareEnd.
	 */
	private void shareToLineGame(int app_type, String param) {
		if (app_type != SOCIAL_LINE_GAME) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(param);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, jo.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(getSharePlatform(app_type, false));

		if (!params.containsKey("templateId")) {
			Log.d(TAG, "templateId not found");
			return;
		}

		shareInfo.setTemplateId(params.get("templateId"));

		// The single userId value becomes a one-element recipient list.
		List<String> toUserList = new ArrayList<String>();

		if (params.containsKey("userId")) {
			toUserList.add(params.get("userId"));
		} else {
			Log.d(TAG, "userId not found");
			return;
		}

		String textMsg = "";
		if (params.containsKey("textMsgKey") && params.containsKey("textMsgVal")) {
			// The key and value are quoted as JSON strings. Example: key "a" and value "b" give {"a":"b"}.
			textMsg = String.format("{%s:%s}", JSONObject.quote(params.get("textMsgKey")), JSONObject.quote(params.get("textMsgVal")));
		} else {
			Log.d(TAG, "textMsgKey or textMsgVal not found");
			return;
		}

		// Each of these maps holds at most one entry, keyed by the caller-supplied key string.
		Map<String, String> subTextMsg = new HashMap<String, String>();
		if (params.containsKey("subTextMsgKey") && params.containsKey("subTextMsgVal")) {
			subTextMsg.put(params.get("subTextMsgKey"), params.get("subTextMsgVal"));
		} else {
			Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
			return;
		}

		Map<String, String> altTextMsg = new HashMap<String, String>();
		if (params.containsKey("altTextMsgKey") && params.containsKey("altTextMsgVal")) {
			altTextMsg.put(params.get("altTextMsgKey"), params.get("altTextMsgVal"));
		}

		Map<String, String> linkTextMsg = new HashMap<String, String>();
		if (params.containsKey("linkTextMsgKey") && params.containsKey("linkTextMsgVal")) {
			linkTextMsg.put(params.get("linkTextMsgKey"), params.get("linkTextMsgVal"));
		} else {
			Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
			return;
		}

		shareInfo.setToUserList(toUserList);
		// The JSON-formatted text message travels in the title field, while the sub-text map goes
		// in the text message field.
		shareInfo.setTitle(textMsg);
		shareInfo.setTextMsg(subTextMsg);

		// The alternate text is attached only when both of its keys were given.
		if (!altTextMsg.isEmpty()) {
			shareInfo.setAltTextMsg(altTextMsg);
		}

		shareInfo.setLinkTextMsg(linkTextMsg);

		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkMgr sdk = SdkMgr.getInst();
				sdk.ntShare(shareInfo);
			}
		});
	}

	/**
	 * Needs only videoUrl; the type is fixed to TYPE_VIDEO on channel 305, and a missing key logs
	 * and returns with no native callback.
	 */
	private void shareToTiktok(int app_type, String param) {
		if (app_type != SOCIAL_TIKTOK) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(param);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, jo.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(getSharePlatform(app_type, false));
		shareInfo.setType("TYPE_VIDEO");

		if (!params.containsKey("videoUrl")) {
			Log.d(TAG, "videoUrl not found");
			return;
		}

		shareInfo.setVideoUrl(params.get("videoUrl"));

		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkMgr sdk = SdkMgr.getInst();
				sdk.ntShare(shareInfo);
			}
		});
	}

	/**
	 * Reports each SDK share completion to native code with app_type 0, because the callback
	 * carries only a success flag; the result is 0 for success and -1 for failure, and the message
	 * is the SDK's NT_CALLBACK_MESSAGE property, or an empty string when that is null.
	 */
	@Override
	public void onShareFinished(boolean isSuccess) {
		Log.d(TAG, "on share finished");
		SdkMgr sdk = SdkMgr.getInst();
		
		String callback = sdk.getPropStr("NT_CALLBACK_MESSAGE");
		
		if (null == callback) {
			NativeOnShareEnd(0, isSuccess ? 0 : -1, "");
		} else {
			NativeOnShareEnd(0, isSuccess ? 0 : -1, callback);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package; it is caught and printed,
	 * so any failure reads as not installed.
	 */
	boolean hasPackageInstalled(String uri) {
		boolean app_installed = false;
		try {
			PackageManager pm = m_context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(uri, 0);
			if (info != null) {
				app_installed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return app_installed;
	}


	/**
	 * Platforms known to the SDK are checked with ntHasPlatform by name, others by package lookup;
	 * a type not listed, such as SOCIAL_KUAISHOU or SOCIAL_FACEBOOK_LIKE, counts as installed.
	 * SOCIAL_LINE and SOCIAL_LINE_GAME check the same package.
	 */
	public boolean hasSharePlatformInstalled(int app_type) {
		final SdkMgr sdk = SdkMgr.getInst();
		if (app_type == SOCIAL_YIXIN)
			return sdk.ntHasPlatform("Yixin");
		else if (app_type == SOCIAL_SINA_WEIBO)
			return sdk.ntHasPlatform("Weibo");
		else if (app_type == SOCIAL_WEIXIN)
			return sdk.ntHasPlatform("Weixin");
		else if (app_type == SOCIAL_FACEBOOK)
			return hasPackageInstalled("com.facebook.katana");
		else if (app_type == SOCIAL_TWITTER)
			return hasPackageInstalled("com.twitter.android");
		else if (app_type == SOCIAL_FACEBOOK_MESSENGER)
			return hasPackageInstalled("com.facebook.orca");
		else if (app_type == SOCIAL_QQ)
			return sdk.ntHasPlatform("QQ");
		else if (app_type == SOCIAL_LINE)
			return hasPackageInstalled("jp.naver.line.android");
		else if (app_type == SOCIAL_LINE_GAME)
			return hasPackageInstalled("jp.naver.line.android");
		else if (app_type == SOCIAL_TIKTOK)
			return sdk.ntHasPlatform("TikTok");
		else if (app_type == SOCIAL_DOUYIN) 
			return sdk.ntHasPlatform("douyinshare");
		else if (app_type == SOCIAL_GODLIKE) 
			return sdk.ntHasPlatform("Godlike");
		return true;
	}

	public static native void NativeRegisterClass();

	/**
	 * Carries the app_type, a result code (0, -1 or 999 in this class) and a message back to
	 * native code.
	 */
	public static native void NativeOnShareEnd(int app_type, int result_code, String param);

	// Maps a SOCIAL_* type to the SDK share channel id; 0 means unsupported
	public int getSharePlatform(int app_type, boolean cycle) {
		// cycle matters only for SOCIAL_YIXIN, SOCIAL_WEIXIN and SOCIAL_QQ, which take the
		// next-higher id when it is set; SOCIAL_QQ gives 106 with cycle and 105 without.
		if (app_type == SOCIAL_YIXIN) {
			if (cycle)
				return 104;
			else
				return 103;
		} else if (app_type == SOCIAL_SINA_WEIBO) {
			return 100;
		} else if (app_type == SOCIAL_WEIXIN) {
			if (cycle)
				return 102;
			else
				return 101;
		} else if (app_type == SOCIAL_QQ) {
			if (cycle)
				return 106;
			else
				return 105;
		} else if (app_type == SOCIAL_LINE) {
			return 203;
		} else if (app_type == SOCIAL_FACEBOOK) {
			return 108;
		} else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
			return 115;
		} else if (app_type == SOCIAL_TWITTER) {
			return 202;
		} else if (app_type == SOCIAL_LINE_GAME) {
			return NT_SHARE_TYPE_LINE_GAME;
		} else if (app_type == SOCIAL_TIKTOK) {
			return 305;
		} else if (app_type == SOCIAL_DOUYIN) {
			return 302;
		} else if (app_type == SOCIAL_KUAISHOU) {
			return 303;
		} else if (app_type == SOCIAL_FACEBOOK_LIKE) {
			return 116;
		} else if (app_type == SOCIAL_GODLIKE) {
			return 124;
		}
		// Reached for SOCIAL_WHATSAPP, SOCIAL_NGC and any unknown code.
		return 0;
	}
}
