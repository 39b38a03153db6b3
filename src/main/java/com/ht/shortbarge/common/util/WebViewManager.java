/*
 * Sets up the WebView once in the constructor, with JavaScript on and a default client, and then
 * loads urls into it.
 */
package com.ht.shortbarge.common.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在 WebView 内打开网页
 */
public class WebViewManager {
	private WebView webView;

	public WebViewManager(WebView webView) {
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本 WebView 内打开, 不跳浏览器
		webView.setWebViewClient(new WebViewClient());
	}

	public void load(String url) {
		webView.loadUrl(url);
	}
}
