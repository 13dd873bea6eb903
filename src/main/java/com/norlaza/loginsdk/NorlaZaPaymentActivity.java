package com.norlaza.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlaza.center.GALoginCenter;
import com.norlaza.center.GAPaymentCenter;
import com.norlaza.center.payment.AlipayCenter;
import com.norlaza.util.GALog;
import com.norlaza.util.Res;

import java.util.List;

public class NorlaZaPaymentActivity extends Activity implements View.OnClickListener {


    private static String WECHAT = "wechat";
    private static String ALIPAY = "alipay";
    /**
     * Static, so the selected view outlives this activity instance; the close button resets it to
     * null.
     */
    private static View seletedView = null;
    private static boolean isHideLoading = true;

    private WebView webView;
    private Button closeBtn;
    private Button payBtn;
    private ImageView loadingView;
    private Res res;

    /**
     * Walks the full installed-package list for an exact match on "com.tencent.mm". It returns
     * false when the list is null or nothing matches.
     */
    public static boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Res must be set before setContentView, initView and init, because each of them resolves
        // resources by name through it.
        res = SdkUtil.getInstance().getRes();
        setContentView(res.layout("activity_payment"));
        initView();
        init();
    }

    private void init() {
        webView = (WebView) findViewById(res.id("webView"));


        GAPaymentCenter gapaymentCenter = GAPaymentCenter.getInstance();
        WebSettings webSettings = webView.getSettings();
        // JavaScript is switched on before the page loads, so the page can run its scripts and
        // call the "guoan" bridge.
        webSettings.setJavaScriptEnabled(true);

        GALog.print(gapaymentCenter.getUrl());

        webView.loadUrl(gapaymentCenter.getUrl());
        // Exposes this activity to page scripts under the name "guoan"; only methods marked
        // @JavascriptInterface, such as CallSafari, are reachable from the page.
        webView.addJavascriptInterface(this, "guoan");

        final Activity activity = this;
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回true表示已自行处理该链接，WebView不再加载；返回false则由WebView继续加载
                boolean result = true;
                GALog.print("url = " + url);
                if (url.startsWith("weixin://wap/pay?")) {
                    //判断是否安装了微信
                    if (isWeixinAvilible(activity)) {
                        Intent intent = new Intent();
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } else {
                        Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
                        result = false;
                    }

                } else if (url.startsWith("alipays://platformapi/startApp?")) {
                    if (AlipayCenter.checkAliPayInstalled(activity)) {
                        Intent intent = new Intent();
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } else {
                        result = false;
                    }
                } else if (url.equals("norlaza://CallBack")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkcallback();
                            finish();
                        }
                    });

                    GALog.print("norlaza url = " + url);

                } else {
                    // Any other URL returns false, so ordinary pages keep loading inside this
                    // WebView.
                    result = false;
                }

                return result;
            }
        });
    }

    @JavascriptInterface
    public void CallSafari(String name) {
        Log.e("abc", "CallSafari");
        Toast.makeText(this, name, Toast.LENGTH_LONG).show();//输出H5传过来的值
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest one.
        setIntent(intent);
    }

    private void initView() {
        closeBtn = (Button) findViewById(res.id("close"));
        // The activity itself is the click listener; onClick tells its sources apart by object
        // identity.
        closeBtn.setOnClickListener(this);
    }

    private View addView(LinearLayout container, String type) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(res.layout("payment_item2"), null);
        view.setOnClickListener(this);
        view.setTag(type);

        view.setSelected(false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 10, 0);
        view.setLayoutParams(lp);

        ImageView paymentIcon = (ImageView) view.findViewById(res.id("paymentIcon"));
        TextView paymentTitle = (TextView) view.findViewById(res.id("paymentTitle"));
        ImageView selectedMark = (ImageView) view.findViewById(res.id("isSelected"));
        if (type == ALIPAY) {
            paymentIcon.setImageResource(res.drawable("paytype_alipay"));
            paymentTitle.setText("支付宝");
            selectedMark.setVisibility(View.GONE);
        } else if (type == WECHAT) {
            paymentIcon.setImageResource(res.drawable("paytype_weixin"));
            paymentTitle.setText("微信");
            selectedMark.setVisibility(View.GONE);
        }

        container.addView(view);
        return view;
    }

    private void showLoading() {
        GALog.print("come in showLoading");
        isHideLoading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        GALog.print("come in hideLoading");
        isHideLoading = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void payment() {
        Object tag = seletedView.getTag();
        if (tag == ALIPAY) {

            AlipayCenter.getInstance().payment(new AlipayCenter.AlipayCenterListener() {
                @Override
                public void completion(Boolean isSuccess, String err) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSuccess) {
                                finish();
                            }

                        }
                    });


                }
            });

        }
    }

    /**
     * The close button clears the selection, reports the order result and finishes. Any other
     * clicked view becomes the selection: clicking the current one does nothing; otherwise its
     * isSelected mark is shown, and the previous view's mark is hidden and its selected state
     * cleared.
     */
    public void onClick(View v) {
        if (v == closeBtn) {
            seletedView = null;
            checkcallback(); // 调用游戏接口
            finish();
        } else if (v == payBtn) {
            payment();
        } else {
            if (seletedView == v) {
                return;
            }
            ImageView selectedMark = (ImageView) v.findViewById(res.id("isSelected"));
            selectedMark.setVisibility(View.VISIBLE);
            v.setSelected(true);

            if (seletedView != null) {
                seletedView.setSelected(false);
                ImageView previousMark = (ImageView) seletedView.findViewById(res.id("isSelected"));
                previousMark.setVisibility(View.GONE);
            }

            seletedView = v;
        }
    }

    /**
     * Does nothing when no callback was stored, as with the showPayment overload that takes none.
     * Otherwise checkCPOrder runs for the stored order id and its isSuccess flag is passed to the
     * callback while err is dropped; the callback is captured as final, so it still fires after
     * finish.
     */
    private void checkcallback() {
        final GAPaymentCenter.PaymentCallback cb = GAPaymentCenter.getInstance().getCb();
        if (cb != null) {
            GALoginCenter.getInstance().checkCPOrder(GAPaymentCenter.getInstance().getCpOrderid(), new GALoginCenter.GALoginCenterListener() {
                @Override
                public void completion(Boolean isSuccess, String err) {
                    cb.callback(isSuccess);
                }
            });
        }
    }
}
