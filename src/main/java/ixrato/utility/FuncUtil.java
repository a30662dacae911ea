/*
 * Static helpers shared across the app: logging to logcat and saving log rows through SugarRecord,
 * URL and string parsing, date formatting, HTML-to-text conversion, MD5 hashing, and device and
 * package queries. Many methods catch every exception and return a fallback such as "", "-1", 0,
 * "0", null or false instead of throwing. The device id and its hash are cached in static fields
 * after the first read and shared by all callers. Exception and debug logging go through Savelog,
 * which skips connection failures.
 */
package ixrato.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;

import ixrato.ORM.SugarRecord;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.entities.LogData;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import rss.hajizadeh.shiastudies.R;

public class FuncUtil {
	public static boolean AppIsDibuging = false;

	/**
	 * Writes at error level and also stores a LogData row; any failure in either step is
	 * swallowed.
	 */
	public static void log(String tag, String msg) {
		try {
			Log.e(tag, msg);
			SugarRecord.save(new LogData(msg, tag));
		} catch (Exception e) {
		}
	}
	/**
	 * Cached device id; a null result from the telephony service is not cached, so the read is
	 * retried on the next call.
	 */
	public static String di = null;
	static String dimd5 = null;

	/**
	 * Matching is by substring, so any message containing either phrase is dropped; a null message
	 * throws inside the try and is ignored.
	 */
	public static void Savelog(String tag, String e) {
		try {
			// connection errors are not worth storing
			if (e.indexOf("Connection to http://rss-server.example refused") > -1 || e.indexOf("Unable to resolve host") > -1) {

			} else
				SugarRecord.save(new LogData(e, tag));
		} catch (Exception e1) {
		}
	}

	public static void log(String tag, Exception e) {
		try {
			Log.e(tag, e.getMessage());
			Savelog(tag, e.getMessage());
		} catch (Exception e1) {
		}
	}

	/**
	 * Logcat only, nothing is saved; a null msg is swallowed.
	 */
	public static void test1(String tag, Object msg) {
		try {
			Log.e(tag, msg.toString());
		} catch (Exception e1) {
		}
	}

	public static void logDebug(String tag, Exception ex) {
		logDebug(tag, ex.getMessage(), 0);
	}

	public static void logDebug(String tag, Exception ex, int type) {
		logDebug(tag, ex.getMessage(), type);
	}

	/**
	 * Type 0 is error, 1 warning, 2 info; any other type skips logcat but the message is still
	 * saved. A null msg throws here, uncaught.
	 */
	public static void logDebug(String tag, Object msg, int type) {
		if (type==0){
			Log.e(tag, msg.toString());
		}
		else if (type==1){
			Log.w(tag, msg.toString());
		}
		else if (type==2){
			Log.i(tag, msg.toString());
		}
		Savelog(tag, msg.toString());


	}

	public static void AppExit(String type, String Msg) {
		if (Msg.equals(""))
			System.exit(0);
	}

	public static boolean GoodTime() {
		Time now = new Time();
		now.setToNow();
		// True only for hours 7 through 22 inclusive.
		return now.hour < 23 && now.hour > 6;
	}

	public static String DateFormat() {
		return DateFormat("yyyy/MM/dd H:mm:ss", new Date());
	}

	@SuppressLint("SimpleDateFormat")
	public static String DateFormat(String format, Date yourtime) {
		// A new formatter per call uses the default locale; "H" gives the 0-23 hour without
		// padding.
		SimpleDateFormat sdfDestination = new SimpleDateFormat(format);
		return sdfDestination.format(yourtime);
	}

	public static String CutString(String str, final int count) {
		try {
			if (str == null || str.equals("")) {
				str = "";
			} else if (str.length() > count) {
				// The result is exactly count characters, three of them the ellipsis; a count
				// below 3 makes substring throw and the catch returns "".
				str = str.substring(0, count - 3) + "...";
			}
		} catch (final Exception ex) {
			log("CutString", ex);
			str = "";
		}
		return str;
	}

