/*
 * Shows web_common and adds a WebView that fills ll_root. Subclasses call super.onCreate, then
 * load pages into web.
 */
package com.raltelio.dingdinglawyer.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raltelio.dingdinglawyer.R;

/**
 * 网页页面: the page head and a WebView `web` that subclasses load.
 */
public class BaseWebActivity extends BaseBackActivity {
	protected WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_common);
		// The WebView is created in code rather than declared in the layout.
		web = new WebView(this);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		web.setWebViewClient(new WebViewClient());
		((LinearLayout) findView(R.id.ll_root)).addView(web, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
