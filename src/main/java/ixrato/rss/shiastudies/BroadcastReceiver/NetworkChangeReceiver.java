/*
 * Reacts to each broadcast by starting GetLastNewsIService. It also calls RefreshRepeating, but at
 * most once every 5 seconds, measured by a static timestamp.
 */
package ixrato.rss.shiastudies.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrato.rss.shiastudies.GetLastNewsIService;
import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.utility.FuncUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Starts at 0, so the first broadcast in the process always passes the 5-second check.
     */
    private static long lastRefreshTime = 0;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try{
            if(ProviderUtil.IsDebug) FuncUtil.logDebug("NetworkChangeReceiver", (lastRefreshTime+5000)<System.currentTimeMillis(), 1);
            GetLastNewsIService.Start(context);
            // Example: after a refresh at t=10000 ms, a broadcast at t=13000 only starts the
            // service, while one at t=15001 also reschedules.
            if((lastRefreshTime+5000)<System.currentTimeMillis()){
                GetLastNewsIService.RefreshRepeating(context);
                lastRefreshTime = System.currentTimeMillis();
            }
            
        }catch(Exception ex){
            FuncUtil.log("NetworkChangeReceiver", ex);
        }
    }

}
