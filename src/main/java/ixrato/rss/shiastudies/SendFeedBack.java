/*
 * Activity that shows the feedback web page in a WebView, with a progress dialog until a page
 * finishes loading. The URL is the send_feed_back_url string resource followed by "&" and
 * NetUtil.NeedQuery's result, so the resource is expected to end inside a query string.
 */
package ixrato.rss.shiastudies;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ixrato.UControls.BaseActivity;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;
import ixrato.utility.net.NetUtil;

import rss.hajizadeh.shiastudies.R;

public class SendFeedBack extends BaseActivity{

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendfedback);
		SettingUtil.overridePendingTransition(this, false);
		WebView webview=(WebView) findViewById(R.id.webView1);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setVisibility(View.VISIBLE);
		final ProgressDialog   Dialog ;
		Dialog = new ProgressDialog(SendFeedBack.this); 
		Dialog.setMessage(this.getResources().getString(R.string.please_wait_text));
		Dialog.show();
		// onPageFinished fires for every page, including later navigations, but dismissing an
		// already dismissed dialog does nothing.
		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url)
			{  
				Dialog.dismiss();
			}});
		WebSettings webSettings=webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 
		webview.setVerticalScrollBarEnabled(false);
		webSettings.setLoadsImagesAutomatically(true);
		webview.loadUrl(QuickUtil.GetResStr(SendFeedBack.this, R.string.send_feed_back_url) + "&" + NetUtil.NeedQuery(SendFeedBack.this));

	}

	@Override
	protected void onPause() {
		super.onPause();
		SettingUtil.overridePendingTransition(this, true);
	}
	
	
	
}
