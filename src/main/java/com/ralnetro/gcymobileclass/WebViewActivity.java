/*
 * Shows a fixed web page full screen with no title bar, registering the activity with the
 * application object before loading the page into the WebView.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
	
	private static final String URL = "http://www.company.example/message.asp";
	private WebView webView;
	private AppContent appContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		appContent = (AppContent) getApplication();
	    appContent.addActivity(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(URL);
		
	}

}
