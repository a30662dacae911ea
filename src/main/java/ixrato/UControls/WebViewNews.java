/*
 * Shows a Content item in one of two ways. If stored maintext exists, the HTML is rewritten to use
 * bundled assets and tagged with device and item ids. Otherwise the item's mobile URL is loaded.
 * After a URL load, the page's HTML is sent back through console.log with a "#Finished#" marker,
 * caught in onConsoleMessage and saved through dbProvider.SetBigText. load() finds the two
 * progress bars in the parent layout, and the clients set up in init() update them. Links open
 * through QuickUtil.openUrl, and load errors show a bundled failure page.
 */
package ixrato.UControls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ixrato.rss.shiastudies.dbProvider;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.FuncUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import rss.hajizadeh.shiastudies.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewNews extends WebView {

	/**
	 * True when the page comes from a URL and its HTML should be captured once it finishes; false
	 * when stored text is shown.
	 */
	public Boolean  LoadContentHtml=true;
	public String   ContentHtml;
	public Boolean  CanRefrash;
	Content  content;

	public WebViewNews(Context context) {
		super(context);
		init();
	}

	public WebViewNews(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebViewNews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	ProgressBar progressBar = null;
	ProgressBar page_loading = null;

	/**
	 * String.replace changes every occurrence. For example, "<body class='x'>" becomes "<body
	 * data-di='…' data-id='<coId>' data-c='<catId>'  class='x'>".
	 */
	public String setoflinedata(String data,Content content) {
		return data.replace("../css/my.css",
				"file:///android_asset/my.css")
				.replace(
						"http://news-portal.example/portal/mobile/images/mobile_title.jpg",
						"file:///android_asset/mobile_title.jpg")
						.replace(
						"<body",
						"<body data-di='"
								+ FuncUtil.getDeviceIdMd5(getContext())
								+"' data-id='"+content.coId+"' data-c='"+content.catId+"' ");
	}

	public void load(Content content) {
		try {
			// Stored text counts as usable only above 5 characters. A null maintext throws here;
			// the exception is logged and the progress bars are then not looked up.
			if (content != null && content.maintext.length() > 5) {
				LoadContentHtml=false;
				this.content=content;
				if(this.content!=null){
				loadDataWithBaseURL(null,
						setoflinedata(content.maintext,content),
						"text/html", "utf-8", null);
				}
			} else {
				this.content=content;
				LoadContentHtml=true;
				if(this.content!=null)
				loadUrl(FuncUtil.GetMobileUrl(content) + "&di="+ FuncUtil.getDeviceIdMd5(getContext()));
			}
			// The parent must be a RelativeLayout holding progressBar and page_loading. If not,
			// the error is logged, the bars stay null, and the clients' updates fail inside their
			// own try blocks.
			RelativeLayout parnt = (RelativeLayout) getParent();
			progressBar = (ProgressBar) parnt.findViewById(R.id.progressBar);
			page_loading =(ProgressBar) parnt.findViewById(R.id.page_loading);
		} catch (Exception e) {
			FuncUtil.log("load(Content content)", e);
		}

	}

	@SuppressLint("NewApi")
	void init() {
		setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				try {
					// Capture is skipped for stored-text loads and for asset pages such as the
					// failure page.
					if (LoadContentHtml && url.indexOf("android_asset") < 0)
						view.loadUrl("javascript:console.log('#Finished#'+document.getElementsByTagName('html')[0].outerHTML);");
					page_loading.setVisibility(GONE);
				} catch (Exception ex) {
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				QuickUtil.openUrl(getContext(), url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				try {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// The failure page's URL contains "android_asset", so onPageFinished does not
					// capture it.
					view.loadUrl("file:///android_asset/failloadpage.html");
				} catch (Exception e) {
				}

			}
		});

		setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				try {
					progressBar.setProgress(progress);
					// The loading indicator is hidden once progress passes 50 or the page
					// finishes, whichever comes first.
					if (progress > 50)
						page_loading.setVisibility(GONE);
				} catch (Exception ex) {
				}
			}

			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				try {
					if (cmsg.message().startsWith("#Finished#")) {

						ContentHtml = cmsg.message().replace("#Finished#", "");
						// Captured HTML is stored only if it is longer than 20 characters and
						// mentions "my.css".
						if (ContentHtml.length() > 20 && ContentHtml.indexOf("my.css") > -1) {
							content.maintext=ContentHtml;
							if(content!=null)
								dbProvider.SetBigText(content);
						}
						// Returning true consumes the marker message; any other message returns
						// false and keeps the default handling.
						return true;
					}
				} catch (Exception ex) {
				}
				return false; // Return false to behave as per default.
			}
		});
		try {
			WebSettings webSettings = getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setAppCacheEnabled(true);
			setVerticalScrollBarEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			requestFocusFromTouch();
			// This overrides the earlier true, so images load only when SettingUtil.show_img
			// allows it.
			webSettings.setLoadsImagesAutomatically(SettingUtil.show_img);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				// The setting is an offset to the current zoom. For example, a zoom of 100 and a
				// setting of 20 give 120.
				int   fontsize =webSettings.getTextZoom() + SettingUtil.font_size_news_show;
				webSettings.setTextZoom(fontsize);
			}
		} catch (Exception e) {
		}

	}

}
