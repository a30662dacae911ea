/*
 * Gives plain Activity subclasses resource strings, toasts and exception logging through utility
 * classes. onStart adds one to ProviderUtil's open-activity count and refreshes the debug flag;
 * onStop subtracts one, never going below zero.
 */
package ixrato.UControls;

import android.app.Activity;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.utility.FuncUtil;
import ixrato.utility.QuickUtil;

public abstract class BaseActivity extends Activity {

	static Boolean IsDebug=false;
	
	public void log(String Tag, Exception ex){
		FuncUtil.log(Tag,ex);
	}

	public String GetResStr(int id){
		return  QuickUtil.GetResStr(this, id);

	}

	public void ToastL(Object msg){
		QuickUtil.ToastL(this, msg);
	}

	public void ToastS(Object msg){
		QuickUtil.ToastS(this, msg);
	}


	@Override
	protected void onStart() {
		super.onStart();
		ProviderUtil.CountOpenActivite=ProviderUtil.CountOpenActivite+1;
		IsDebug=ProviderUtil.IsDebug;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (ProviderUtil.CountOpenActivite>0)
		{
			ProviderUtil.CountOpenActivite=ProviderUtil.CountOpenActivite-1;
		}
	}

}
