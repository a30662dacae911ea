package ixrato.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import ixrato.rss.shiastudies.ProviderUtil;

public class MarketUtil {

	/**
	 * Counts starts in CheckShowCommenKey (a long, as the rating screen stores 1000 there) and
	 * opens the rating screen on every 10th start. From 1000 on it does nothing.
	 */
	public static void CheckShowComment(Activity ac) {
		try {
			SharedPreferences sp = SettingUtil.GetShPre(ac);
			long count = sp.getLong(ProviderUtil.CheckShowCommenKey, 0);
			if (count >= 1000)
				return;
			count++;
			sp.edit().putLong(ProviderUtil.CheckShowCommenKey, count).commit();
			if (count % 10 == 0)
				ProviderUtil.ShowCommentActivityDialog(ac);
		} catch (Exception ex) {
			FuncUtil.log("CheckShowComment", ex);
		}
	}

	public static void bazaarComment(Activity ac) {
		OpenBazaar(ac, Intent.ACTION_EDIT);
	}

	public static void ShowBazar(Activity ac) {
		OpenBazaar(ac, Intent.ACTION_VIEW);
	}

	/**
	 * Hands the store app this package's page: ACTION_EDIT is its rating page.
	 */
	private static void OpenBazaar(Activity ac, String action) {
		try {
			Intent IntentToBazaar = new Intent(action);
			IntentToBazaar.setData(Uri.parse("bazaar://details?id=" + FuncUtil.GetPackageInfo(ac).packageName));
			IntentToBazaar.setPackage("com.farsitel.bazaar");
			ac.startActivity(IntentToBazaar);
		} catch (Exception ex) {
			FuncUtil.log("OpenBazaar", ex);
		}
	}
}
