/*
 * Handles WeChat login and payment through one shared instance. onCreate must run first to create
 * api and pass the launching intent to handleIntent, and onNewIntent does the same for later
 * intents; both deliver results to onResp. Login sends an auth request, and onResp passes the
 * returned code to WXHttp, which swaps it for an access token on a background thread and stores
 * openid and token in the inherited uid and token fields. Payment asks the game server for a
 * prepaid order on a background thread and hands it to the WeChat app, and the outcome again
 * arrives through onResp.
 */
package com.norlaza.center;

import android.app.Activity;
import android.content.Intent;

import com.norlaza.loginsdk.Setting;
import com.norlaza.util.GALog;
import com.norlaza.util.Http_Client;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatCenter extends Center implements IWXAPIEventHandler {
	
	private static WeChatCenter instance;
	private WeChatCenter(){}
	public static WeChatCenter getInstance() {
		if (instance == null) {
			instance =  new WeChatCenter();
		}
		return instance;
	}
	
	
	// 登陆回调
	private WeChatCenterListener listener;
	/**
	 * Used for both login and payment; a successful login passes the full token JSON as msg, other
	 * outcomes pass an empty or short error text, and the call may come from a worker thread.
	 */
	public interface WeChatCenterListener {
		abstract void completion(Boolean isSuccess, String msg);
	}
	
	// 支付回调
	private WeChatCenterListener pay_listener;
	
	private IWXAPI api;
	
	public void init(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
	
	/**
	 * Returns false until init has set appId and onCreate has created api.
	 */
	public Boolean isInstalled() {
		if (appId == null) {
			return false;
		}
		if (api != null) {
			return api.isWXAppInstalled();
		}
		return false;
	}
	
	/**
	 * Creates its own API handle, so it can be used before onCreate.
	 */
	public static Boolean isInstalled(Activity act) {
		IWXAPI api = WXAPIFactory.createWXAPI(act, null);
		return api.isWXAppInstalled();
	}
	
	public void onCreate(Activity act) {
        api = WXAPIFactory.createWXAPI(act, null);
    	api.handleIntent(act.getIntent(), this);
    }
	
	public void onNewIntent(Intent intent) {
		api.handleIntent(intent, this);
	}
	
	
	// 登录
	public void login(WeChatCenterListener listener){
		// If this check fails, nothing is sent and the listener is never called.
		if (isInstalled()) {
			api.registerApp(appId);
			this.listener = listener;
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			api.sendReq(req);
		}
	}
	
	public boolean payment(WeChatCenterListener listener){
		// Unlike login, this reads api directly, so onCreate must already have run.
		if (api.isWXAppInstalled()) {
			this.pay_listener = listener;
			Map<String,String> map = new HashMap<String, String>();
			GAPaymentCenter paymentCenter = GAPaymentCenter.getInstance();
			map.put("money", "" + paymentCenter.getIntMoney());
			map.put("body", paymentCenter.getProductName());
			map.put("diy", paymentCenter.getJsonStr());
			// The query carries money from getIntMoney, the product name and the JSON string from
			// GAPaymentCenter, encoded by mapToHttpString after the login center's appId.
			final String url = Setting.getGobleBaseUrl()+GALoginCenter.getInstance().appId+"/RequestWxpayOrders?"+Http_Client.mapToHttpString(map);
			Runnable networkTask = new Runnable() {         
				@Override    
				public void run() {                    
					String httpReturn = Http_Client.httpClientGet(url);  
					if (httpReturn != null) {
						try {
							JSONObject jObj = new JSONObject(httpReturn);
							int ret = jObj.optInt("ret");
							// Only ret 1 leads to a pay request; any other ret, a null reply or
							// bad JSON falls through to a failed completion below.
							if (ret == 1) {
								JSONObject data = new JSONObject(jObj.optString("data"));
								GALog.print("json = "+data);
								String appid = data.getString("appid");
								GALog.print("appid = "+appid);
								api.registerApp(appid);
								PayReq reg = new PayReq();
								reg.appId = appid;
								reg.partnerId = data.getString("mch_id");
								reg.prepayId = data.getString("prepay_id");
								reg.nonceStr = data.getString("nonce_str");
								reg.timeStamp = data.getString("timestamp");
								// Fixed package value for the pay request; the signature itself
								// comes from the server's orderSign.
								reg.packageValue = "Sign=WXPay";
								reg.sign = data.getString("orderSign");
								api.sendReq(reg);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					GALog.print("httpReturn = "+httpReturn);
					pay_listener.completion(false, "");
				}
			};
			Thread  networkThread = new Thread(networkTask);          
			networkThread.start();
			// True only means the order request has started; the result comes later through
			// pay_listener.
			return true;
		}
		return false;
	}

	@Override
	public void onReq(BaseReq req) {
		
	}
	
	
	@Override
	public void onResp(BaseResp resp) {
		int payCode;
	    switch (resp.getType()) {
			// Type 5 is treated as a payment response; errCode 0 counts as success and any other
			// code as failure.
			case 5: // 支付
				payCode = resp.errCode;
				GALog.print("payCode = "+payCode);
				boolean isSuccess = payCode == 0;
				if (pay_listener != null) {
					pay_listener.completion(isSuccess,"");
				}
				break;
			default:
				 // Every other response type is handled as a login response, and the cast to
				 // SendAuth.Resp depends on that.
				 switch (resp.errCode) {
			        case BaseResp.ErrCode.ERR_OK: //用户同意
			        	String code = ((SendAuth.Resp)resp).code;
			        	WXHttp(code);
			            break;
			        default:
			        	if (listener != null) {
			        		listener.completion(false, "");
			        	}
			            break;
				 }
				break;
		}
	}
	
	/**
	 * 微信登陆
	 * @param code
	 */
	private void WXHttp(final String code) {
		// Without a login listener the code is dropped and no token request is made.
		if (listener != null) {
			final String verifyUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=";
			final StringBuffer WXUrl= new StringBuffer(verifyUrl);
			WXUrl.append(appId);
			WXUrl.append("&secret=");
			WXUrl.append(appKey);
			WXUrl.append("&code=");
			WXUrl.append(code);
			WXUrl.append("&grant_type=authorization_code");
			Runnable networkTask = new Runnable() {
				@Override
				public void run() {
					String httpReturn = Http_Client.httpClientGet(WXUrl.toString());
					String errString = "";
					if (httpReturn != null) {
						try {
							JSONObject jObj = new JSONObject(httpReturn);
							String access_token = jObj.optString("access_token");
							String openid = jObj.optString("openid");
							String result = jObj.toString();
							// These fields are overwritten even when the reply has no token,
							// because optString yields "" for missing keys.
							account = "";
							uid = openid;
							token = access_token;
							if (!access_token.equals("") && !openid.equals("")) {
								listener.completion(true, result);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errString = "登陆结果出错";
						}
					}
					// A null reply reports a network error, bad JSON reports a result error, and
					// parseable JSON without both token and openid reports an empty message.
					if (httpReturn == null) {
						errString = "网络错误";
					}
					listener.completion(false, errString);
				}
			};
			Thread networkThread = new Thread(networkTask);
			networkThread.start();
		}
	}

}
