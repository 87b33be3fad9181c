package com.zenbevio.csharp.wxapi;

/**
 * WeChat sends pay results here; WxEntryManager routes them to the pay handler by their type.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
