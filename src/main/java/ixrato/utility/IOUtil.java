/*
 * Static helpers the app calls for file storage, reading assets, downloads, sharing, the clipboard
 * and fonts. Most of them wrap their work in a try block that logs through FuncUtil.log and
 * returns null, false, -1, 0 or an empty string instead of throwing. Saved files go under
 * GetFolderName, and writeToFile creates that folder before writing. DeleteDir recurses depth
 * first and is reused by clearApplicationData and ChackCacheSize; ChackCacheSize only runs it when
 * a timestamp kept in SettingUtil is a week old. ShareContent builds its text and passes it to
 * ShareText, which starts a chooser only when asked.
 */
package ixrato.utility;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.webkit.WebView;

import ixrato.ORM.util.ManifestHelper;
import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.starter;
import ixrato.utility.net.NetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import rss.hajizadeh.shiastudies.R;

@SuppressLint("SdCardPath")
public class IOUtil {

	/**
	 * Builds the folder path from a fixed /sdcard/ root, the app_sd_folder resource and a trailing
	 * slash, so a file name can be joined to it directly.
	 */
	public static String GetFolderName(Context con) {
		return "/sdcard/" + QuickUtil.GetResStr(con, R.string.app_sd_folder)
				+ '/';
	}

	/**
	 * These three return resource strings unchanged, so service addresses and the main name are
	 * set in resources rather than in code.
	 */
	public static String WebServiceUrl(Context con) {
		return QuickUtil.GetResStr(con, R.string.WebServiceUrl);
	}

	public static String PageServiceUrl(Context con) {
		return QuickUtil.GetResStr(con, R.string.PageServiceUrl);
	}

	public static String main_name(Context con) {
		return QuickUtil.GetResStr(con, R.string.main_name);
	}

	/**
	 * Reports whether the path was a directory before any creation. With CreateNotExist set,
	 * mkdirs runs after the check, so the call that creates the folder still returns false. Any
	 * exception is logged and yields false.
	 */
	public static boolean isDirectory(Context con, String path,
			Boolean CreateNotExist) {
		try {
			File Download = new File(path);
			boolean r = Download.isDirectory();
			if (CreateNotExist) {
				Download.mkdirs();
			}
			return r;
		} catch (Exception ex) {
			FuncUtil.log("isDirectory", ex);
		}
		return false;
	}

	/**
	 * Same as the String overload but takes a File; the result again reflects the state before
	 * mkdirs.
	 */
	public static boolean isDirectory(Context con, File file,
			Boolean CreateNotExist) {
		try {
			boolean r = file.isDirectory();
			if (CreateNotExist) {
				file.mkdirs();
			}
			return r;
		} catch (Exception ex) {
			FuncUtil.log("isDirectory file", ex);
		}
		return false;
	}

	/**
	 * Returns whether file was a regular file on entry; with Delete set it is then removed, but
	 * the delete result is not checked, so true does not prove the file is gone.
	 */
	public static boolean isFile(Context con, File file, Boolean Delete) {
		try {
			boolean r = file.isFile();
			if (Delete)
				if (file.isFile())
					file.delete();
			return r;
		} catch (Exception ex) {
			FuncUtil.log("isFile", ex);
		}
		return false;
	}

	/**
	 * Returns true once a regular file has been asked to delete, without checking delete's own
	 * result; directories and missing paths give false.
	 */
	public static boolean DeleteFile(Context con, File file) {
		try {
			if (file.isFile()) {
				file.delete();
				return true;
			}
		} catch (Exception ex) {
			FuncUtil.log("isFile", ex);
		}
		return false;
	}

	public static boolean DeleteFile(Context con, String file) {
		return DeleteFile(con, new File(file));
	}

	/**
	 * Makes sure the storage folder exists, then writes data to FileName inside it, appending when
	 * append is true and replacing the content otherwise. Failures are only logged and nothing is
	 * returned, so callers cannot tell whether the write happened.
	 */
	public static void writeToFile(Context con, String FileName,
			CharSequence data, Boolean append) {
		try {
			isDirectory(con, GetFolderName(con), true);
			FileWriter out = new FileWriter(new File(GetFolderName(con),
					FileName), append);
			out.append(data);
			out.close();
		} catch (Exception ex) {
			FuncUtil.log("writeToFile", ex);
		}
	}

