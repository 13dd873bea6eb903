/*
 * Single entry point for the game: init reads the channel id from manifest meta-data and resolves
 * the real one. It then sets up every center with appid, appkey and that channel, wires the
 * floating menu and starts the relogin and heartbeat timers. The other public methods forward to
 * those centers or start SDK activities from the application context. init has to run first, since
 * cxt, activity and delegate are only set there. The saved channel id in AccountInfo and the
 * logged-in account in GALoginCenter are the shared state that steers the channel lookup and both
 * timers.
 */
package com.norlaza.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.norlaza.center.GAAdverCenter;
import com.norlaza.center.GAGSCenter;
import com.norlaza.center.GALoginCenter;
import com.norlaza.center.GAPaymentCenter;
import com.norlaza.center.TDCenter;
import com.norlaza.center.ToutiaoCenter;
import com.norlaza.center.payment.AlipayCenter;
import com.norlaza.fragment.SGAutoLoginFragment;
import com.norlaza.suspension.FloatButton;
import com.norlaza.util.AccountInfo;
import com.norlaza.util.GALog;

import java.util.Timer;
import java.util.TimerTask;

public class NorlaZaSdk {

	/**
	 * Created lazily by the first getInstance call.
	 */
	private static NorlaZaSdk instance = null;

	private Context cxt;
	private Activity activity;
	private NorlaZaDelegate delegate;
	private Timer reloginTimer;
	private Timer heartbeatTimer;
	
	private NorlaZaSdk() {
	}

	public static NorlaZaSdk getInstance() {
		if (instance == null) {
			instance = new NorlaZaSdk();
		}
		return instance;
	}
	
	public NorlaZaDelegate getDelegate(){
		return delegate;
	}


	/**
	 * 根据apk包和已经保存的渠道号，来确定 真实渠道号
	 * @param accountInfo
	 * @param packageChannelId
	 * @return
	 */
	private String checkChannelId(AccountInfo accountInfo, String packageChannelId) {
		// For a package id "123" (below 50000), a saved id such as "60001" wins and is returned;
		// with nothing saved, "123" is returned. For "70000", that value is saved and returned. A
		// non-numeric id such as "abc" makes valueOf throw, and it is returned unchanged.
		String channelId = null;
		try {
			Integer intPackageChannelId = Integer.valueOf(packageChannelId);
			if (intPackageChannelId != null && intPackageChannelId < 50000) {
				channelId = accountInfo.getChannelId();
				GALog.print("realchannelId = " + channelId);
				if (channelId != null && !channelId.equals("")) {
					return channelId;
				}
			} else {
				accountInfo.saveChannelId(packageChannelId);
			}
		} catch (Exception e) {
			// 渠道号无法解析时直接使用包内渠道号
		}

		return packageChannelId;
	}

