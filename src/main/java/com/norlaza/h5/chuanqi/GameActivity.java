package com.norlaza.h5.chuanqi;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlaza.h5.chuanqi.util.CallSDK;
import com.norlaza.util.GALog;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GameActivity extends Activity {
	/**
	 * Static so that the static reload(url) can reach it. It stays null until onViewInitFinished
	 * creates it, so reload calls need that callback to have run first.
	 */
	private static X5WebView x5WebView;

	private ImageView juhua;
	private Animation animation;
	private static String baseUrl =  "http://game.example/newGame/minAndroidGameStart2";
	public static String PUBLIC_SERVER = "http://game.example/newGame/minAndroidLogin";

	/**
	 * channelId is filled in onCreate from metadata. appId and appKey are passed to CallSDK.init
	 * and into the URLs as they stand at that moment; this class assigns neither.
	 */
	protected static String channelId;
	protected static String appId;
	protected static String appKey;

	private ImageView imageView;

	private ViewGroup mViewParent;

	public void hideNavigationBar(){
		// API 12–18 can only hide the navigation bar. From API 19 the sticky immersive flag keeps
		// both bars hidden and lets a swipe reveal them only briefly.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON, which stops the display from sleeping while this window
	 * is visible.
	 */
	public static void keepScreenLongLight(Activity activity,boolean isOpenLight) {

		Window window=activity.getWindow();
		if (isOpenLight) {

			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		} else {

			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keepScreenLongLight(this,true);
		setContentView(getResources().getIdentifier("activity_game", "layout", this.getApplicationContext().getPackageName()));

		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// The channel id is read as an int and turned into a string. Missing metadata, or a
			// missing key, gives "0". If the package lookup fails, channelId keeps its previous
			// value.
			channelId = (appInfo.metaData != null ? appInfo.metaData.getInt("norlazaChannelId") : 0)+"" ;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		hideNavigationBar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Re-applies the hidden navigation whenever the system bars become visible again.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener(){
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				 hideNavigationBar();
			}
		});

        setContentView(getResources().getIdentifier("activity_game", "layout", this.getApplicationContext().getPackageName()));
		// Layout, id, drawable and anim resources are all resolved by name at runtime through
		// getIdentifier in the app's own package.
		mViewParent = (ViewGroup) findViewById(getResources().getIdentifier("mainlayout", "id", this.getApplicationContext().getPackageName()));
        CallSDK.onCreate(this);
        // CallSDK.onCreate runs before init, with the values held at this moment.
        CallSDK.init(this, appId, appKey, channelId);
		initView();
	}

	void initView(){
		imageView = new ImageView(this);
		imageView.setBackgroundResource(getResources().getIdentifier("loading", "drawable", this.getApplicationContext().getPackageName()));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Splash image added first; both overlays are later brought in front of the web view.
		mViewParent.addView(imageView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


		juhua = new ImageView(GameActivity.this);
		juhua.setBackgroundResource(getResources().getIdentifier("sdk_loading", "drawable", this.getApplicationContext().getPackageName()));
		animation = AnimationUtils.loadAnimation(GameActivity.this, getResources().getIdentifier("sdk_loading_dialog_anim", "anim", this.getApplicationContext().getPackageName()));
		LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
		animation.setInterpolator(lin);
		juhua.startAnimation(animation);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		mViewParent.addView(juhua, params);

		HashMap<String, Object> map = new HashMap<String, Object>();
		// TBS settings are applied before initX5Environment so that they take effect for the
		// engine being started.
		map.put("use_private_classloader", true);
		QbSdk.initTbsSettings(map);
		// arg0 is not checked, so the web view is built whether or not the X5 core loaded.
		QbSdk.initX5Environment(this.getApplicationContext(), new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean arg0) {

				GALog.print("init Finished");
				try {
					x5WebView = new X5WebView(GameActivity.this, null);
					x5WebView.setWebChromeClient(new WebChromeClient());
					mViewParent.addView(x5WebView, new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					x5WebView.setBackgroundColor(Color.BLACK);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						x5WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					}
					x5WebView.setWebViewClient(client);
					// addView put the web view on top, so the splash image and spinner are raised
					// again to cover it until the page sends hideLoading.
					imageView.bringToFront();
					juhua.bringToFront();
					reload();
				}catch (Exception e){
					GALog.print(e.toString());
				}
			}

			@Override
			public void onCoreInitFinished() {

			}
		});


		// Runs 500 ms after initView, independent of the X5 startup, so login can open before the
		// page has loaded.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CallSDK.showLogin(GameActivity.this);
			}
		}, 500);

	}

	private WebViewClient client = new WebViewClient() {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels that load instead of continuing.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			Log.i("norlaza","url = "+url);
			if (url.startsWith("norlaza://")) {
				if (url.startsWith("norlaza://callLogout")) {
					// Logout brings back the splash and the spinner, restarts the spinner, then
					// calls CallSDK.logout.
					imageView.setVisibility(View.VISIBLE);
					juhua.setVisibility(View.VISIBLE);
					imageView.bringToFront();
					juhua.bringToFront();
					juhua.startAnimation(animation);
					CallSDK.logout();
				} else if (url.startsWith("norlaza://callLogin")) {
					CallSDK.sendUid();
				} else if (url.startsWith("norlaza://hideLoading")) {
					juhua.clearAnimation();
					juhua.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
				} else if (url.startsWith("norlaza://applePay")) {
					// Splits the query on & and then on =; parts without a value are dropped, and
					// text after a second = is lost. For example, "money=600&pname=Gold%20Pack"
					// gives money 600 and pname "Gold Pack". Only pname is URL-decoded.
					String prefix = "norlaza://applePay?";
					String query = url.substring(prefix.length());
					String[] pairs = query.split("&");
					Map<String, String> map = new HashMap<String, String>();
					for (String s : pairs) {
						String[] param = s.split("=");
						if (param.length > 1)
							map.put(param[0], param[1]);
					}

					// money must be a decimal integer string.
					int money = Integer.valueOf(map.get("money"));
					try {
						String product_name = URLDecoder.decode(map.get("pname"), "utf-8");
						CallSDK.payment(GameActivity.this, money, product_name, map.get("roleId"),
                                map.get("serverId"), map.get("level"), map.get("vipLevel"), map.get("cpOrderId"), map.get("cp_expand"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("norlaza://callRoleRegister")) {
					// Same parsing as applePay, reading role_id and role_name.
					String prefix = "norlaza://callRoleRegister?";
					String query = url.substring(prefix.length());
					String[] pairs = query.split("&");
					Map<String, String> map = new HashMap<String, String>();
					for (String s : pairs) {
						String[] param = s.split("=");
						if (param.length > 1)
							map.put(param[0], param[1]);
					}
					String roleId = map.get("role_id");
					String roleName = map.get("role_name");
					CallSDK.roleRegist(roleId, roleName);
				} else if (url.startsWith("norlaza://callRoleLogin")) {
					// Same parsing, with each pair and the resulting map written to the log.
					String prefix = "norlaza://callRoleLogin?";
					String query = url.substring(prefix.length());
					String[] pairs = query.split("&");
					Map<String, String> map = new HashMap<String, String>();
					for (String s : pairs) {
						GALog.print(s);
						String[] param = s.split("=");
						if (param.length > 1)
							map.put(param[0], param[1]);
					}
					GALog.print(map.toString());
					String roleId = map.get("role_id");
					String roleName = map.get("role_name");
					CallSDK.roleLogin(roleId, roleName);
				} 
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		// Serves "norlaza://" requests from the app's assets
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
			String scheme = "norlaza://";
			String url = webResourceRequest.getUrl().toString();
			if (url.startsWith(scheme)) {
				String imgPath = url.substring(scheme.length());
				if (isAssetPath(imgPath)) {
					try {
						InputStream open = getAssets().open(imgPath);
						return new WebResourceResponse("image/jpg", "UTF-8", open);
					} catch (Exception e) {
						// If opening the asset fails, the request falls through to default
						// handling.
						e.printStackTrace();
					}
				}
			}
			return super.shouldInterceptRequest(webView, webResourceRequest);
		}

	};
	/**
	 * Accepts only relative paths with no backslash and no "." or ".." segment: "img/a.jpg"
	 * passes, while "img/../x", "/a" and "" are rejected.
	 */
	private static boolean isAssetPath(String path) {
		if (path.isEmpty() || path.startsWith("/") || path.indexOf('\\') >= 0) {
			return false;
		}
		for (String segment : path.split("/")) {
			if (segment.equals("..") || segment.equals(".")) {
				return false;
			}
		}
		return true;
	}
	/**
	 * A null url reloads the start page without the id=1 parameter that the private reload adds.
	 */
	public static void reload(String url){
		GALog.print("abcurl == "+url );
		if(url == null)
			x5WebView.loadUrl(baseUrl+"?channel_id="+channelId+"&appid="+appId+"&os=android");
		else
			x5WebView.loadUrl(url);
	}
	private void reload(){
		Log.i("abc",baseUrl+"?channel_id="+channelId+"&appid="+appId+"&os=android&id=1");
		x5WebView.loadUrl(baseUrl+"?channel_id="+channelId+"&appid="+appId+"&os=android&id=1");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is passed to CallSDK.exit and never to super, so the default finish does not
		// happen, even though false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallSDK.exit(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	protected void onResume() {
		// Fullscreen is applied again on each resume.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Forwards the lifecycle to CallSDK before the framework call.
		CallSDK.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		CallSDK.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