	/**
	 * Reads with a single read call into a buffer sized by the file's byte length; Math.max turns
	 * the -1 an empty file returns into 0, giving an empty string. Returns null when opening or
	 * reading fails.
	 */
	public static String ReadTextFile(Context con, String FullName) {
		String str = null;
		File file = new File(FullName);
		try {
			FileReader reader = new FileReader(file);
			char[] chars = new char[(int) file.length()];
			// a multibyte file holds fewer chars than bytes: only the chars read are kept
			str = new String(chars, 0, Math.max(reader.read(chars), 0));
			reader.close();
		} catch (Exception e) {
			FuncUtil.log("ReadTextFile", e);
		}
		return str;
	}

	/**
	 * Reads the whole asset into a byte buffer sized by available() and decodes it with the
	 * platform default charset; on failure it returns the empty string, where ReadTextFile returns
	 * null.
	 */
	public static String ReadTextFromAssets(Context con, String inFile) {
		String tContents = "";
		try {
			InputStream stream = con.getAssets().open(inFile);

			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();
			tContents = new String(buffer);
		} catch (Exception e) {
			FuncUtil.log("ReadTextFromAssets", e);
		}
		return tContents;
	}

	/**
	 * Returns the open asset stream, which the caller must close, or null if the asset cannot be
	 * opened.
	 */
	public static InputStream InStreamFromAssets(Context con, String name) {
		InputStream stream = null;
		try {
			stream = con.getAssets().open(name);
		} catch (Exception e) {
			FuncUtil.log("InStreamFromAssets", e);
		}
		return stream;
	}

	/**
	 * Loads the whole file as text and returns the char index of the first match, or -1 when there
	 * is no match or the file cannot be read. For a file holding abcabc and serach c, the result
	 * is 2.
	 */
	public static int indexOfInFile(Context con, String filename, String serach) {
		String str = null;
		try {
			File file = new File(filename);
			FileReader reader = new FileReader(file);
			char[] chars = new char[(int) file.length()];
			reader.read(chars);
			str = new String(chars);
			reader.close();
			return str.indexOf(serach);
		} catch (Exception e) {
			FuncUtil.log("indexOfInFile", e);
		}
		return -1;
	}