	public static boolean isNumeric(final String str) {
		boolean retValue = false;
		try {
			// Accepts an optional minus, digits and an optional fraction, so "-12.5" matches but
			// "1e3" and "" do not; null is caught and gives false.
			retValue = str.matches("-?\\d+(\\.\\d+)?"); // match a Number or not

		} catch (final Exception ex) {
			log("isNumeric", ex);
		}
		return retValue;

	}

	/**
	 * split is a regex. For "news.php?id=123" with "id=" the pieces are "news.php?" and "123",
	 * giving "123"; for "?id=12&b=3" the piece "12&b=3" is not numeric, so "-1".
	 */
	public static String GetNumFromUrl(final String url, final String split) {
		try {
			final String[] str = url.split(split);
			for (final String item : str)
				if (isNumeric(item))
					return item;

		} catch (final Exception ex) {
			log("GetNumFromUrl", ex);
		}
		return "-1";
	}

	public static String GetNewsId(final String url) {
		return GetNumFromUrl(url, "id=");
	}

	public static int GetNewsIdInt(final String url) {
		int i = 0;
		try {
			// The "-1" not-found result parses to -1; only a numeric piece that is not an integer,
			// such as "1.5", falls to 0.
			i = Integer.valueOf(GetNewsId(url));
		} catch (final Exception e) {
		}
		return i;

	}

	public static int GetNewsCatInt(final String url) {
		int i = 0;
		try {
			// Splits on every "=", so "list?cat=5" yields "5", the first fully numeric piece.
			i = Integer.valueOf(GetNumFromUrl(url, "="));
		} catch (final Exception e) {
		}
		return i;

	}

	public static String GetUrlParams(final String url) {
		String s = "";
		try {
			// Takes the text between the first and second '?'; a URL without '?' has no index 1
			// and returns "".
			s = url.split("[?]")[1];
		} catch (final Exception e) {
		}
		return s;

	}

	public static String GetMobileUrl(final List<Content> Contents, final int position) {
		// Only null or empty lists are handled; position must lie within the list.
		if (Contents != null && Contents.size() > 0)
			return GetMobileUrl(Contents.get(position));
		return "";

	}

	public static String GetMobileUrl(final Content contents) {
		if (contents != null)
			return GetMobileUrl(contents.coUrl);
		return "";
	}

	public static String GetMobileUrl(final String url) {
		return url;

	}

	public static String MixAppData(Context con, String data) {
		// Longer keys go first so "folder" and "main_name" do not eat part of "app_sd_folder" and
		// "fa_main_name".
		data = data.replace("app_sd_folder", QuickUtil.GetResStr(con, R.string.app_sd_folder))
				.replace("folder", QuickUtil.GetResStr(con, R.string.folder)).replace("fa_main_name", QuickUtil.GetResStr(con, R.string.fa_main_name))
				.replace("main_name", QuickUtil.GetResStr(con, R.string.main_name)).replace("app_name", QuickUtil.GetResStr(con, R.string.app_name));
		return data;
	}

	public static String MixAppData(Context con, int id) {
		return MixAppData(con, QuickUtil.GetResStr(con, id));
	}

	public static String htmlToTextByJsoup(String html, String selector) {
		String res = "";
		if (html == null || html.equals(""))
			return "";

		try {
			Document document = Jsoup.parse(html);

			// set pretty print to false, so \n are not removed
			document.outputSettings(new Document.OutputSettings().prettyPrint(false));

			// text() collapses whitespace, so line breaks are kept as "#newline" markers and
			// turned into CRLF after extraction.
			document.select("br").append("#newline");
			// Block elements get a marker before and after, so their text starts on its own line.
			document.select("p,h1,h2,h3,h4,h5,h6,ol,ul,table,Video").prepend("#newline").append("#newline");

			res = document.select(selector).text().replaceAll("#newline", "\r\n");
		} catch (Exception ex) {

		}

		return res;
	}

