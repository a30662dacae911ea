/*
 * Shows the bundled page contact.htm from the app assets in a WebView. Every link tapped in that
 * page goes to QuickUtil.ActionByString, and the WebView never navigates to it itself. The bt5
 * button opens the online contact form through QuickUtil.openUrl.
 */
package ixrato.rss.shiastudies;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ixrato.UControls.BaseActivity;
import ixrato.utility.QuickUtil;

import rss.hajizadeh.shiastudies.R;

public class ContactCuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_contact_cu);

		ProviderUtil.SetFontfont(this, R.id.title_about2,
				ProviderUtil.GetFontBKOODKBD(this));

		ProviderUtil.SetFontfont(this, R.id.bt5,
				ProviderUtil.GetFontBKOODKBD(this));

		WebView webview = (WebView) findViewById(R.id.webView1);

		webview.setWebChromeClient(new WebChromeClient());
		final Activity activity = this;
		// links in the contact page are handled by the app instead of the WebView
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				QuickUtil.ActionByString(activity, url);

				// Returning true tells the WebView the URL has been handled, so the view stays on
				// the asset page.
				return true;
			}
		});

		webview.loadUrl("file:///android_asset/contact.htm");

		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_translate);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_translate);
	}

	public void action(View v) {
		switch (v.getId()) {
		case R.id.bt5:
			QuickUtil.openUrl(ContactCuActivity.this,
					"http://portal.example/portal/android/contact.php");
			break;
		}
	}

}
