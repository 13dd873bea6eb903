/*
 * Shows the current order's product and amount and pays it with Alipay or WeChat. Both results go
 * through paid, which moves them to the UI thread: success closes the screens, and failure alerts.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.center.GAPaymentCenter;
import com.norlaza.center.WeChatCenter;
import com.norlaza.center.payment.AlipayCenter;
import com.norlaza.loginsdk.NorlaZaMainActivity;

/** The order's product and amount, paid with Alipay or WeChat; success closes the screens. */
public class GAPaymentFragment extends BaseFragment {

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_payment"), container, false);
	}

	@Override
	protected void initView(View view) {
		GAPaymentCenter order = GAPaymentCenter.getInstance();
		setText("title", order.getProductName());
		// Example: an order of 6 shows "6 元".
		setText("mytextView", order.getIntMoney() + " 元");
		onClick("alipay", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlipayCenter.getInstance().payment(new AlipayCenter.AlipayCenterListener() {
					@Override
					public void completion(Boolean isSuccess, String err) {
						paid(isSuccess, err);
					}
				});
			}
		});
		onClick("wechat", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeChatCenter weChat = WeChatCenter.getInstance();
				// The center is given the current activity on every click, before payment.
				weChat.onCreate(getActivity());
				// A false return is treated as WeChat not being installed.
				if (!weChat.payment(new WeChatCenter.WeChatCenterListener() {
					@Override
					public void completion(Boolean isSuccess, String msg) {
						// WeChat's own message is replaced, so any failure shows the same fixed
						// text.
						paid(isSuccess, "微信支付未完成");
					}
				})) {
					showAlter("支付失败", "未安装微信");
				}
			}
		});
		onClick("close", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.closeActivity();
			}
		});
	}

	private void paid(final Boolean isSuccess, final String err) {
		// Uses then only for its thread switch: the listener is built and called at once.
		then("支付失败", new Success() {
			@Override
			public void run(String result) {
				NorlaZaMainActivity.closeActivity();
			}
		}).completion(isSuccess, err);
	}
}
