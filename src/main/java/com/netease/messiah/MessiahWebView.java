/*
 * Hosts one WebView inside a full-screen translucent Dialog and lets native code drive it through
 * static methods, nearly all of which post their work to the activity's UI thread. The constructor
 * inflates the layout and records the shared instance and activity that every static method reads,
 * so it must run first. createWebView then builds the dialog and WebView, setWebViewRect puts the
 * inflated view into the dialog, and setVisible shows or hides that dialog. Page events, touches,
 * the back key and the back button are reported to native code through the private native
 * callbacks, and native code is asked whether each navigation may proceed.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

public class MessiahWebView {
	private WebView mWebView = null;
	private Dialog mWebViewDialog = null;
	private View mView = null;
	private ViewGroup mViewGroup = null;
	
	private Button mBackButton = null;
	/**
	 * Requested back-button visibility; the button is shown only when this and mWebViewVis are
	 * both true.
	 */
	private boolean mBackButtonVis = false;
	private boolean mWebViewVis = false;
	/**
	 * URLs whose scheme equals this value go to onJsCallback instead of being loaded; it starts
	 * empty until setJavascriptInterfaceScheme runs.
	 */
	private String	mJSScheme = "";
	private String mUAS = "";
	/**
	 * Static and overwritten by each constructor call, so all static methods act on the most
	 * recently constructed instance's activity.
	 */
	private static Activity m_activity;
	
	public static MessiahWebView instance = null;
	
	public MessiahWebView(Activity active) {
		m_activity = active;
		instance = this;
		
		LayoutInflater factory = LayoutInflater.from(m_activity);
		mView = factory.inflate(R.layout.webview, null);
		mViewGroup = (ViewGroup)mView.findViewById(R.id.layout);
		mBackButton = (Button)mView.findViewById(R.id.button);
		// The button never navigates by itself; it only tells native code whether the WebView can
		// go back, using a marker string on the finish-loading callback with timestamp 0.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(instance.mWebView != null)
				{
					if(instance.mWebView.canGoBack())
					{
						didFinishLoading(0, "WebView:canGoBack:true");
					}
					else 
					{
						didFinishLoading(0, "WebView:canGoBack:false");
					}
				}
			}
		});
		// mBackButtonVis is still false here, so the button always starts hidden.
		mBackButton.setVisibility(mBackButtonVis?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Returns null, after logging an error, when no constructor has run yet.
	 */
	public static MessiahWebView getInstance()
	{
		if(instance == null)
		{
			Log.e("MessiahWebView","instance is null");
		}
		
		return instance;
	}
	
	public void initialize()
	{
		NativeRegisterClass();
	}
	
	public static native void NativeRegisterClass();
	
	private static native boolean shouldStartLoading(int timestamp,String url);
	private static native void onJsCallback(int timestamp,String url);
	private static native void didFinishLoading(int timestamp,String url);
	private static native void didFailLoading(int timestamp,String url);
	private static native void onTouch(int type,float x,float y);
	
	/**
	 * Returns the negation of the native answer, following the shouldOverrideUrlLoading convention
	 * where true blocks a load: a native true (start loading) becomes false, and the page loads.
	 */
	public static boolean _shouldStartLoading(int timestamp,String url)
	{
		return !shouldStartLoading(timestamp,url);
	}
	
	public static void _onJsCallback(int timestamp,String url)
	{
		onJsCallback(timestamp,url);
	}
	
	public static void _didFinishLoading(int timestamp,String url)
	{
		didFinishLoading(timestamp,url);
	}
	
	public static void _didFailLoading(int timestamp,String url)
	{
		didFailLoading(timestamp,url);
	}
	
	/**
	 * Returns 0 immediately, before the Runnable runs, so the WebView does not exist yet on
	 * return; later static calls are posted after this one and find it in place.
	 */
	public static int createWebView(String uas)
	{
		instance.mUAS = uas;
		
		m_activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// Touches that reach the dialog go to native code with raw screen coordinates, as
				// type 0 for down, 1 for move and 2 for up; other actions are not forwarded, and
				// every event still goes on to the Dialog's own handling.
				instance.mWebViewDialog = new Dialog(m_activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen){
					@Override							
					public boolean onTouchEvent(MotionEvent event) {				
						int action = event.getAction() & MotionEvent.ACTION_MASK;
						if (action == MotionEvent.ACTION_DOWN){
							float tpx= event.getRawX();
							float tpy= event.getRawY();
							Log.d("onTouchEvent-Down: ", "x: " + String.valueOf(tpx) + ", y: " + String.valueOf(tpy));
							onTouch(0, tpx, tpy);
						}
						else if (action == MotionEvent.ACTION_UP){
							float tpx= event.getRawX();
							float tpy= event.getRawY();
							Log.d("onTouchEvent-Up: ", "x: " + String.valueOf(tpx) + ", y: " + String.valueOf(tpy));
							onTouch(2, tpx, tpy);
						}
						else if (action == MotionEvent.ACTION_MOVE){
							float tpx= event.getRawX();
							float tpy= event.getRawY();
							Log.d("onTouchEvent-Move: ", "x: " + String.valueOf(tpx) + ", y: " + String.valueOf(tpy));
							onTouch(1, tpx, tpy);
						}
						return super.onTouchEvent(event);
					}
				};
				
				instance.mWebViewDialog.setCanceledOnTouchOutside(false);
				Window mWindow = instance.mWebViewDialog.getWindow();
				// hide the system bars (immersive on API 19+)
				int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0x1606 : 0x606;
				mWindow.getDecorView().setSystemUiVisibility(uiOption);

				// allow drawing into the display cutout
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				{
					WindowManager.LayoutParams lp = mWindow.getAttributes();
					lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					mWindow.setAttributes(lp);
				}

				// Built on the application context rather than the activity.
				instance.mWebView = new WebView(m_activity.getApplicationContext());
				instance.mWebView.setFocusable(true);
				instance.mWebView.setFocusableInTouchMode(true);
				instance.mWebView.getSettings().setSupportZoom(false);
				instance.mWebView.getSettings().setDomStorageEnabled(true);

				// The extra agent is appended to the default, so "Mozilla/5.0 …" with "Game/1.0"
				// becomes "Mozilla/5.0 …; Game/1.0"; nothing is appended when the default already
				// contains it, and when the default is null the extra string alone is used.
				if(instance.mUAS!= null && !instance.mUAS.equals("")) {
					Log.d("SingleWebViewClient", "setUserAgentString: "+ instance.mUAS);
					String s = instance.mWebView.getSettings().getUserAgentString();
					if (s != null) {
						if (s.indexOf(instance.mUAS) == -1) {
							instance.mWebView.getSettings().setUserAgentString(s + "; "+ instance.mUAS);
						}
					} else {
						instance.mWebView.getSettings().setUserAgentString(instance.mUAS);
					}

				}
				instance.mWebView.getSettings().setJavaScriptEnabled(true);
				instance.mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
				instance.mWebView.resumeTimers();
				// A back-key press is consumed and only reported to native code as the canGoBack
				// state, leaving navigation to native code; key-up events and other keys return
				// false and keep their default handling.
				instance.mWebView.setOnKeyListener( new View.OnKeyListener(){					
			        @Override
			        public boolean onKey( View v, int keyCode, KeyEvent event ) {
			            if( (event.getAction() == KeyEvent.ACTION_DOWN) ){            	
			                WebView webView = (WebView) v;		                
			                switch (keyCode) {		                
			                    case KeyEvent.KEYCODE_BACK:
			                        if (webView.canGoBack()) {
			                        	_didFinishLoading(0, "WebView:canGoBack:true");
			                        } 
			                        else {
			                        	_didFinishLoading(0, "WebView:canGoBack:false");
			                        }                                
			                        return true;
			                }
			            }
			            return false;
			        }
			    }); 
				
				instance.mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, final String urlString) {
						if(urlString.startsWith("file://")
							|| urlString.startsWith("javascript:")) {
							return false;
						}
						// check if js callback
						try {
							// On a scheme match the callback is posted and true stops the WebView
							// from navigating. A URL without a scheme makes getScheme return null,
							// and that exception, like a malformed URL rejected by URI.create, is
							// caught, so the URL falls through to the native check.
							URI uri = URI.create(urlString);
							if(uri != null && uri.getScheme().equals(instance.mJSScheme)) {
								m_activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										_onJsCallback(0, urlString);
									}
								});
								return true;
							}
						} catch (Exception e) {
							Log.e("SingleWebViewClient", "Failed to create URI from url");
						}

						// r[0] starts true, so the load stays blocked unless the worker writes
						// false into it. This thread waits until the latch reaches zero; if
						// interrupted, whatever r holds at that moment is returned.
						boolean[] r = {true};
						CountDownLatch l = new CountDownLatch(1);
						m_activity.runOnUiThread(new ShouldStartLoadingWorker(l, r, 0, urlString));
						try {
							l.await();
						} catch (InterruptedException e) {
							Log.e("SingleWebViewClient", "'shouldOverrideUrlLoading is failed");
						}
						
						return r[0];						
					}

					@Override
					public void onPageFinished(WebView view, final String url) {
						super.onPageFinished(view, url);
						// Finish and failure events are posted to the UI thread and always
						// reported with timestamp 0.
						m_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_didFinishLoading(0, url);
							}
						});
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						m_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_didFailLoading(0, failingUrl);
							}
						});
					}
				});

				instance.mWebView.setWebChromeClient(new WebChromeClient());

				instance.mWebView.requestFocus();
							
				// The WebView fills mViewGroup, but mView itself is not in the dialog until
				// setWebViewRect calls setContentView.
				instance.mViewGroup.addView(instance.mWebView, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
		
		return 0;
	}
	
	/**
	 * Runs only while a WebView exists: it is detached and paused before destroy is called last.
	 * mWebView is then nulled so later calls skip it, and mWebViewVis is reset so the next
	 * setVisible(true) is not swallowed by its early return.
	 */
	public static void removeWebView(int timestamp)
	{
		m_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					instance.mViewGroup.removeAllViews();
					
					instance.mWebView.clearHistory();
					instance.mWebView.clearCache(true);
					instance.mWebView.onPause();
		            instance.mWebView.removeAllViews();
					instance.mWebView.destroyDrawingCache();
					instance.mWebView.pauseTimers();
		            instance.mWebView.destroy();
		            
		            instance.mWebView = null;
		            instance.mWebViewVis = false;
		            
		            // mView has a parent only once setWebViewRect put it into the dialog.
		            if (instance.mView.getParent() != null) {
		            	((ViewGroup)instance.mView.getParent()).removeView(instance.mView);
		            }
		            
		            // Dismissed only after mView is detached; the dialog is then dropped, so
		            // createWebView must run again before the view can be shown.
		            instance.mWebViewDialog.dismiss();
		            instance.mWebViewDialog = null;
				}
			}
		});
	}	
	
	/**
	 * Returns early when the requested state already matches. mWebViewVis is updated before the
	 * null check, so the flag is recorded even when no WebView exists.
	 */
	public static void setVisible(int timestamp,final boolean visible)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebViewVis == visible) {
					return;
				}
				instance.mWebViewVis = visible;
				if(instance.mWebView != null)
				{
					if(visible)
					{
						// hide the system bars (immersive on API 19+)
						Window mWindow = instance.mWebViewDialog.getWindow();
						int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0x1606 : 0x606;
						mWindow.getDecorView().setSystemUiVisibility(uiOption);

						// allow drawing into the display cutout
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
						{
							WindowManager.LayoutParams lp = mWindow.getAttributes();
							lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
							mWindow.setAttributes(lp);
						}

						instance.mWebViewDialog.show();
					}
					else
					{
						// Hides the dialog but keeps the WebView and its page.
						instance.mWebViewDialog.cancel();
					}
					
					instance.mWebView.setVisibility(visible?View.VISIBLE:View.GONE);
					if(visible) {
						instance.mWebView.resumeTimers();
						// Focus is requested 500 ms later on the UI thread, and only if the view
						// still exists and is still marked visible at that moment.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								if(instance.mWebView != null && instance.mWebViewVis) {
									instance.mWebView.requestFocus();
								}
							}
						}, 500);
					}
					instance.mBackButton.setVisibility(instance.mBackButtonVis && instance.mWebViewVis ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
	/**
	 * Re-applies the window flags and re-shows the dialog only when a WebView exists and is marked
	 * visible. Unlike setVisible, it requests focus at once and changes no flags.
	 */
	public static void leaveInactive()
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null && instance.mWebViewVis)
				{
					// hide the system bars (immersive on API 19+)
					Window mWindow = instance.mWebViewDialog.getWindow();
					int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0x1606 : 0x606;
					mWindow.getDecorView().setSystemUiVisibility(uiOption);

					// allow drawing into the display cutout
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					{
						WindowManager.LayoutParams lp = mWindow.getAttributes();
						lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
						mWindow.setAttributes(lp);
					}

					instance.mWebViewDialog.show();
					instance.mWebView.setVisibility(View.VISIBLE);
					instance.mWebView.resumeTimers();
					instance.mWebView.requestFocus();
					instance.mBackButton.setVisibility(instance.mBackButtonVis ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
	
	/**
	 * The flag is stored even with no WebView; setVisible applies it later.
	 */
	public static void setBackButtonVisible(int timestamp,final boolean vis)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				instance.mBackButtonVis = vis;
				if(instance.mWebView != null)
				{					
					instance.mBackButton.setVisibility(instance.mBackButtonVis && instance.mWebViewVis ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
	
	/**
	 * A color of 0 is fully transparent in ARGB, and the software layer is set reflectively; any
	 * failure is only printed.
	 */
	public static void setBackgroundTransparent(int timestamp)
	{
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			m_activity.runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					if(instance.mWebView != null)
					{
						instance.mWebView.setBackgroundColor(0);
						try {
							Method method = instance.mWebView.getClass().getMethod(
									"setLayerType", new Class[] { int.class,	Paint.class });
							// The method is reached by reflection, matching the SDK_INT guard.
							method.invoke(instance.mWebView, View.LAYER_TYPE_SOFTWARE, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Alpha is applied reflectively; exceptions are printed and the WebView is left as it was.
	 */
	public static void setOpacityWebView(int timestamp,final float alpha)
	{
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			m_activity.runOnUiThread(new Runnable() {							
				public void run() {
					if(instance.mWebView != null) {
						try {
							Method method = instance.mWebView.getClass().getMethod("setAlpha", float.class);
							method.invoke(instance.mWebView, alpha); 
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * The margins place mView at left/top inside the dialog, and the explicit width and height
	 * replace WRAP_CONTENT. setContentView here is what gives mView a parent, which removeWebView
	 * checks.
	 */
	public static void setWebViewRect(int timestamp, final int left, final int top, final int maxWidth, final int maxHeight)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = left;
					params.topMargin = top;
					params.width = maxWidth;
					params.height = maxHeight;
					params.gravity = Gravity.LEFT|Gravity.TOP;
					instance.mWebViewDialog.setContentView(instance.mView,params);
					// scale the back button relative to a 1334x750 reference layout
					double btnScale = maxWidth/(double)maxHeight > 1334.0/750.0? maxHeight*1334.0/750.0/1334.0: maxWidth/1334.0;
					int btnWidth = (int)(btnScale*139.0);
					instance.mBackButton.getLayoutParams().width = btnWidth;
					// The height keeps the 139:92 proportion of the width.
					instance.mBackButton.getLayoutParams().height = (int)(btnWidth/139.0*92.0);
				}
			}
		});
	}
	
	public static void setJavascriptInterfaceScheme(int timestamp,final String scheme) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null scheme is stored as an empty string.
				instance.mJSScheme = scheme == null ? "" : scheme;
			}
		});
	}

	public static void loadHTMLString(int timestamp,final String data,final String basePath)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					// Null MIME type, encoding and history URL leave those choices to the WebView.
					instance.mWebView.loadDataWithBaseURL(basePath,data,null,null,null);
				}
			}
		});
	}
	
	public static void loadUrl(int timestamp,final String url,final boolean clearcache)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					// The cache mode stays in the settings and also applies to later loads until
					// the next loadUrl call changes it.
					if(clearcache)
					{
						instance.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					}
					else
					{
						instance.mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					}
					
					instance.mWebView.loadUrl(url);					
				}
			}
		});
	}
	
	public static void loadFile(int timestamp,final String filePath)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					// filePath is loaded as a URL exactly as given, with no scheme added.
					instance.mWebView.loadUrl(filePath);
				}
			}
		});
	}
	
	public static void stopLoading(int timestamp)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					instance.mWebView.stopLoading();
				}
			}
		});
	}
	
	public static void reload(int timestamp)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					instance.mWebView.reload();
				}
			}
		});
	}
	
	public static void goBack(int timestamp)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					instance.mWebView.goBack();
				}
			}
		});
	}
	
	public static void setBackgroundColor(int timestamp,final int bgColor)
	{
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			m_activity.runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					if(instance.mWebView != null)
					{
						// RGBA -> ARGB
						instance.mWebView.setBackgroundColor((bgColor&0xFF)<<24|((bgColor>>24)&0xFF)<<16|((bgColor>>16)&0xFF)<<8|((bgColor>>8)&0xFF));
						try {
							Method method = instance.mWebView.getClass().getMethod(
									"setLayerType", new Class[] { int.class,	Paint.class });
							method.invoke(instance.mWebView, View.LAYER_TYPE_SOFTWARE, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	public static void goForward(int timestamp)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					instance.mWebView.goForward();
				}
			}
		});
	}
	
	public static void evaluateJS(int timestamp,final String js)
	{
		m_activity.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(instance.mWebView != null)
				{
					// The script runs by loading it as a javascript: URL, a scheme that
					// shouldOverrideUrlLoading passes through without a native check.
					instance.mWebView.loadUrl("javascript:"+ js);
				}
			}
		});
	}
	
	public static void setScalesPageToFit(int timestamp,final boolean scalesPageToFit) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (instance.mWebView != null) {
					instance.mWebView.getSettings().setSupportZoom(scalesPageToFit); // 支持缩放
				}
			}
		});
	}
	
}
