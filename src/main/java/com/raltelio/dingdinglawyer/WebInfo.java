/*
 * Shows a web page whose title and address come from the intent extras "title" and "url", loading
 * it into the web view from BaseWebActivity.
 */
package com.raltelio.dingdinglawyer;

import android.os.Bundle;

import com.raltelio.dingdinglawyer.base.BaseWebActivity;

public class WebInfo extends BaseWebActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
