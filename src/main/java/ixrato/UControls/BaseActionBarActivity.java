/*
 * Gives action-bar activities shared helpers: tooltip builders anchored to a view or a screen
 * point, logging, resource strings and toasts, all delegating to utility classes. onStart adds one
 * to ProviderUtil's count of started activities and copies its debug flag; onStop subtracts one.
 * Both Tip overloads return null when the manager or anchor is missing, so callers must check
 * before showing.
 */
package ixrato.UControls;

import android.graphics.Point;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.utility.FuncUtil;
import ixrato.utility.QuickUtil;

import it.sephiroth.android.library.tooltip.TooltipManager;

public abstract class BaseActionBarActivity extends ActionBarActivity {

	static Boolean IsDebug=false;

	public TooltipManager.Builder Tip(TooltipManager TTI,int TipId,View view,TooltipManager.Gravity gravity,int timeShow,int showDelay,int textId)
	{
		TooltipManager.Builder builder=null;
		if (TTI!=null  && view!=null) 
		{
			String text=GetResStr(textId);	
			// longer texts stay visible longer
			if ((text.length()*125)>timeShow)
			{
				// Example: a 40-character text gives 40*125 = 5000, which replaces a timeShow of
				// 3000; a timeShow of 6000 is kept.
				timeShow=(text.length()*125);
			}

			builder = TTI.create(TipId)
					.anchor(view, gravity)
					.showDelay(showDelay)
					.closePolicy(TooltipManager.ClosePolicy.TouchOutside, timeShow)
					.text(text);
		}

		return builder;
	}


	/**
	 * Unlike the view-anchored overload, the close delay is used as given and is not stretched by
	 * text length.
	 */
	public TooltipManager.Builder Tip(TooltipManager TTI,int TipId,Point view,TooltipManager.Gravity gravity,int timeShow,int showDelay,int textId)
	{
		TooltipManager.Builder builder=null;
		if (TTI!=null  && view!=null) 
		{
			builder = TTI.create(TipId)
					.anchor(view, gravity)
					.showDelay(showDelay)
					.closePolicy(TooltipManager.ClosePolicy.TouchOutside, timeShow)
					.text(GetResStr(textId));
		}

		return builder;
	}


	public void log(String Tag, Exception ex){
		FuncUtil.log(Tag,ex);
	}

	public void log(String Tag, String Txt){
		FuncUtil.log(Tag,Txt);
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

		// The guard keeps the shared count from going below zero when a stop arrives without a
		// matching start.
		if (ProviderUtil.CountOpenActivite>0)
		{
			ProviderUtil.CountOpenActivite=ProviderUtil.CountOpenActivite-1;
		}
	}

}
