/*
 * Static helpers shared across the app's screens. They look up Content items in lists, lazily load
 * and cache two typefaces, a drawable id and a notification sound URI in static fields, start the
 * app's activities with their intent extras, and configure WebViews. Most methods wrap their work
 * in try/catch, log any exception through FuncUtil.log, and then return null or do nothing, so
 * callers must handle null results. The caches are process-wide, so the first Context passed
 * decides what gets loaded. ShowNewsRefrash is a one-shot flag that is read and cleared by the
 * WebViewClient built in WebViewSettingShowNews1.
 */
package ixrato.rss.shiastudies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import java.util.List;

import rss.hajizadeh.shiastudies.R;

/**
 * تابتهای عمومی در این کلاس قرار داده شود .
 * 
 */
public class ProviderUtil {

	public static Boolean IsDebug = false;
	public static int CountOpenActivite = 0;
	static Typeface airaniansans = null;
	static Typeface BKOODKBD = null;
	public static String CheckShowCommenKey = "CheckShowComment1";
	public static int logoid = 0;
	/**
	 * One-shot flag: when true, the next link navigation in a WebView set up by
	 * WebViewSettingShowNews1 is allowed through, and the flag is reset to false.
	 */
	public static Boolean ShowNewsRefrash = false;
	/**
	 * Filled on the first successful call to NotificationSound; it stays null if building the URI
	 * fails.
	 */
	private static Uri NotificationSoundUri = null;

	/**
	 * Linear search that returns the first item whose coId matches, or null if none does; with no
	 * try/catch here, a null list throws to the caller.
	 */
	public static Content GetContentByCoId(List<Content> Contents, int id) {

		for (Content content : Contents) {
			if (content.coId == id)
				return content;
		}

		return null;

	}

	/**
	 * Same linear search on id, but any exception, such as one from a null list, is logged and
	 * null is returned.
	 */
	public static Content GetContentById(List<Content> Contents, int id) {
		try {
			for (Content content : Contents) {
				if (content.id == id)
					return content;
			}
		} catch (Exception e) {
			FuncUtil.log("GetContentById", e);
		}

		return null;

	}

	/**
	 * Loads the font asset once and reuses it from the static field; if loading throws, null is
	 * returned and the field stays null, so the next call tries again.
	 */
	public static Typeface GetFontAiraniansans(Context con) {

		try {

			if (airaniansans == null) {

				airaniansans = IOUtil.GetFont(con, "font/airaniansans.ttf");
			}

			return airaniansans;

		} catch (Exception e) {
			FuncUtil.log("GetFontAiraniansans", e);
		}

		return null;

	}

	/**
	 * Same caching pattern as GetFontAiraniansans, for the BKOODKBD asset.
	 */
	public static Typeface GetFontBKOODKBD(Context con) {

		try {

			if (BKOODKBD == null) {

				BKOODKBD = IOUtil.GetFont(con, "font/BKOODKBD.TTF");
			}

			return BKOODKBD;

		} catch (Exception e) {
			FuncUtil.log("GetFontBKOODKBD", e);
		}

		return null;

	}

	public static void SetFontfont(Context con, TextView TV) {

		try {

			TV.setTypeface(GetFontAiraniansans(con));

		} catch (Exception e) {
			FuncUtil.log("SetFontfontawesome", e);
		}

	}

	/**
	 * If the id is not found, findViewById returns null, and a view that is not a TextView fails
	 * the cast; either exception is caught and logged.
	 */
	public static void SetFontfont(Activity ac, int id, Typeface font) {

		try {

			TextView tv = (TextView) ac.findViewById(id);
			tv.setTypeface(font);

		} catch (Exception e) {
			FuncUtil.log("SetFontfont", e);
		}

	}

	
	public static void SetFontfontBKOODKBD(Context con, TextView TV) {

		try {

			TV.setTypeface(GetFontBKOODKBD(con));

		} catch (Exception e) {
			FuncUtil.log("SetFontfontawesome", e);
		}

	}

	/**
	 * Zero means "not yet resolved", so if the lookup itself yields 0 it is repeated on every
	 * call.
	 */
	public static int GetlogoId(Context con) {

		if (logoid == 0) {
			logoid = QuickUtil.GetResId(con, "logo", "drawable");
		}
		return logoid;
	}

	/**
	 * The component is built from the application context, but the launch goes through con itself.
	 */
	public static void ShowAbout(Context con) {

		try {

			Intent i = new Intent(con.getApplicationContext(),
					AboutActivity.class);
			con.startActivity(i);

		} catch (Exception e) {
			FuncUtil.log("ShowAbout", e);
		}

	}

	/**
	 * Same launch pattern as ShowAbout, for AboutMeActivity.
	 */
	public static void ShowAboutMe(Context con) {

		try {

			Intent i = new Intent(con.getApplicationContext(),
					AboutMeActivity.class);
			con.startActivity(i);

		} catch (Exception e) {
			FuncUtil.log("ShowAboutMe", e);
		}

	}

