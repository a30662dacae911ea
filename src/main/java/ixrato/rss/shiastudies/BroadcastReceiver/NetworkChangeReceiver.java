package ixrato.rss.shiastudies.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrato.rss.shiastudies.GetLastNewsIService;
import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.utility.FuncUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static long baktime = 0;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try{
            if(ProviderUtil.IsDebug) FuncUtil.logDebug("NetworkChangeReceiver", (baktime+5000)<System.currentTimeMillis(), 1);
            GetLastNewsIService.Start(context);
            if((baktime+5000)<System.currentTimeMillis()){
                GetLastNewsIService.RefreshRepeating(context);
                baktime = System.currentTimeMillis();
            }
            
        }catch(Exception ex){
            FuncUtil.log("NetworkChangeReceiver", ex);
        }
    }

}
