/*
 * Shows a notification's content full screen in a WebView, under a wait dialog that closes once
 * loading passes 40% or finishes. The Notif comes from the "notif" parcelable extra, and show
 * loads its url, its own HTML, or the asset templates filled with its title and text. Links tapped
 * in the page go to QuickUtil.openUrl instead of loading here. mix makes a similar choice from a
 * Bundle's string keys, using notiftemplate.html.
 */
package ixrato.rss.shiastudies;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ixrato.UControls.BaseActivity;
import ixrato.utility.IOUtil;
import ixrato.utility.Notif;
import ixrato.utility.QuickUtil;

import rss.hajizadeh.shiastudies.R;

public class ShowNotif extends BaseActivity  {
	
	
	WebView webview;
	ProgressDialog Dialog;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.ac_show_notif);
			overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
			Dialog = new ProgressDialog(this);
			Dialog.setMessage(getResources().getString(R.string.please_wait_text));
			Dialog.show();
			
			webview = (WebView) findViewById(R.id.webView1);
	        webview.setWebChromeClient(new WebChromeClient(){
	        	@Override
	        	public void onProgressChanged(WebView view, int progress) {
	                    // Progress is reported many times, so dismiss may run on a dialog already
	                    // closed; the catch absorbs any error from that.
	                    if (progress > 40) {
		                	try{
                                Dialog.dismiss();
		                	}
		                	catch(Exception e)
		                	{
		                		
		                	}
	                    }
	            }
	        } );         
	        webview.setWebViewClient(new WebViewClient(){
	        	
	        	@Override
	            public void onPageFinished(WebView view, String url) {
	        		Dialog.dismiss();
	            }
	        			
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
					// Returning true keeps every navigation out of this WebView.
					QuickUtil.openUrl(ShowNotif.this, urlNewString);
					return true;
				}
	        	
	        	
	        });
	        
	        WebSettings settings = webview.getSettings();
	        settings.setJavaScriptEnabled(true);
	        webview.setVerticalScrollBarEnabled(false); 
	        settings.setLoadsImagesAutomatically(true);
	        settings.setDefaultTextEncodingName("utf-8");  
	        
	        // A missing "notif" extra falls to the empty catch, and nothing is loaded.
	        Notif  n = getIntent().getExtras().getParcelable("notif");
	        show(n);
		}
		catch(Exception e)
		{
			
		}
	}

	public void show(Notif n)
	{
		// The source is chosen in this order: a url longer than 3 characters, then data containing
		// "body" after its first character, otherwise the templates. indexOf > 0 rejects a match
		// at position 0 as well as no match.
		if (n.url.length() > 3) 
 		{
 			webview.loadUrl(n.url);
 		}
 		else if (n.data.length() > 3 && n.data.indexOf("body") > 0) 
 		{
 			webview.loadDataWithBaseURL(null, n.data, "text/html", "utf-8", null);
 		}
 		else
 		{
 			String tempMin = IOUtil.ReadTextFromAssets(this, "notiftemplate-min.htm");
 			String temp = IOUtil.ReadTextFromAssets(this, "notiftemplate.htm");
 			
 			// Each placeholder takes the longer of the big and short text, e.g. a 40-character
 			// bigText beats a 12-character ContentText; on equal length the short one is used.
 			tempMin = tempMin.replace("#title#", n.bigContentTitle.length()>n.ContentTitle.length() ? n.bigContentTitle :n.ContentTitle);
 			tempMin = tempMin.replace("#resume#", n.bigText.length()>n.ContentText.length() ? n.bigText :n.ContentText);
 			
 			tempMin = tempMin.replace("#content#", n.data);  
 			 
 			
 			
 				// The filled minimal template becomes the #content# of the full page template.
 				temp = temp.replace("#content#", tempMin);
 		 
 			webview.loadDataWithBaseURL(null, temp, "text/html", "utf-8", null);
 		}
		
	}

	public void mix(Bundle b)
	{
		// This method has no catch, so a missing url or data string throws to the caller.
		if (b.getString("url").length() > 3) 
 		{
 			webview.loadUrl(b.getString("url"));
 		}
 		else if (b.getString("data").length() > 3) 
 		{
 			String data = b.getString("data");
 			if (data.indexOf("body") > 0) 
 			{
 				webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
 			}
 			else
 			{
 				String temp=IOUtil.ReadTextFromAssets(this, "notiftemplate.html");
 				temp = temp.replace("#maindata", b.getString("data"));
 				webview.loadDataWithBaseURL(null, temp, "text/html", "utf-8", null);
 			}
 		}
 		else
 		{
 			// With no usable url or data, title and bigtext are wrapped in a small content block.
 			// Its placeholders #title and #msg, like #maindata, have no closing #.
 			String t="<div class='content'><h2>#title</h2><p>#msg</p></div>";
 			t=t.replace("#title", b.getString("title"));
 			t=t.replace("#msg", b.getString("bigtext"));
 			
 			String temp=IOUtil.ReadTextFromAssets(this, "notiftemplate.html");
 			temp = temp.replace("#maindata", t);
 			webview.loadDataWithBaseURL(null, temp, "text/html", "utf-8", null);
 		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// left before the page loaded: the dialog goes with the screen
		try {
			Dialog.dismiss();
		} catch (Exception e) {
		}
	}

}