	public void init(Activity activity, String appid, String appkey, NorlaZaDelegate sdkDelegate) {
		String channelId = "";
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for an absent key, so a missing entry (or no meta-data at all)
			// gives "0", never an empty string.
			channelId = "" + (info.metaData != null ? info.metaData.getInt("norlazaChannelId") : 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		FloatButton.getIntance().init(activity);

		delegate = sdkDelegate;

		this.activity = activity;
		// Activities and toasts use the application context; starting an activity from a
		// non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which showActivity and showPayment
		// set.
		cxt = activity.getApplicationContext();
		AccountInfo accountInfo = AccountInfo.getInstance(); //保持登录状态信息

		// AccountInfo must be initialised before checkChannelId reads or saves the stored channel
		// id.
		accountInfo.init(cxt);

		String realChannelId = checkChannelId(accountInfo, channelId);
        GALog.print("2realChannelId = " + realChannelId);

		// SdkUtil is set up before any center and before NorlaZaPaymentActivity, which takes its
		// Res from it.
		SdkUtil.getInstance().init(this.cxt);
		GALoginCenter.getInstance().init(activity, appid, appkey, realChannelId);
		GAAdverCenter.getInstance().init(appid, appkey, realChannelId);
		GAGSCenter.getInstance().init(appid, appkey, realChannelId);
		GAPaymentCenter.getInstance().init(appid, appkey, realChannelId);
		AlipayCenter.getInstance().init(activity, appid, appkey, realChannelId);
		TDCenter.getInstance().init(cxt);
		ToutiaoCenter.getInstance().init(activity);


		//渠道号小于50000时，向服务器确认真实渠道号
        GALog.print("1 ----------->" + Integer.valueOf(realChannelId));
		// A channel below 50000 is confirmed with the server. On success, a non-empty err is taken
		// as the new id, say "60001": it is saved and pushed to the ad, GS and payment centers,
		// and a logged-in account logs in again. On the next init, the saved "60001" is at least
		// 50000, so the server is not asked again.
		if (Integer.valueOf(realChannelId) < 50000) {
            GALog.print("2 ----------->" + Integer.valueOf(realChannelId));
            GALoginCenter.getInstance().checkChannelId(new GALoginCenter.GALoginCenterListener() {
                @Override
                public void completion(Boolean isSuccess, String err) {
                    GALog.print("isSuccess = " + isSuccess + " err = " + err);

                    AccountInfo accountInfo = SdkUtil.getInstance().getAccountInfo();
                    if (isSuccess && err != null && !err.equals("")) {
                        accountInfo.saveChannelId(err);
                        GAAdverCenter.getInstance().setChannelId(err);
                        GAGSCenter.getInstance().setChannelId(err);
                        GAPaymentCenter.getInstance().setChannelId(err);

                        if (GALoginCenter.getInstance().getAccount() != null) {
                            GALoginCenter.getInstance().doLoginAgain(); //重新请求登录
                        }
                    }
                }
            });
		}


		// Menu index 0 opens the account page, 1 the service page, 2 logs out; any other index is
		// ignored.
		FloatButton.setListener(new FloatButton.FloatButtonClickListener() {
			
			@Override
			public void click(int index) {
				switch (index) {
				case 0:
					showWebActivity(NorlaZaWebActivity.TYPE.ACCOUNT);
					break;
					
				case 1:
					showWebActivity(NorlaZaWebActivity.TYPE.SERVICE);
					break;
					
				case 2:
					logout();
					break;

				default:
					break;
				}
			}
		});



		//已登录时定时重新登录
		TimerTask reloginTask = new TimerTask() {
			@Override
			public void run() {
				if(GALoginCenter.getInstance().getAccount() != null){
					GALoginCenter.getInstance().doLoginAgain();
				}
			}
		};
		// Runs first immediately, then every 2 × 60 × 60 × 1000 = 7,200,000 ms, on the Timer's own
		// thread. Each init call replaces the timers of the one before.
		if (reloginTimer != null) {
			// Both timers are always created together, so heartbeatTimer is never null when
			// reloginTimer is set.
			reloginTimer.cancel();
			heartbeatTimer.cancel();
		}
		reloginTimer = new Timer();
		reloginTimer.schedule(reloginTask, 0, 2 * 60 * 60 * 1000);// 2个小时

		// Runs at once and then every 5 × 60 × 1000 = 300,000 ms on its own Timer thread, only
		// while an account is logged in. A successful heartbeat reply logs the user out.
		TimerTask heartbeatTask = new TimerTask() {
			@Override
			public void run() {
				if(GALoginCenter.getInstance().getAccount() != null){
					GALoginCenter.getInstance().doHeartbeat(new GALoginCenter.GALoginCenterListener() {
						@Override
						public void completion(Boolean isSuccess, String err) {
							if (isSuccess) {
								logout(); //下线
							}
						}
					});
				}
			}
		};
		heartbeatTimer = new Timer();
		heartbeatTimer.schedule(heartbeatTask, 0, 5 * 60 * 1000);// 5分钟



		// Reported with true as soon as setup is done; the server channel check above may still be
		// running.
		if (delegate != null) {
			delegate.onInitFinish(true);
		}
		
		GALog.print("GALoginSDK init finish");
	}

	private void showActivity() {
		Intent intent = new Intent();
		intent.setClass(cxt, NorlaZaMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
        GALog.print("come in showActivity");
	}

	private void showWebActivity(NorlaZaWebActivity.TYPE type){
		NorlaZaWebActivity.startWebActivity(cxt, type);
	}

	public void showLogin() {
        GALog.print("come in showLogin");
        GALog.print("instance = " + NorlaZaMainActivity.getInstance());

        // Only opens the login screen when no NorlaZaMainActivity instance exists. The auto-login
        // or login view is chosen right after startActivity, which returns before the new activity
        // is created.
        if (NorlaZaMainActivity.getInstance() == null) {
            showActivity();

            boolean isAutoLogin = SGAutoLoginFragment.isAutoLogin();
            if (isAutoLogin) {
                NorlaZaMainActivity.showAutoLoginView();
            } else {
                NorlaZaMainActivity.showLoginView();
            }
        }
	}

	public void showBind() {
		// Unlike showLogin, this always starts a new NorlaZaMainActivity without checking for an
		// existing one.
		showActivity();
		NorlaZaMainActivity.showBindPhoneView();
	}

	public void showUserCenter() {
		showActivity();
		NorlaZaMainActivity.showUserCenterView();
	}

	public void showPayment(int money, String productName ,final String account, String roleId,
			String serverId, String cpOrderid, final String cpExpand){
		// Amounts of 0 or less are rejected.
		if (money <= 0) {
			Toast.makeText(cxt, "支付金额为0", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The order is recorded in GAPaymentCenter before the payment activity starts, because
		// that activity reads its page URL and order id from there. A null cpExpand is sent as an
		// empty string.
		if (account == null) {
			Toast.makeText(cxt, "uid为null", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String expand = cpExpand;
		if (cpExpand == null) {
			expand = "";
		}

		GAPaymentCenter.getInstance().createOrder(money, productName, account, roleId, serverId, cpOrderid, expand);

		Intent intent = new Intent();
		intent.setClass(cxt, NorlaZaPaymentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
	}

    public void showPayment(int money, String productName ,final String account, String roleId,
                            String serverId, String cpOrderid, final String cpExpand, final GAPaymentCenter.PaymentCallback cb){
        if (money <= 0) {
            Toast.makeText(cxt, "支付金额为0", Toast.LENGTH_SHORT).show();
            return;
        }

        if (account == null) {
            Toast.makeText(cxt, "uid为null", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the overload above, cpExpand reaches createOrder unchanged, null included.
        GAPaymentCenter.getInstance().createOrder(money, productName, account, roleId, serverId, cpOrderid, cpExpand);
        // Stored for NorlaZaPaymentActivity.checkcallback, which reports the order result to this
        // callback.
        GAPaymentCenter.getInstance().setCb(cb);

        Intent intent = new Intent();
        intent.setClass(cxt, NorlaZaPaymentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

	/**
	 * 注销登录
	 */
	public void logout() {
		// Order: hide the floating button, tell the delegate, clear the saved session, then log
		// out of GALoginCenter. This also runs on the heartbeat Timer thread, so onLogout may be
		// called off the main thread.
		FloatButton.closeFloatButton();
		delegate.onLogout();
		
		SdkUtil.getInstance().getAccountInfo().cleanSession();

		GALoginCenter.getInstance().logout();
	}
	
	public void exit(Context context, final NorlaZaExit exit) {
		// The dialog is built on the caller's context. Confirming closes the floating button
		// before onsuccessful, cancelling calls oncancel, and a null exit just closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("是否退出游戏?");
		dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FloatButton.closeFloatButton();
				if (exit != null) {
					exit.onsuccessful();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (exit != null) {
					exit.oncancel();
				}
			}
		}).show();
	}
	
	public void onResume(){
		// Forwards lifecycle events using the activity saved by init.
		ToutiaoCenter.getInstance().onResume(activity);
	}
	
	public void onPause(){
		ToutiaoCenter.getInstance().onPause(activity);
	}

	/**
	 * 角色注册
	 * @param roleId
	 * @param roleName
	 */
	public void roleRegist(String roleId, String roleName) {
		GAGSCenter.getInstance().roleRegist(roleId, roleName);
	}

	/**
	 * 角色登录
	 * @param roleId
	 * @param roleName
	 */
	public void roleLogin(String roleId, String roleName) {
		// Role login is reported to GAGSCenter as accLogin.
		GAGSCenter.getInstance().accLogin(roleId, roleName);
	}

	/**
	 * 绑定礼包码
	 * @param roleId
	 * @param roleName
	 * @param giftCode
	 */
	public void bindGiftCode(String roleId, String roleName, String giftCode) {
		// Binds a gift code to the given role through GAGSCenter.
		GAGSCenter.getInstance().gsBind(roleId, roleName, giftCode);
	}
}