	public static String getMd5Hash(String input, String Default) {

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset; a null input throws and the Default is
			// returned.
			byte[] array = md.digest(input.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i)
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
			return sb.toString();
		} catch (Exception e) {
		}

		return Default;

	}

	public static String getRotation(Context context) {
		// Reads the configuration orientation, not the display rotation, and maps it to a label.
		final int rotation = context.getResources().getConfiguration().orientation;
		switch (rotation) {
		case Configuration.ORIENTATION_UNDEFINED:
			return "ORIENTATION_UNDEFINED";
		case Configuration.ORIENTATION_PORTRAIT:
			return "PORTRAIT";
		case Configuration.ORIENTATION_LANDSCAPE:
			return "LANDSCAPE";
		case Configuration.ORIENTATION_SQUARE:
			return "SQUARE";
		default:
			return "default";
		}
	}

	public static PackageInfo GetPackageInfo(Context con) {
		PackageInfo pinfo = null;
		try {
			pinfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
		} catch (Exception ex) {
			log("GetPackageInfo", ex);
		}
		return pinfo;
	}

	public static TelephonyManager GetTelephonyManager(Context con) {
		TelephonyManager v = null;
		try {
			v = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception ex) {
			log("GetTelephonyManager", ex);
		}
		return v;
	}

	public static String getDeviceId(Context con) {
		try {
			// A thrown exception returns "0" without caching it.
			if (di == null)
				di = GetTelephonyManager(con).getDeviceId();
			return di;
		} catch (Exception ex) {
			log("getDeviceId", ex);
			return "0";
		}
	}

	public static String getDeviceIdMd5(Context con) {
		try {
			// The hash is cached even when it is the hash of the "0" fallback or the "0" default
			// from a null id.
			if (dimd5 == null)
				dimd5 = getMd5Hash(getDeviceId(con), "0");
			return dimd5;
		} catch (Exception ex) {
			log("getDeviceIdMd5", ex);
			return "0";
		}
	}

	public static int versionCode(Context con) {
		try {
			// A null PackageInfo throws here and yields 0.
			return Integer.valueOf(GetPackageInfo(con).versionCode);
		} catch (Exception ex) {
			log("versionCode", ex);
			return 0;
		}
	}

	public static String VersionName(Context con) {
		try {
			return GetPackageInfo(con).versionName;
		} catch (Exception ex) {
			log("VersionName", ex);
			return "0.0";
		}
	}

	public static String getDeviceInfo(Context con, String Format) {
		// "#im" is replaced before "#i" so it is not taken as "#i" followed by "m"; a device with
		// no id gives "0", as a failed read does
		String id = getDeviceId(con);
		return Format.replaceAll("#b", Build.BRAND).replaceAll("#m", Build.MODEL).replaceAll("#im", getDeviceIdMd5(con))
				.replaceAll("#i", id == null ? "0" : id);
	}

	@SuppressLint("NewApi")
	public static boolean isScreenOn(Context context) {
		boolean screenOn = false;
		try {
			// From API 20 the screen counts as on if any display is in a state other than
			// STATE_OFF; earlier versions ask PowerManager. Any exception gives false.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
				// API 20
				DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
				boolean dmdf = false;
				for (Display display : dm.getDisplays()) {
					if (display.getState() != Display.STATE_OFF) {
						dmdf = true;
					}
				}
				return dmdf;
			} else {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				screenOn = pm.isScreenOn();
			}
		} catch (Exception e) {
		}
		return screenOn;
	}

	public static boolean isAppInstalled(Context context, String uri) {
		boolean installed = false;
		try {
			// getPackageInfo throws when the package is absent, leaving installed false.
			context.getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (Exception e) {

		}
		return installed;
	}

}
