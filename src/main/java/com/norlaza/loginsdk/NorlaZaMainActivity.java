/*
 * Hosts every SDK screen as a fragment in one container inside a single activity. Static show
 * methods swap the fragment when an activity instance exists. Most of them otherwise store a code
 * in showViewCode, which onCreate reads once to pick the first screen and then resets to 0. The
 * static instance is set in onCreate and cleared in onDestroy, and every static helper checks it
 * first. The current fragment is kept so that permission results other than request 123 can be
 * forwarded to it.
 */
package com.norlaza.loginsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norlaza.fragment.GAAuthorityFragment;
import com.norlaza.fragment.GABindPhoneFragment;
import com.norlaza.fragment.GAForgetPasswordFragment;
import com.norlaza.fragment.GALoginFragment;
import com.norlaza.fragment.GANeedbindFragment;
import com.norlaza.fragment.GAPaymentFragment;
import com.norlaza.fragment.GAPhoneLoginFragment;
import com.norlaza.fragment.GAQuickRegisterFragment;
import com.norlaza.fragment.GARegisterFragment;
import com.norlaza.fragment.GARegisterSuccessFragment;
import com.norlaza.fragment.GAResetPasswordFragment;
import com.norlaza.fragment.GASelectLoginFragment;
import com.norlaza.fragment.GAUserCenterFragment;
import com.norlaza.fragment.GAYKBindPhoneFragment;
import com.norlaza.fragment.GAbindresultFragment;
import com.norlaza.fragment.SGAutoLoginFragment;
import com.norlaza.suspension.FloatButton;
import com.norlaza.util.GALog;
import com.norlaza.util.Res;
import com.norlaza.util.SharePerencesUtil;
import com.norlaza.view.DropdownView;