	/**
	 * Deletes depth first: each child, file or directory, is removed by a recursive call before
	 * its parent. The first child that fails stops the walk with false and leaves the rest in
	 * place. A plain file skips the loop and is deleted directly.
	 */
	public static boolean DeleteDir(File dir) {
		try {
			if (dir != null && dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = DeleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
		} catch (Exception ex) {
			FuncUtil.log("DeleteDir", ex);
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Clears the WebView history, form data and cache, then deletes entries in the app's data
	 * directory, found as the parent of the cache directory.
	 */
	public static void clearApplicationData(Context context) {
		try {
			WebView mWebView = new WebView(context);
			mWebView.clearHistory();
			mWebView.clearFormData();
			mWebView.clearCache(true);

			File cache = context.getCacheDir();
			File appDir = new File(cache.getParent());
			if (appDir.exists()) {
				String[] children = appDir.list();
				for (String s : children) {
					// Only the lib entry is kept; every other entry, the cache folder included,
					// goes through DeleteDir.
					if (!s.equals("lib")) {
						DeleteDir(new File(appDir, s));
					}
				}
			}
		} catch (Exception ex) {
			FuncUtil.log("clearApplicationData", ex);
		}
	}

	/**
	 * Sums the lengths of the direct entries of the cache directory; a nested folder adds only its
	 * own entry length, not its contents. A null listing throws inside the try and leaves 0.
	 */
	public static long getCacheSize(Context context) {
		long size = 0;
		try {
			for (File f : context.getCacheDir().listFiles()) {
				size += f.length();
			}
		} catch (Exception e) {
			FuncUtil.log("getCacheSize", e);
		}
		return size;
	}

	/**
	 * 604800000 ms = 7 × 24 × 3600 × 1000, one week. No stored timestamp reads as 0, so the first
	 * call always clears. Only the cache folder is cleared; databases and settings stay.
	 */
	public static void ChackCacheSize(Context context) {
		try {
			if (System.currentTimeMillis()
					- SettingUtil.GetShPre(context).getLong("lastChackCacheSize", 0) > 604800000L) { // clear cache every 7 day
				// DeleteDir removes the cache directory itself as well as its contents. The
				// timestamp is stored after the call whatever DeleteDir returns.
				DeleteDir(context.getCacheDir());
				SettingUtil.PutSetting("lastChackCacheSize", System.currentTimeMillis());
			}
		} catch (Exception e) {
			FuncUtil.log("ChackCacheSize", e);
		}
	}

	/**
	 * Returns the last path segment, so a/b/c.jpg gives c.jpg.
	 */
	public static String GetName(String url) {
		try {
			File f = new File(url);
			return f.getName();
		} catch (Exception e) {
			FuncUtil.log("GetName", e);
		}
		return "";
	}

	/**
	 * Joins the summary, three spaces, a newline and the mobile form of the content URL, then
	 * passes the title as the subject to ShareText, which opens the chooser.
	 */
	public static Intent ShareContent(Context con, Content content) {
		try {
			String text = content.summary + "   " + "\n" + FuncUtil.GetMobileUrl(content.coUrl);
			return ShareText(con, content.title, text, QuickUtil.GetResStr(con, R.string.share_news_title), true);
		} catch (Exception e) {
			FuncUtil.log("ShareContent", e);
		}
		return null;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With send true it also starts a chooser titled
	 * Title; otherwise the caller gets the intent to use itself. Returns null if anything throws,
	 * startActivity included.
	 */
	public static Intent ShareText(Context con, String SUBJECT, String TEXT, String Title, Boolean send) {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, TEXT);
			if (send)
				con.startActivity(Intent.createChooser(sharingIntent, Title));
			return sharingIntent;
		} catch (Exception e) {
			FuncUtil.log("ShareText", e);
		}
		return null;
	}

	/**
	 * Shares the installed package file by pointing EXTRA_STREAM at the APK path the package
	 * manager reports for this app.
	 */
	public static void ShareApp(Context con) {
		try {
			PackageManager packageManager = con.getPackageManager();
			ApplicationInfo ai = packageManager.getApplicationInfo(con.getPackageName(), 0);

			File src = new File(ai.publicSourceDir);
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("application/vnd.android.package-archive");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src));
			con.startActivity(Intent.createChooser(share, QuickUtil.GetResStr(con, R.string.action_share_apk)));
		} catch (Exception ex) {
			FuncUtil.log("ShareApp", ex);
		}
	}

	/**
	 * Sends the database file at ManifestHelper.DatabaseNamePath with a wildcard MIME type through
	 * shareFile.
	 */
	public static void shareDB(Context con){
		try {
			IOUtil.shareFile(con, "*/*", ManifestHelper.DatabaseNamePath, "ارسال بانک نرم افزار");
		} catch (Exception ex) {
			FuncUtil.log("shareFile", ex);
		}
	}

