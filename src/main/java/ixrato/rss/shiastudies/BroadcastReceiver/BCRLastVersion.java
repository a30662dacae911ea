/*
 * Starts downloading the app's latest APK when this receiver gets a broadcast. The URL comes from
 * the intent's "url" extra plus the query from NetUtil.NeedQuery. DownloadManagerUtil saves the
 * file under the folder resource as main_name + ".apk" and gets the returned download id through
 * RegRecGetApk. The new-version notification is then cancelled. The static DownloadingLastVersion
 * flag stops repeated broadcasts from starting parallel downloads; this receiver clears it only
 * when an exception is caught.
 */
package ixrato.rss.shiastudies.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.utility.FuncUtil;
import ixrato.utility.NotificationUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.net.DownloadManagerUtil;
import ixrato.utility.net.NetUtil;

import rss.hajizadeh.shiastudies.R;

public class BCRLastVersion extends BroadcastReceiver {

    /**
     * Shared across all instances and broadcasts; public and static, so other code can read or
     * reset it.
     */
    public static Boolean DownloadingLastVersion = false;
    @Override
    public void onReceive(Context con, Intent inte) {
        try{
            if(!DownloadingLastVersion){
                if(ProviderUtil.IsDebug) FuncUtil.logDebug("BCRLastVersion", "onReceive", 1);
                // Set before the download starts, so a second broadcast that arrives during the
                // request is ignored.
                DownloadingLastVersion = true;

                // Joined with "&", so the extra must already hold a query string; a missing extra
                // gives "null&…".
                String url = inte.getStringExtra("url") + "&" + NetUtil.NeedQuery(con);
                final long id= DownloadManagerUtil.StartDownload(
                            con, url, QuickUtil.GetResStr(con, R.string.folder), QuickUtil.GetResStr(con, R.string.main_name) + ".apk", FuncUtil.MixAppData(con, R.string.nt_nv_title), QuickUtil.GetResStr(con, R.string.nt_nv_dwonloding));
                DownloadManagerUtil.RegRecGetApk(con, id);
                NotificationUtil.cancelNotification(con, NotificationUtil.NoIdNewVersion);
            }
            
        } catch (Exception ex) {
            FuncUtil.log("BCRLastVersion", ex);
            // Cleared after a failure so that a later broadcast can try again.
            DownloadingLastVersion = false;
        }

    }
}
