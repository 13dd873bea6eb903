package com.norlaza.h5.dashenglunhui.wxapi;

/** WeChat opens this activity with its answer to a payment. */
public class WXPayEntryActivity extends WXEntryActivity {
}