	/**
	 * Same launch pattern as ShowAbout, for AboutCuActivity.
	 */
	public static void ShowAboutCu(Context con) {

		try {

			Intent i = new Intent(con.getApplicationContext(),
					AboutCuActivity.class);
			con.startActivity(i);

		} catch (Exception e) {
			FuncUtil.log("ShowAboutCe", e);
		}

	}

	public static void Showsendfeedback(Context con) {

		try {

			QuickUtil.openUrl(con,
					"http://feedback.example/portal/android/contact.php");

		} catch (Exception e) {
			FuncUtil.log("Showsendfeedback", e);
		}

	}

	public static void ShowContactCuActivity(Context con) {

		try {

			Intent i = new Intent(con, ContactCuActivity.class);
			con.startActivity(i);

		} catch (Exception e) {
			FuncUtil.log("ShowContactCuActivity", e);
		}

	}

	/**
	 * TypeContact travels as the "TypeContact" extra; ShowContactDialog passes an empty string.
	 */
	public static void ShowContactMeActivity(Context con, String TypeContact) {

		try {

			Intent i = new Intent(con, ContactMeActivity.class);
			i.putExtra("TypeContact", TypeContact);
			con.startActivity(i);

		} catch (Exception e) {
			FuncUtil.log("ShowContactMeActivity", e);
		}

	}

