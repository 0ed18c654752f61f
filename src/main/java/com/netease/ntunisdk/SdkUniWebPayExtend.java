/*
 * Adapts a payment channel whose login is a fixed placeholder and whose real work is the "unipay"
 * extension call. extendFunc parses a JSON request and either calls openUniPay at once or defers
 * it behind startPlayLimit. startPlayLimit posts player and goods details to a pay-limit service;
 * on code 200 it runs the deferred task, on 460/13 it may open a verification flow and call itself
 * again, and otherwise it ends the order through checkOrderDone, sometimes after showPayLimitTips.
 * openUniPay signs the request parameters and asks the manager to open the resulting page in a web
 * view.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.OnLVUCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.base.view.Alerter;
import com.netease.ntunisdk.base.view.NtSdkStringClickableSpan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUniWebPayExtend extends SdkBase {
	private static final String TAG = "uniWebPayExtend";
	private static final String SDK_VERSION = "1.2.1";
	private String baseURL = "https://webpay.example/payment/index.html";
	private SdkBase base;

	public SdkUniWebPayExtend(Context ctx) {
		super(ctx);
		//三方聚合后的渠道，启用二次支付方式
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public void init(OnFinishInitListener callback) {
		setFeature("FEATURE_HAS_SHARE", true);
		UniSdkUtils.d(TAG, "init...");
		// Init reports success with code 0 straight away; nothing in it can fail.
		callback.finishInit(0);
	}

	@Override
	public void login() {
		// Login stores placeholder UIN and SESSION values, marks the login state and reports
		// success at once; getLoginUid and getLoginSession return these only while hasLogin is
		// true.
		setPropStr("UIN", "SdkExtendUid");
		setPropStr("SESSION", "SdkExtendSession");
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
	}

	@Override
	protected void doSepcialConfigVal(JSONObject config) {
		// Pulls URL and PAY_LIMIT from the channel config; extendFunc reads props of the same
		// names, URL as the second choice for the page address and PAY_LIMIT as the fallback
		// switch for the limit check.
		doConfigVal(config, "URL");
		doConfigVal(config, "PAY_LIMIT");
	}

	@Override
	public void logout() {
	}

	@Override
	public String getLoginUid() {
		if (hasLogin()) {
			return getPropStr("UIN");
		}
		return "";
	}

	@Override
	public String getLoginSession() {
		if (hasLogin()) {
			return getPropStr("SESSION");
		}
		// Before login the session is the string not_login, while the uid is empty.
		return "not_login";
	}

	@Override
	public void share(final ShareInfo info) {

	}

	@Override
	protected String specialShareChannel(ShareInfo info) {
		int channel = info.getShareChannel();

		// Share channel 308 maps to this adapter's own channel name; every other share channel
		// gets an empty string.
		if (channel == 308) {
			return getChannel();
		}
		return "";
	}

	@Override
	public void checkOrder(OrderInfo order) {

	}

	@Override
	public void extendFunc(String param) {
		JSONObject data = new JSONObject();
		try {
			data = new JSONObject(param);
			String methodId = data.optString("methodId");
			UniSdkUtils.d(TAG, "extendFunc:" + methodId);
			String channel = data.optString("channel");

			// The request is handled only when it names no channel or names this adapter's
			// channel, ignoring case; any other channel, or any methodId but unipay, is dropped
			// without a callback.
			if (TextUtils.isEmpty(channel) || getChannel().equalsIgnoreCase(channel)) {
				if ("unipay".equals(methodId)) {
					String url = data.optString("url");
					if (TextUtils.isEmpty(url)) {
						url = getPropStr("URL");
					}
					// Page address precedence is the request url, then the URL prop, then baseURL;
					// e.g. an empty url with no URL prop falls through to baseURL.
					final String finalUrl = TextUtils.isEmpty(url)?baseURL:url;
					final String gameId = data.optString("gameId");
					final String region = data.optString("region");
					final String roleId = data.optString("roleId");
					final String serverId = data.optString("serverId");
					final String platform = data.optString("platform");
					final String goodsId = data.optString("goodsId");
					final String goodsCountStr = data.optString("goodsCount", "1");
					final String accountId = data.optString("accountId");
					// The timestamp is taken once here, so the deferred call after the limit check
					// signs the time the request arrived, not the time the service answered.
					final String ts = String.valueOf(System.currentTimeMillis());
					final String appChannel = data.optString("appChannel");
					final String payChannel = data.optString("payChannel");
					final JSONObject otherParam = data.optJSONObject("otherParam");
					// A non-numeric goodsCount such as "two" keeps the default of 1; the count
					// only goes to the limit check, not to the payment page.
					int goodsCount = 1;
					try {
						int multi = Integer.parseInt(goodsCountStr);
						goodsCount = multi;
					} catch (Exception e) {
					}

					UniSdkUtils.d(TAG, "unipay data:" + data);
					UniSdkUtils.d(TAG, "ts:" + ts);
					// The check is on when the manager's UNISDK_PAY_LIMIT_ENABLE is 1, or else
					// when this adapter's PAY_LIMIT is 1; any other value, including the default
					// 0, goes straight to openUniPay.
					boolean payLimitEnable = SdkMgr.getInst().getPropInt("UNISDK_PAY_LIMIT_ENABLE", 0) == 1;
					if (!payLimitEnable) {
						payLimitEnable = getPropInt("PAY_LIMIT", 0) == 1;
					}
					UniSdkUtils.d(TAG, "payLimitEnable:" + payLimitEnable);

					if (payLimitEnable) {
						// openUniPay is wrapped in a Runnable so it runs only from the HTTP
						// callback after a code 200 reply; the order object exists only to carry
						// the check's result to checkOrderDone.
						startPlayLimit(new OrderInfo(goodsId), roleId, serverId, platform, goodsId, goodsCount, accountId, appChannel, payChannel, new Runnable() {
							@Override
							public void run() {
								try {
									openUniPay(finalUrl, gameId, roleId, serverId, platform, goodsId, accountId, ts, appChannel, otherParam);
								} catch (JSONException e) {
									throw new RuntimeException(e);
								}
							}
						});
					} else {
						openUniPay(finalUrl, gameId, roleId, serverId, platform, goodsId, accountId, ts, appChannel, otherParam);
					}
				}
			}


		} catch (Exception e) {
			// Malformed JSON in param ends up here and is only printed.
			e.printStackTrace();
		}
	}

	private void startPlayLimit(final OrderInfo orderInfo, final String roleId, final String serverId, final String platform, final String goodsId,
								final int goodCount, final String accountId, final String appChannel,
								final String payChannel, final Runnable nextTask) {
		SdkBase inst = (SdkBase) SdkMgr.getInst();
		// Game id precedence is PAY_LIMIT_GAMEID, then JF_GAMEID.
		String gameId = inst.getPropStr("PAY_LIMIT_GAMEID", "");
		if (TextUtils.isEmpty(gameId)) {
			gameId = inst.getPropStr("JF_GAMEID");
		}
		String payChannelSel = payChannel;

		UniSdkUtils.i(TAG, "JfGas createOrder");
		saveClientLog("step", "pay_limit_start", "res_code", "200", "unisdk_code", "0", "raw_code", "0", "raw_msg", "");

		// 二次支付方式
		if (TextUtils.isEmpty(payChannelSel)) {
			// An empty pay channel is replaced by this adapter's channel name.
			payChannelSel = "allysdk_global";
		}
		if (TextUtils.isEmpty(payChannelSel)) {
			UniSdkUtils.i(TAG, "payChannel empty");
			orderInfo.setOrderStatus(6);
			checkOrderDone(orderInfo);
			saveClientLog("step", "pay_limit_start", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "payChannel empty");
			return;
		}

		// 请求防沉迷服务
		final String finalPayChannel = payChannelSel;
		// The service URL is UNISDK_PAY_LIMIT_URL if set, else UNISDK_JF_GAS3_URL plus
		// pay_limit_v2; a base ending in "/api/" or in "/api" both give "/api/pay_limit_v2",
		// because the slash check neither doubles nor drops the separator.
		String payLimitGasURL = inst.getPropStr("UNISDK_PAY_LIMIT_URL");
		if (TextUtils.isEmpty(payLimitGasURL)) {
			String gasUrl = inst.getPropStr("UNISDK_JF_GAS3_URL");
			if (!TextUtils.isEmpty(gasUrl)) {
				StringBuilder sb = new StringBuilder(gasUrl);
				if (gasUrl.endsWith("/")) {
					sb.append("pay_limit_v2");
				} else {
					sb.append("/pay_limit_v2");
				}
				payLimitGasURL = sb.toString();
			}
		}
		// Each early exit sets status 6, reports it through checkOrderDone and logs the reason;
		// the deferred payment task is not run.
		if (TextUtils.isEmpty(payLimitGasURL)) {
			UniSdkUtils.e(TAG, "ConstProp.UNISDK_PAY_LIMIT_URL is empty");
			orderInfo.setOrderStatus(6);
			checkOrderDone(orderInfo);
			saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "UNISDK_PAY_LIMIT_URL empty");
			return;
		}
		int hostId = 0;
		try {
			// A non-numeric serverId falls back to the manager's USERINFO_HOSTID, default 0.
			hostId = Integer.parseInt(serverId);
		} catch (Exception ignore) {
			hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
		}
		// The uid is accountId, else UIN, else GAS3_UID when UIN is empty or "0".
		String uid = accountId;
		if (TextUtils.isEmpty(accountId)) {
			uid = inst.getPropStr("UIN");
			if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
				uid = inst.getPropStr("GAS3_UID");
			}
		}
		if (TextUtils.isEmpty(uid)) {
			UniSdkUtils.e(TAG, "uid is empty");
			orderInfo.setOrderStatus(6);
			checkOrderDone(orderInfo);
			saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "uid empty");
			return;
		}

		// aid is -1 when USERINFO_AID is unset. Top-level fields identify game, channels and
		// device; the nested object carries the player, goods and region or language props.
		int aid = inst.getPropInt("USERINFO_AID", -1);
		JSONObject params = new JSONObject();
		try {
			params.put("gameid", gameId);
			params.put("pay_channel", payChannelSel);
			params.put("app_channel", appChannel);
			params.put("sdk_version", inst.getSDKVersion(inst.getChannel()));
			params.put("aid", aid);
			params.put("roleid", roleId);
			params.put("udid", inst.getUdid());

			JSONObject oversea_aas_json = new JSONObject();
			oversea_aas_json.put("hostid", hostId);
			oversea_aas_json.put("login_channel", SdkMgr.getInst().getChannel());
			oversea_aas_json.put("sdkuid", uid);
			// userip falls back to the loopback address when LOCAL_IP is unset.
			oversea_aas_json.put("userip", getPropStr("LOCAL_IP", "127.0.0.1"));
			oversea_aas_json.put("goodsid", goodsId);
			oversea_aas_json.put("platform", TextUtils.isEmpty(platform)?SdkMgr.getInst().getPlatform():platform);
			oversea_aas_json.put("goodscount", goodCount);
			oversea_aas_json.put("aas_hostid_region", SdkMgr.getInst().getPropStr("AAS_HOSTID_REGION"));
			oversea_aas_json.put("aas_language", SdkMgr.getInst().getPropStr("AAS_LANGUAGE"));
			oversea_aas_json.put("open_aas_area", SdkMgr.getInst().getPropStr("OPEN_AAS_AREA"));

			params.put("oversea_aas_json", oversea_aas_json);

		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.e(TAG, "json is error");
			orderInfo.setOrderStatus(6);
			checkOrderDone(orderInfo);
			saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "json error");
			return;
		}

		UniSdkUtils.d(TAG, String.format("/pay_limit_v2 url=%s, body=%s", payLimitGasURL, params.toString()));

		final HTTPQueue.QueueItem qi = HTTPQueue.NewQueueItem();
		qi.method = "POST";
		qi.url = payLimitGasURL;
		// The request is marked synchronous with no retries left, so it is tried only once.
		qi.bSync = true;
		qi.leftRetry = 0;
		qi.setBody(params.toString());
		qi.transParam = "UNISDK_CREATEORDER_URL";
		// Every path through this callback returns false.
		qi.callback = new HTTPCallback() {
			@Override
			public boolean processResult(String result, String url) {
				UniSdkUtils.d(TAG, "/pay_limit_v2 result=" + result);
				// An empty reply ends the order with status 6.
				if (TextUtils.isEmpty(result)) {
					UniSdkUtils.e(TAG, "/pay_limit_v2 no response");
					orderInfo.setOrderStatus(6);
					checkOrderDone(orderInfo);
					saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "pay_limit_v2 no response");
					return false;
				}

				saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "0", "raw_code", "0", "raw_msg", result);

				try {
					JSONObject obj = new JSONObject(result);

					int code = obj.optInt("code");
					int subcode = obj.optInt("subcode");
					String status = obj.optString("status");
					// Code, subcode and status are copied onto the order before branching, so
					// whatever later reaches checkOrderDone carries them.
					orderInfo.setJfCode(code);
					orderInfo.setJfSubCode(subcode);
					orderInfo.setJfMessage(status);

					String aasTips = null;
					String aasFFRule = null;
					JSONObject data = obj.optJSONObject("data");
					if (data != null) {
						aasTips = data.optString("message");
						aasFFRule = data.optString("aas_ff_rule");
						orderInfo.setJfAasFfRule(aasFFRule);
					}
					// Code 200 allows payment: the deferred openUniPay runs here on the callback's
					// thread, and this order is never passed to checkOrderDone.
					if (200 == code) {
						if (nextTask != null) {
							nextTask.run();
						}

						return false;
					} else if (460 == code && 13 == subcode) {
						String curChannel = SdkMgr.getInst().getChannel();
						if ("netease_global".equals(curChannel)) {
							if (SdkMgr.getInst() instanceof SdkNeteaseGlobal) {
								SdkNeteaseGlobal sdk = (SdkNeteaseGlobal) SdkMgr.getInst();
								try {
									Field sdkField = SdkNeteaseGlobal.class.getDeclaredField("mSdkInstance");
									sdkField.setAccessible(true);
									MpayOverseaApi mpayOverseaApi = (MpayOverseaApi) sdkField.get(sdk);
									mpayOverseaApi.openLVU(new OnLVUCallback() {
										@Override
										public void onFailed(int errCode, String msg) {
											orderInfo.setOrderStatus(3);
											checkOrderDone(orderInfo);
										}

										@Override
										public void onSuccess(String openId, String token) {
											// 走防沉迷付费流程
											startPlayLimit(orderInfo, roleId, serverId, platform, goodsId, goodCount
												, accountId, appChannel, finalPayChannel, nextTask);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								orderInfo.setOrderStatus(3);
								checkOrderDone(orderInfo);
							}
						} else {
							orderInfo.setOrderStatus(3);
							checkOrderDone(orderInfo);
						}

						return false;
					}

					// 防沉迷弹窗
					showPayLimitTips(aasTips, aasFFRule, null);

					orderInfo.setOrderStatus(3);
					checkOrderDone(orderInfo);
				} catch (JSONException e) {
					UniSdkUtils.e(TAG, "/pay_limit_v2 fail:" + e.getMessage());
					orderInfo.setOrderStatus(6);
					checkOrderDone(orderInfo);
				}
				UniSdkUtils.e(TAG, "/pay_limit_v2 fail");
				return false;
			}
		};

		// With JF_LOG_KEY set, an X-Client-Sign header carries an HMAC-SHA256 over a source built
		// from method, URL and body; if signing throws, an empty header map is set. Without a key
		// no headers are set; either way the request is still queued.
		String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
		if (!TextUtils.isEmpty(key)) {
			Map<String, String> header = new HashMap<>();
			try {
				header.put("X-Client-Sign", Crypto.hmacSHA256Signature(//防沉迷校验签名
					key, Crypto
						.getSignSrc(qi.method, payLimitGasURL,
								params.toString())));
			} catch (Exception e) {
				UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
			}
			qi.setHeaders(header);
		} else {
			UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
		}

		HTTPQueue.getInstance("UniSDK").addItem(qi);
	}

	/**
	 * With no tips text nextTask runs at once; otherwise the dialog is posted to the UI thread and
	 * nextTask is never run. The base class's private showAASDialog is tried by reflection first;
	 * a false result or any exception falls back to a local alert.
	 */
	public void showPayLimitTips(final String aasTips, final String aasFFRule,
								 final Runnable nextTask) {
		if (TextUtils.isEmpty(aasTips)) {
			if (nextTask != null) {
				nextTask.run();
			}
		} else {
			if (myCtx != null) {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean showed = false;
						if (SdkMgr.getInst() instanceof SdkBase) {
							SdkBase inst = (SdkBase) SdkMgr.getInst();
							try {
								Method showFFDialog = SdkBase.class.getDeclaredMethod("showAASDialog", String.class, String.class);
								showFFDialog.setAccessible(true);
								Object ret = showFFDialog.invoke(inst, aasTips, aasFFRule);
								showed = (Boolean) ret;
							} catch (Exception ignore) {
							}
						}

						if (!showed) {
							//海外版提示文本
							String title = myCtx.getResources().getString(
									ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
							String positive = myCtx.getResources().getString(
									ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));

							//使用链接
							final Alerter alerter = new Alerter(myCtx);
							alerter.showDialog(
									title,
									aasTips,
									positive,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									},
									new NtSdkStringClickableSpan(){

										@Override
										public void onClick(View widget) {

											// A tapped link closes the alert; only the ff_rules
											// action opens a second dialog, and only when the rule
											// text is non-empty.
											alerter.dismiss();

											String action = getAction();
											if("ff_rules".equals(action)) {
												if(!TextUtils.isEmpty(aasFFRule)){
													String dialog_title = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_info", "string"));
													Alerter newalerter = new Alerter(myCtx);
													newalerter.showDialog(dialog_title, aasFFRule, positive, null, null);

												}
											}
										}

										@Override
										public void updateDrawState(TextPaint ds) {
										}
									});
						}
					}
				});
			}
		}
	}

	private void openUniPay(String baseUrl,String gameId, String roleId, String
			serverId, String platform, String goodsId, String accountId, String ts, String appChannel
			, JSONObject otherParam) throws JSONException {
		String sign = "";
		String encodeStr = "";
		// Fixed fields go in first and otherParam values are copied as strings after them, so a
		// key such as ts in otherParam replaces the fixed value.
		JSONObject paramsObj = new JSONObject();
		paramsObj.put("serverId", serverId);
		paramsObj.put("roleId", roleId);
		paramsObj.put("accountId", accountId);
		paramsObj.put("platform", platform);
		paramsObj.put("goodsId", goodsId);
		paramsObj.put("ts", ts);
		paramsObj.put("appChannel", appChannel);
		if (otherParam != null) {
			Iterator it = otherParam.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = otherParam.optString(key);
				UniSdkUtils.d(TAG, "key: " + key + "," + "value:" + value);
				paramsObj.put(key, value);
			}
		}
		try {
			// Signed with the game's client key (as the pay-limit request is), not with anything
			// made from the public game id.
			String gameKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
			// The JSON is Base64-encoded without line breaks and the signature covers that encoded
			// text. If encoding or signing throws, encodeStr and sign keep what was set before the
			// failure, possibly empty, and the page is still opened.
			byte[] encode = Base64.encode(paramsObj.toString().getBytes("utf-8"), Base64.NO_WRAP);
			encodeStr = new String(encode, "utf-8");
			sign = Crypto.hmacSHA256Signature(gameKey, encodeStr);
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
		}
		// encodeStr is URL-encoded, so any '+', '/' or '=' in the Base64 reaches the page as is.
		String resultUrl =  baseUrl + "?gameId=" + gameId + "&params=" + Uri.encode(encodeStr) + "&sign=" + sign;
		UniSdkUtils.d(TAG, "resultUrl:" + resultUrl);
		JSONObject json = new JSONObject();
		// The page is opened through the manager's NGWebViewOpenURL extension call with the
		// navigation bar shown.
		json.put("methodId", "NGWebViewOpenURL");
		json.put("scriptVersion", "1.0.1");
		json.put("URLString", resultUrl);
		json.put("navigationBarVisible", "1");
		SdkMgr.getInst().ntExtendFunc(json.toString());
	}

	/**
	 * 回调接口
	 *
	 */
	public interface Callback<T>{
		/**
		 * 结束回调
		 * @param t 回传数据
		 */
		void onFinish(T t);
	}

	/**
	 * 保存日志
	 *
	 * @param args 格式要求 key value.... key value
	 */
	private void saveClientLog(String... args) {
		// Arguments pair up as key then value, and a trailing unpaired key is dropped; e.g. five
		// arguments give two entries. putOpt skips pairs with a null key or value, and any failure
		// is only logged as a warning.
		JSONObject json = new JSONObject();
		try {
			if (args != null && 1 < args.length) {
				for (int i = 0; i < args.length - 1; i += 2) {
					json.putOpt(args[i], args[i + 1]);
				}
			}
			super.saveClientLog(null, json.toString());
		} catch (Throwable t) {
			UniSdkUtils.w(TAG, t.getMessage());
		}
	}

	@Override
	public String getChannel() {
		// This fixed name is also the default pay channel in startPlayLimit, the share channel 308
		// result, and the value extendFunc matches its channel field against.
		return "allysdk_global";
	}

	@Override
	public String getSDKVersion() {
		// getSDKVersion and getUniSDKVersion both return SDK_VERSION.
		return SDK_VERSION;
	}

	@Override
	protected String getUniSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	public void upLoadUserInfo() {

	}

	@Override
	public void openManager() {

	}
}
