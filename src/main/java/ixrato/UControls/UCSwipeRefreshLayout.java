/*
 * Shows the refresh spinner and then polls once per second while CatUtil.IsUpdating reports an
 * update in progress. When the update ends, it hides the spinner and calls CallBack with "finish".
 * Refreshing(true) starts the polling through postDelayed. The Handler and the current Runnable
 * are kept in fields, so starting again cancels the previous poll.
 */
package ixrato.UControls;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.utility.FuncUtil;
import ixrato.utility.ICallBackS;

import rss.hajizadeh.shiastudies.R;

public class UCSwipeRefreshLayout extends SwipeRefreshLayout {

	public ICallBackS CallBack;

	Handler mHandler;
	Runnable myTask;
	Boolean      sc = false;
	int dely=1000;
	Context context;

	public UCSwipeRefreshLayout(Context context) {
		super(context);
		this.context=context;
	}

	public UCSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			this.context=context;
		} catch (Exception e) {
		}
	}

	public void Refreshing(Boolean Show) {
		// The colour scheme is set only on the first call; sc records that it has been applied.
		if (!sc) {
			this.setColorScheme(R.color.swiperefreshlayout1, R.color.swiperefreshlayout2, R.color.swiperefreshlayout3, R.color.swiperefreshlayout4);
			sc = true;
		}
		this.setRefreshing(Show);
		if(Show)
			postDelayed();

	}

	public void postDelayed() {
		try {
			if (mHandler == null)
				mHandler = new Handler();
			// Removing the pending task first means that calling Refreshing(true) repeatedly
			// restarts one poll rather than adding another.
			if (myTask != null)
				mHandler.removeCallbacks(myTask);
		} catch (Exception e) {
		}
		try {
			myTask = new Runnable() {
				@Override
				public void run() {
					if(CatUtil.IsUpdating(context)){
						// The runnable re-posts itself with the same delay, so the check repeats
						// every dely milliseconds until the update ends.
						mHandler.postDelayed(this, dely);
					}else{
					// Refreshing(false) does not post again, because postDelayed is only called
					// when Show is true.
					Refreshing(false);
					if (CallBack != null) {
						CallBack.FB("finish");
					}
					}

				}
			};
			mHandler.postDelayed(myTask, dely);
		} catch (Exception e) {
			FuncUtil.log("postDelayed", e);
		}
	}

}