	/**
	 * Two-button dialog: the positive button opens ContactCuActivity and the negative one opens
	 * ContactMeActivity. There is no try/catch here, so exceptions from building or showing the
	 * dialog reach the caller.
	 */
	public static void ShowContactDialog(final Context con) {

		new AlertDialog.Builder(con)
				.setIcon(android.R.drawable.ic_dialog_email)
				.setTitle(R.string.activity_contact_title)
				.setPositiveButton(R.string.fa_main_name,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ShowContactCuActivity(con);

							}

						})
				.setNegativeButton(R.string.saznde,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ShowContactMeActivity(con, "");
							}

						}).show();

	}

	public static void ShowSettingsActivite(Context con) {

		try {

			Intent i = new Intent(con, Settings.class);
			con.startActivity(i);
		} catch (Exception ex) {
			FuncUtil.log("ShowSettingsActivite", ex);
		}
	}

	/**
	 * Only the id that FuncUtil.GetNewsId extracts from url is sent, as the "newsid" extra,
	 * together with the list position as "pos".
	 */
	public static void ShowNewsActivite(Context con, String url, int pos) {

		try {

			Intent j = new Intent(con, ShowNews.class);
			j.putExtra("newsid", FuncUtil.GetNewsId(url));
			j.putExtra("pos", pos);
			con.startActivity(j);
		} catch (Exception ex) {
			FuncUtil.log("ShowNewsActivite", ex);
		}
	}

	public static void ShowNewsActivite(Context con, List<Content> Contents,
			int pos) {

		try {

			// The list goes through ShowNews's static field instead of the intent, so it is set
			// before the launch and shared by every ShowNews instance.
			ShowNews.Contents = Contents;

			Intent j = new Intent(con, ShowNews.class);

			j.putExtra("pos", pos);
			con.startActivity(j);
		} catch (Exception ex) {
			FuncUtil.log("ShowNewsActivite", ex);
		}
	}

	public static void ShowCatSettingActivite(Context con, int catid) {

		try {

			Intent j = new Intent(con, CatSetting.class);
			j.putExtra("catid", catid);
			con.startActivity(j);
		} catch (Exception ex) {
			FuncUtil.log("ShowCatSettingActivite", ex);
		}
	}

	/**
	 * Shows help once per settingKey: if the preference is still false, it waits 2500 ms, starts
	 * HelpActivity with request code 0 and the type and settingKey extras, then commits the key as
	 * true. Because the key is written only inside the delayed runnable, each call made within
	 * those 2500 ms schedules its own launch.
	 */
	public static void ShowHelpActivity(final Activity activity,
			final String settingKey, final int type) {

		try {

			SharedPreferences sh = SettingUtil.GetShPre(activity);
			Boolean IsShowHelpActivity = sh.getBoolean(settingKey, false);
			if (IsShowHelpActivity == false) {
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one, normally the UI thread.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity,
								HelpActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("settingKey", settingKey);
						activity.startActivityForResult(intent, 0);
						SharedPreferences.Editor Ed = SettingUtil
								.GetEditor(activity);
						Ed.putBoolean(settingKey, true).commit();

					}
				}, 2500);

			}

		} catch (Exception ex) {
			FuncUtil.log("ShowHelpActivity", ex);
		}
	}

	/**
	 * Reads whether the help for settingKey was already shown; on any exception it returns true,
	 * treating the help as already shown.
	 */
	public static Boolean IsShowHelpActivity(Context ctx, String settingKey) {

		try {

			SharedPreferences sh = SettingUtil.GetShPre(ctx);

			return sh.getBoolean(settingKey, false);

		} catch (Exception ex) {
			FuncUtil.log("IsShowHelpActivity", ex);
			return true;
		}

	}

	public static void ShowCommentActivityDialog(Context con) {

		try {

			Intent j = new Intent(con, CommentActivityDialog.class);
			con.startActivity(j);
		} catch (Exception ex) {
			FuncUtil.log("CommentActivityDialog", ex);
		}
	}

	/**
	 * Content is passed as an extra, so it must be Serializable or Parcelable for putExtra to
	 * accept it.
	 */
	public static void ShowShareContent(Context con, Content content) {

		try {

			Intent j = new Intent(con, ShareContent.class);
			j.putExtra("content", content);

			con.startActivity(j);
		} catch (Exception ex) {
			FuncUtil.log("ShowShareContent", ex);
		}
	}

	/**
	 * The same string resource is passed as both the first and the fourth argument of ShareText.
	 */
	public static void share_app_text(final Context con) {

		try {

			IOUtil.ShareText(con, QuickUtil.GetResStr(con,
					R.string.action_share_app_text), QuickUtil.GetResStr(con,
					R.string.share_app_text_camment), QuickUtil.GetResStr(con,
					R.string.action_share_app_text), true);
		} catch (Exception ex) {
			FuncUtil.log("share_app_text", ex);
		}

	}

	/**
	 * Returning true from shouldOverrideUrlLoading without loading anything cancels every link
	 * navigation inside the WebView.
	 */
	public static WebViewClient WVCForShowNews() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

			public void onPageFinished(WebView view, String url) {

			}

		};

	}

	/**
	 * Configures a news WebView and returns its settings, or null if setup throws. The client it
	 * installs blocks link navigation unless ShowNewsRefrash is set.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public static WebSettings WebViewSettingShowNews1(WebView wv) {

		WebSettings res = null;

		try {

			res = wv.getSettings();
			res.setJavaScriptEnabled(true);
			res.setDomStorageEnabled(true);
			wv.setWebViewClient(new WebViewClient() {

				public void onPageFinished(WebView view, String url) {

					// Dump the page html to the console, prefixed with MAGIC
					view.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);");

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Example: with the flag true, a tapped link is loaded and the flag becomes
					// false, so the next tapped link returns true and is ignored.
					if (ShowNewsRefrash) {
						ShowNewsRefrash = false;
						view.loadUrl(url);
						return false;
					} else {
						return true;
					}
				}

			});
			res.setJavaScriptCanOpenWindowsAutomatically(true);
			res.setAppCacheEnabled(true);
			wv.setVerticalScrollBarEnabled(true);
			res.setLoadsImagesAutomatically(true);
			wv.requestFocusFromTouch();
			// The user's image setting replaces the true set just above, so this value decides
			// whether images load.
			res.setLoadsImagesAutomatically(SettingUtil.show_img);
		} catch (Exception e) {
			FuncUtil.log("", e);
			return null;
		}
		// Adds the user's font size setting to the current zoom, e.g. 100 plus a setting of 20
		// gives 120. setTextZoom needs API 14, so older devices keep their zoom, and any failure
		// here is silently ignored.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				res.setTextZoom(res.getTextZoom() + SettingUtil.font_size_news_show);
		} catch (Exception e) {

		}
		return res;
	}
	
	/**
	 * General WebView setup: JavaScript and DOM storage are on, the client is optional, and a
	 * bridge object is exposed to pages as NAC when one is given. A failure is logged, and the
	 * settings applied before it stay in effect.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void WebViewSetting(Object JavascriptInterface,WebView wv, WebViewClient wvc) {

		try {

			WebSettings wvs = wv.getSettings();
			wvs.setJavaScriptEnabled(true);
			wvs.setDomStorageEnabled(true);
			if (wvc != null)
				wv.setWebViewClient(wvc);
			if (JavascriptInterface != null)
				wv.addJavascriptInterface(JavascriptInterface, "NAC");

			wv.setWebChromeClient(new WebChromeClient());
			wvs.setJavaScriptCanOpenWindowsAutomatically(true);
			wvs.setAppCacheEnabled(true);
			wv.setVerticalScrollBarEnabled(false);
			wvs.setLoadsImagesAutomatically(true);
			wv.requestFocusFromTouch();
		} catch (Exception e) {
			FuncUtil.log("WebViewSetting", e);
		}
	}
	
	/**
	 * Builds an android.resource URI from the package name and the raw resource id, then caches
	 * it; if that throws, null is returned and the next call tries again.
	 */
	public static Uri NotificationSound(Context con) {

		try {
			if (NotificationSoundUri == null)
				NotificationSoundUri = Uri.parse("android.resource://"
						+ con.getPackageName() + "/" + R.raw.notification);
		} catch (Exception e) {
			FuncUtil.log("NotificationSound", e);
		}

		return NotificationSoundUri;
	}
	
}