	/**
	 * Wraps a local path in a file Uri and sends it as EXTRA_STREAM of the given type through a
	 * chooser titled Title.
	 */
	public static void shareFile(Context con, String setType, String imagePath, String Title) {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType(setType);
			File imageFileToShare = new File(imagePath);
			Uri uri = Uri.fromFile(imageFileToShare);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			con.startActivity(Intent.createChooser(share, Title));
		} catch (Exception ex) {
			FuncUtil.log("shareFile", ex);
		}
	}

	/**
	 * Unlike shareFile, imagePath is parsed as a Uri string rather than turned into a file Uri,
	 * then handed to a viewer for image types.
	 */
	public static void OpenImage(Context con, String imagePath) {
		try {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(imagePath), "image/*");
			con.startActivity(intent);
		} catch (Exception ex) {
			FuncUtil.log("OpenImage", ex);
		}
	}

	/**
	 * Broadcasts the launcher's install-shortcut action with the app name, the launcher icon and
	 * an intent that opens the starter activity; duplicate set to false asks the launcher not to
	 * add a second copy.
	 */
	public static void createShortCut(Context context) {
		try {
			// Adding shortcut for the starter activity
			// on Home screen
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutintent.putExtra("duplicate", false);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					context.getString(R.string.fa_main_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					context.getApplicationContext(), R.drawable.ic_launcher);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			shortcutintent
					.putExtra(
							Intent.EXTRA_SHORTCUT_INTENT,
							new Intent(context.getApplicationContext(),
									starter.class));
			context.sendBroadcast(shortcutintent);
		} catch (Exception e) {
			FuncUtil.log("createShortCut", e);
		}
	}

	/**
	 * Joins every line with the line breaks dropped, so lines a and b give ab. An error prints a
	 * stack trace and keeps what was read so far. Closing the reader in finally also closes in.
	 */
	public static String InputStreamToString(InputStream in) {
		String temp = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				temp += line;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return temp;
	}

	/**
	 * Opens a GET connection with a 50-second connect timeout and returns its stream; any failure
	 * is swallowed and leaves null.
	 */
	public static InputStream InputStreamFromUrl(String urlString) {
		InputStream mIs = null;
		try {
			URL url = new URL(urlString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(50000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			conn.connect();
			mIs = conn.getInputStream();
		} catch (Exception ex) {
		}
		return mIs;
	}

	/**
	 * Makes up to tryToDown attempts, each with a 12-second connect and a 90-second read timeout,
	 * and returns the first stream obtained. A count of 3 with every attempt failing runs three
	 * attempts and then returns null; zero or a negative count makes no attempt.
	 */
	public static InputStream InputStreamFromUrl(String Url, int tryToDown,
			Context contextCanNull) {
		while (tryToDown-- > 0) {
			try {
				URL url = new URL(Url);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(1000 * 12);
				conn.setReadTimeout(1000 * 90);
				return conn.getInputStream();
			} catch (Exception ex) {
				// no connection: stop retrying
				if (contextCanNull != null
						&& !NetUtil.isConnectingToInternet(contextCanNull))
					tryToDown = 0;
				// In debug builds each failure logs the count left after the decrement, or 0 once
				// the device is seen to be offline.
				if (ProviderUtil.IsDebug)
					FuncUtil.logDebug("InputStreamFromUrl", "tryToDown " + tryToDown, 1);
			}
		}
		return null;
	}

	/**
	 * Returns the extension with its dot, taken from the last dot: photo.tar.gz gives .gz, and a
	 * name without a dot gives the empty string.
	 */
	public static String getFileExtension(String name) {
		int lastIndexOf = name.lastIndexOf(".");
		if (lastIndexOf == -1) {
			return ""; // empty extension
		}
		return name.substring(lastIndexOf);
	}

	/**
	 * Lists the regular files directly inside path. Each name's extension is lowercased and
	 * compared exactly with the ext values, so a value must include the dot and be lowercase, like
	 * .mp3. A null ext array keeps every file, while calling with no ext arguments passes an empty
	 * array, which matches nothing. A path that is not a directory gives a null listing, which is
	 * caught and returns null.
	 */
	@SuppressLint("DefaultLocale")
	public static List<File> GetAllFileNamesInfolder(String path,
			String... ext) {
		try {
			List<File> results = new ArrayList<File>();
			File[] files = new File(path).listFiles();
			// If this pathname does not denote a directory, then listFiles()
			// returns null.
			for (File file : files)
				if (file.isFile()) {
					if (ext != null) {
						String exte = getFileExtension(file.getName())
								.toLowerCase();
						for (String ex : ext)
							if (exte.equals(ex)) {
								results.add(file);
								break;
							}
					} else {
						results.add(file);
					}
				}
			return results;
		} catch (Exception ex) {
			FuncUtil.log("GetAllFileNamesInfolder", ex);
		}
		return null;
	}

	/**
	 * Before Honeycomb the older text clipboard takes the data directly; later versions get a
	 * plain-text ClipData. In both cases the toast with msg shows only if no exception occurred
	 * first.
	 */
	@SuppressLint("NewApi")
	public static void SetClipboard(Context context, String data, String msg) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = 
						(android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(data);
			} else {
				android.content.ClipboardManager clipboard = 
						(android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(
						"Copy Url to Clipboard", data);
				clipboard.setPrimaryClip(clip);
			}
			QuickUtil.ToastL(context, msg);
		} catch (Exception e) {
			FuncUtil.log("SetClipboard", e);
		}
	}

	/**
	 * Loads a typeface from the asset path FullName, or returns null if creation throws.
	 */
	public static Typeface GetFont(Context con, String FullName) {
		try {
			return Typeface.createFromAsset(con.getAssets(), FullName);
		} catch (Exception e) {
			FuncUtil.log("GetFont", e);
		}
		return null;
	}

}
