/*
 * Shows a "logging in" screen for one account, then after a two-second delay logs in either with a
 * saved session (quick login) or with account and password, unless the user taps the
 * switch-account button first. The credentials and the choice of path live in static fields, so
 * setAccAndPwd or isAutoLogin must run before the fragment is shown; whichever ran last decides
 * the path. On success afterLoginSuccess stores credentials according to the login type, notifies
 * analytics and the SDK delegate, and then either opens real-name verification or closes the
 * activity. On failure it shows an alert and returns to the login view. While this screen is up,
 * the host's main view is resized, and its old layout is restored on destroy.
 */
package com.norlaza.fragment;

import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlaza.center.GALoginCenter;
import com.norlaza.center.TDCenter;
import com.norlaza.center.ToutiaoCenter;
import com.norlaza.loginsdk.NorlaZaDelegate;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.NorlaZaSdk;
import com.norlaza.loginsdk.SdkUtil;
import com.norlaza.util.AccountInfo;
import com.norlaza.util.GALog;

public class SGAutoLoginFragment extends BaseFragment {

    /**
     * These are static so callers can fill them before the fragment exists, and they outlive any
     * one instance. pwd is written only by setAccAndPwd, and afterLoginSuccess later saves it for
     * account logins.
     */
    private static String acc;
    private static String pwd;
    private static String uid;
    private static String session;

    /**
     * Set to true by isAutoLogin when a full saved session exists and reset to false by
     * setAccAndPwd, so the most recent of those two calls chooses quick login or password login.
     */
    private static boolean isQuickLogin = false;
    private Button switchAcc;

