package ixrato.utility.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetUtil {

	public static InputStream InputStreamFromUrl(String urlString) {
		return IOUtil.InputStreamFromUrl(urlString);
	}

	private static NetworkInfo ActiveNetwork(Context con) {
		return ((ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isConnectingToInternet(Context con) {
		NetworkInfo ni = ActiveNetwork(con);
		return ni != null && ni.isConnected();
	}

	public static boolean ConnectInternetByWIFI(Context con) {
		return isConnectingToInternet(con) && ActiveNetwork(con).getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean ConnectInternetByMobile(Context con) {
		return isConnectingToInternet(con) && ActiveNetwork(con).getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Device and app facts for the portal's URLs, without a leading "&":
	 * di=(device id MD5)&b=(brand)&m=(model)&v=(versionCode). Spaces become %20.
	 */
	public static String NeedQuery(Context con) {
		return FuncUtil.getDeviceInfo(con, "di=#im&b=#b&m=#m").replace(" ", "%20") + "&v="
				+ FuncUtil.versionCode(con);
	}

	/**
	 * GET; returns the body as text, or "" on failure.
	 */
	public static String GetResponse(String url) {
		return IOUtil.InputStreamToString(InputStreamFromUrl(url));
	}

	/**
	 * Posts the pairs as a UTF-8 form. Returns the answer's stream when GetInputStream is true,
	 * otherwise null; null on failure.
	 */
	public static InputStream PostData(String url, List<NameValuePair> params, Boolean GetInputStream) {
		try {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair p : params) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			if (GetInputStream)
				return conn.getInputStream();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception ex) {
			FuncUtil.log("PostData", ex);
		}
		return null;
	}

	/**
	 * Opens a mail app on a new mail to email with the subject; text is the body.
	 */
	public static void SendEmail(Context con, String text, String email, String subject) {
		try {
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
			it.putExtra(Intent.EXTRA_SUBJECT, subject);
			it.putExtra(Intent.EXTRA_TEXT, text);
			con.startActivity(it);
		} catch (Exception ex) {
			FuncUtil.log("SendEmail", ex);
		}
	}
}
