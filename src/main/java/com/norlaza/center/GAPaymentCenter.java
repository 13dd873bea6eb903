/*
 * Holds the order being paid until the next createOrder replaces it. createOrder builds the order
 * map and passes it to getUrl, which adds the app id, channel id, timestamp and sign to that same
 * map. getJsonStr then serializes the signed map, which AlipayCenter sends to the server. The
 * callback is stored here for the pay screens.
 */
package com.norlaza.center;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The order being paid: its pay page, and the game's callback. */
public class GAPaymentCenter extends Center {
	private static GAPaymentCenter instance;
	private Map<String, String> order = new HashMap<String, String>();
	private int money;
	private String productName;
	private String cpOrderid;
	private String url;
	private PaymentCallback cb;

	private GAPaymentCenter() {
	}

	public static GAPaymentCenter getInstance() {
		if (instance == null) {
			instance = new GAPaymentCenter();
		}
		return instance;
	}

	public interface PaymentCallback {
		void callback(boolean isSuccess);
	}

	/** Keeps the order, signed, for the pay page and the pay servers. */
	public void createOrder(int money, String productName, String account, String roleId, String serverId,
			String cpOrderid, String expand) {
		this.money = money;
		this.productName = productName;
		this.cpOrderid = cpOrderid;
		// A new map each time, so fields of an earlier order never carry over.
		order = new HashMap<String, String>();
		// The "uid" key holds the account argument.
		order.put("uid", account);
		// Example: money 6 is sent as "6".
		order.put("money", "" + money);
		order.put("product_name", productName);
		order.put("role_id", roleId);
		order.put("server_id", serverId);
		order.put("cp_order_id", cpOrderid);
		order.put("cp_expand", expand);
		// getUrl also writes the common fields and the sign into order, so getJsonStr includes
		// them.
		url = getUrl("Pay", order);
	}

	public String getUrl() {
		return url;
	}

	public String getJsonStr() {
		return new JSONObject(order).toString();
	}

	public int getIntMoney() {
		return money;
	}

	public String getProductName() {
		return productName;
	}

	public String getCpOrderid() {
		return cpOrderid;
	}

	public void setCb(PaymentCallback cb) {
		this.cb = cb;
	}

	public PaymentCallback getCb() {
		return cb;
	}
}