    /**
     * Per-instance flag set by the switch-account tap. It is read only when the delayed runnable
     * fires, so tapping within the two seconds skips the login. It is never cleared.
     */
    private boolean isCancled = false;
    /**
     * Holds the main view's layout params as they were before initView replaced them, so onDestroy
     * can put them back. It stays null if the main view was null.
     */
    private FrameLayout.LayoutParams flp;

    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(res.layout("fragment_autologin"), container, false);
    }
    @Override
    public void onDestroy() {
        GALog.print("-------------------> destroy");
        View v = NorlaZaMainActivity.getMainFragment();
        if (v != null) {
            v.setLayoutParams(flp);
        }
        super.onDestroy();
    }
    @Override
    protected void initView(View view) {
        super.initView(view);

        // While this fragment shows, the main view is shrunk to wrap_content and centered with 5
        // px margins on every side; onDestroy undoes this through flp.
        View v = NorlaZaMainActivity.getMainFragment();
        if (v != null){
            FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flp = (FrameLayout.LayoutParams) v.getLayoutParams();
            GALog.print("-------------------> flp w ="+flp.width);
            vlp.gravity = Gravity.CENTER;
            vlp.leftMargin = 5;
            vlp.rightMargin = 5;
            vlp.topMargin = 5;
            vlp.bottomMargin = 5;
            v.setLayoutParams(vlp);
        }
        TextView textView = (TextView) view.findViewById(res.id("mytextView"));
        textView.setTextSize(18);
        // Shows the account being logged in, coloured, after the prefix text; acc is whichever
        // value setAccAndPwd or isAutoLogin stored last.
        textView.setText(Html.fromHtml("正在登陆:</font><font color='#F2842D'>"+acc+"</font>"));

        ImageView infoOperatingIV = (ImageView) view.findViewById(res.id("loadingView"));
        Animation operatingAnim=AnimationUtils.loadAnimation(getActivity(),res.anim("tips"));  //动画
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        operatingAnim.setInterpolator(lin);

        if(operatingAnim!=null){
            infoOperatingIV.startAnimation(operatingAnim);
        }

        GALog.print("isQuickLogin = "+isQuickLogin);
        // The Handler is bound to the thread running initView, and isCancled is checked when the
        // runnable runs rather than when it is posted, so a cancel during the 2000 ms wait still
        // takes effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isCancled == false)
                if(isQuickLogin){
                    doQuickLogin();
                }else {

                    doLogin();
                }
            }
        }, 2000);

        // The button belongs to the activity layout, not to this fragment's view, so onDestroyView
        // has to hide it again.
        switchAcc = (Button) NorlaZaMainActivity.getActivityLayout().findViewById(res.id("switch_account"));
        switchAcc.setVisibility(View.VISIBLE);
        switchAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag only stops the pending delayed login; a login request that has already
                // started still reaches its completion callback.
                isCancled = true;
                NorlaZaMainActivity.showLoginView();
            }
        });

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(switchAcc != null){
            switchAcc.setVisibility(View.GONE);
        }
    }
    /**
     * Prepares a password login: stores the credentials and forces the non-quick path for the next
     * time this fragment is shown.
     */
    public static void setAccAndPwd(String acc,String pwd){
        SGAutoLoginFragment.acc = acc;
        SGAutoLoginFragment.pwd = pwd;
        isQuickLogin = false;
    }

    /**
     * Loads the last account, uid and session from AccountInfo into the static fields. It returns
     * true, and switches to quick login, only when all three are non-empty. On false the static
     * acc still holds the loaded value.
     */
    public static boolean isAutoLogin() {
        AccountInfo info = SdkUtil.getInstance().getAccountInfo();
        acc = info.loadLastLoginAcc();
        uid = info.loadLastLoginUid();
        session = info.loadLastSession();

        if (acc.equals("") || uid.equals("") || session.equals("")) {
            return false;
        } else {
            isQuickLogin = true;
            return true;
        }
    }

    private void doQuickLogin() {
        // Logs in with the stored session instead of a password.
        GALoginCenter.getInstance().quickLogin(acc, uid,session, new GALoginCenter.GALoginCenterListener() {

            @Override
            public void completion(Boolean isSuccess, final String err) {
                // The completion may arrive off the UI thread, so the alert and view changes are
                // posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            afterLoginSuccess(true);
                        } else {
                            showAlter("登录失败", err);
                            NorlaZaMainActivity.showLoginView();
                        }
                    }
                });
            }
        });
    }
    private void doLogin(){
        GALoginCenter.getInstance().login(acc, pwd, new GALoginCenter.GALoginCenterListener() {

            @Override
            public void completion(Boolean isSuccess, final String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            afterLoginSuccess(true);
                        } else {
                            showAlter("登录失败", err);
                            NorlaZaMainActivity.showLoginView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the login result from the GALoginCenter singleton rather than from parameters, so it
     * must run after that singleton has completed a successful login.
     */
    public static void afterLoginSuccess(boolean showAuthorityView) {
        GALoginCenter sgCenter = GALoginCenter.getInstance();
        String account = sgCenter.getAccount();
        String token = sgCenter.getToken();
        String uid = sgCenter.getUid();
        String session = sgCenter.getSession();
        String phone = sgCenter.getPhone();
        int login_type = sgCenter.getLogin_type();
        AccountInfo info = SdkUtil.getInstance().getAccountInfo();
        GALog.print("login_type = " + login_type);
        // Only account logins save the static pwd; phone logins save the phone, and session logins
        // only refresh the session. Any other login_type saves nothing.
        if (login_type == GALoginCenter.ACCOUNTLOGIN) {
            info.saveAccount(account, pwd, session, uid);
        } else if (login_type == GALoginCenter.PHONELOGIN) {
            info.savePhone(account, phone, session, uid);
        } else if (login_type == GALoginCenter.SESSIONLOGIN) {
            info.updateSession(account, session, uid);
        }

        //登录成功后，告诉SDK登录结果
        TDCenter.getInstance().onLogin(account);
        ToutiaoCenter.getInstance().setUser(uid);
        NorlaZaDelegate delegate = NorlaZaSdk.getInstance().getDelegate();
        if (delegate != null) {
            delegate.onLoginFinish(uid, token, account);
        }

        //初始化浮动按钮
        NorlaZaMainActivity.showFloatButton();

        // A null phone from the login center combined with showAuthorityView leads to the
        // real-name verification view. Every other case closes the activity; for example, a
        // non-null phone closes it even when showAuthorityView is true.
        if (phone == null && showAuthorityView) {
            //登陆成功后直接进入实名认证界面
            NorlaZaMainActivity.showAuthorityView();
        } else {
            //关闭本窗口
            NorlaZaMainActivity.closeActivity();
        }
    }

    public static void afterShowFloatButton() {
        NorlaZaMainActivity.closeActivity();
    }
}