@SuppressLint("NewApi")
public class NorlaZaMainActivity extends FragmentActivity {
	/**
	 * Live activity, or null before onCreate and after onDestroy; the static show methods route
	 * through it.
	 */
	private static NorlaZaMainActivity instance;
	private Res res;
	private static final int SELECTLOGINVIEW = 1;
	private static final int LOGINVIEW = 2;
	private static final int USERCENTERVIEW = 3;
	private static final int PAYMENTVIEW = 4;
	private static final int BINDVIEW = 5;
	private static final int YKBINDVIEW = 6;
	private static final int NEEDBINDVIEW = 7;
	private static final int AUTOLOGINVIEW = 8;
	private static final int AUTHORITYVIEW = 9;
	/**
	 * Pending screen code saved while no activity exists; 0 means none, and values match the
	 * constants above.
	 */
	private static int showViewCode = 0;
	private FragmentManager fgManager;
	protected Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GALog.print("norlaZa SDK v2.4");
		super.onCreate(savedInstanceState);
		res = SdkUtil.getInstance().getRes();
		setContentView(res.layout("activity_mainview"));
		fgManager = getSupportFragmentManager();
		instance = this;
		// instance is assigned first, so the show calls below replace the fragment rather than
		// just saving the code again.
		switch (showViewCode) {
		case SELECTLOGINVIEW:
			showSelectLogin();
			break;
		case LOGINVIEW:
			showLoginView();
			break;
		case USERCENTERVIEW:
			showUserCenterView();
			break;
		case PAYMENTVIEW:
			showPaymentView();
			break;
		case BINDVIEW:
			showBindPhoneView();
			break;
		case YKBINDVIEW:
			showYKBindPhoneView();
			break;
		case NEEDBINDVIEW:
			showNeedbindView();
			break;
		case AUTHORITYVIEW:
			showAuthorityView();
			break;
		case AUTOLOGINVIEW:
			// 跳转到自动登陆界面
			GALog.print("onCreate -----------------1");
			showAutoLoginView();
			break;

		default:
			break;
		}
		// Resetting the code means a later recreation of the activity does not reopen the same
		// screen.
		showViewCode = 0;

		
		GALog.print("come in GAMainActivity getPermissions");
	}
	 @Override
	    public void onRequestPermissionsResult(int requestCode,
	                                           String permissions[], int[] grantResults) {
		 GALog.print("come in onRequestPermissionsResult: "+requestCode);
	        switch (requestCode) {
	            // Request 123 is handled here and only logged, so it never reaches the fragment.
	            case 123:
	            	GALog.print("come in grantResults.length: "+grantResults.length);
	                if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	                {
	                    // Permission Granted
	                    GALog.print("获取了权限");
	                }
	                break;
	            default:
	            	// Other request codes go to the fragment last set by showFragment, if there is
	            	// one.
	            	if(fragment != null)
	            		fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            	break;

	        }
	    }

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// An open dropdown is closed at the touch point before the event goes through normal
		// dispatch.
		DropdownView.getInstance(this).closeAtPoint(ev);
		return super.dispatchTouchEvent(ev);
	}

	public static void HideActivity() {
		if (instance == null)
			return;
	}

	public static void ShowActivity() {
		if (instance == null)
			return;
		instance.setVisible(true);
	}

	public static void showFloatButton() {
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FloatButton.getIntance().show();
				}
			});
		}

	}

	public static View getMainFragment() {
		// Returns the fragment container view, or null when no activity is live.
		return instance != null ? instance.findViewById(instance.res.id("activity_main_container")) : null;
	}

	public static View getActivityLayout() {
		return instance != null ? instance.findViewById(instance.res.id("activity_view")) : null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for the back key skips the superclass handling, so back does not close
		// the SDK screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		GALog.print("on MainActivity is Destroy");
		// Cleared before teardown so that static calls arriving afterwards become no-ops instead
		// of touching a dead activity.
		instance = null;
		SharePerencesUtil.getInstance().SaveParams();
		super.onDestroy();

	}

	public void showFragment(Fragment f) {
		if (instance != null) {
			// Recorded so that permission results can be forwarded to whichever screen is showing.
			fragment = f; 
			// commitAllowingStateLoss lets the swap happen even after the activity has saved its
			// state, where a plain commit would throw; the change may then be lost on restore.
			fgManager.beginTransaction().replace(res.id("activity_main_container"), f).commitAllowingStateLoss();
		}

	}

	public static void showSelectLogin() {
		if (instance != null) {
			instance.showFragment(new GASelectLoginFragment());
		} else {
			showViewCode = SELECTLOGINVIEW;
		}
	}

	public static void showLoginView() {
		if (instance != null) {
			instance.showFragment(new GALoginFragment());
		} else {
			showViewCode = LOGINVIEW;
		}
	}

	public static void showAutoLoginView() {

		if (instance != null) {
			GALog.print("showAutoLoginView -----------------2");
			instance.showFragment(new SGAutoLoginFragment());
		} else {
			showViewCode = AUTOLOGINVIEW;
		}
	}

	public static void showNeedbindView() {
		if (instance != null) {
			instance.showFragment(new GANeedbindFragment());
		} else {
			showViewCode = NEEDBINDVIEW;
		}
	}

	public static Context getAppContext() {

		return instance.getApplicationContext();
	}

	/**
	 * Unlike the screens above, this one and the register, forget-password, phone-login and
	 * reset-password screens are dropped when no activity exists, because they store no pending
	 * code.
	 */
	public static void showbindresultView(String phone) {
		if (instance != null) {
			instance.showFragment(GAbindresultFragment.newInstance(phone));
		}
	}

	public static void showQuickRegisterView() {
		if (instance != null) {
			instance.showFragment(new GAQuickRegisterFragment());
		}
	}

	public static void showRegisterView() {
		if (instance != null) {
			instance.showFragment(new GARegisterFragment());
		}
	}

	public static void showRegisterSuccessView() {
		if (instance != null) {
			instance.showFragment(new GARegisterSuccessFragment());
		}
	}

	public static void showForgetPasswordView() {
		if (instance != null) {
			instance.showFragment(new GAForgetPasswordFragment());
		}
	}

	public static void showPhoneLoginView() {
		if (instance != null) {
			instance.showFragment(new GAPhoneLoginFragment());
		}
	}

	public static void showUserCenterView() {
		if (instance != null) {
			instance.showFragment(new GAUserCenterFragment());
		} else {
			showViewCode = USERCENTERVIEW;
		}
	}

	public static void showPaymentView() {
		if (instance != null) {
			instance.showFragment(new GAPaymentFragment());
		} else {
			showViewCode = PAYMENTVIEW;
		}
	}

	public static void showBindPhoneView() {
		if (instance != null) {
			instance.showFragment(new GABindPhoneFragment());
		} else {
			showViewCode = BINDVIEW;
		}
	}

	public static void showAuthorityView() {
		if (instance != null) {
			instance.showFragment(new GAAuthorityFragment());
		} else {
			showViewCode = AUTHORITYVIEW;
		}
	}

	public static void showYKBindPhoneView() {
		if (instance != null) {
			instance.showFragment(new GAYKBindPhoneFragment());
		} else {
			showViewCode = YKBINDVIEW;
		}
	}

	public static void showResetPasswordView() {
		if (instance != null) {
			instance.showFragment(new GAResetPasswordFragment());
		}
	}

	public static void closeActivity() {

		if (instance != null) {
			// finish leads to onDestroy, which then clears instance.
			instance.finish();
		}
	}

	public static Activity getInstance() {
		return instance;
	}

}
