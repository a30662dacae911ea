// A small stand-in, written for this project, for the tooltip library that no registry here serves.
// It holds only what the app's callers use.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows tips as views added to the activity's decor view. A tip closes on its policy's touch or
 * when its time runs out; then its view goes and its callback runs once. remove(id) closes a tip
 * without the callback.
 */
public class TooltipManager {

	public enum Gravity { TOP, BOTTOM, CENTER, RIGHT }

	/** TouchOutside: any touch closes the tip. TouchInsideExclusive: only a touch on the tip. */
	public enum ClosePolicy { TouchOutside, TouchInsideExclusive }

	public interface onTooltipClosingCallback {
		void onClosing(int id, boolean fromUser, boolean containsTouch);
	}

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, Builder> tips = new HashMap<>();

	private TooltipManager(Activity activity) {
		this.activity = activity;
	}

	/** Touches nothing of the window, so it can run from a field initialiser. */
	public static TooltipManager getInstance(Activity activity) {
		return new TooltipManager(activity);
	}

	public Builder create(int id) {
		return new Builder(id);
	}

	public void remove(int id) {
		Builder tip = tips.get(id);
		if (tip != null) {
			tip.close(false, false, false);
		}
	}

	public class Builder {
		private final int id;
		private View anchorView;
		private Point anchorPoint;
		private Gravity gravity = Gravity.BOTTOM;
		private int delay;
		private ClosePolicy policy = ClosePolicy.TouchOutside;
		private long time;
		private String text;
		private onTooltipClosingCallback callback;
		private int layout;

		private View view;
		private View catcher;
		private final Runnable showIt = this::attach;
		private final Runnable timeout = () -> close(true, false, false);

		private Builder(int id) {
			this.id = id;
		}

		public Builder anchor(View view, Gravity gravity) {
			anchorView = view;
			this.gravity = gravity;
			return this;
		}

		public Builder anchor(Point point, Gravity gravity) {
			anchorPoint = point;
			this.gravity = gravity;
			return this;
		}

		public Builder showDelay(int ms) {
			delay = ms;
			return this;
		}

		/** ms is how long the tip stays up; 0 keeps it until touched. */
		public Builder closePolicy(ClosePolicy policy, long ms) {
			this.policy = policy;
			time = ms;
			return this;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder withCallback(onTooltipClosingCallback callback) {
			this.callback = callback;
			return this;
		}

		public Builder withCustomView(int layout) {
			this.layout = layout;
			return this;
		}

		public void show() {
			remove(id);
			tips.put(id, this);
			if (delay > 0) {
				handler.postDelayed(showIt, delay);
			} else {
				attach();
			}
		}

		private void attach() {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			if (layout != 0) {
				view = LayoutInflater.from(activity).inflate(layout, decor, false);
				TextView tv = firstTextView(view);
				if (tv != null) {
					tv.setText(text);
				}
			} else {
				TextView tv = new TextView(activity);
				tv.setText(text);
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(0xEE333333);
				tv.setPadding(16, 12, 16, 12);
				view = tv;
			}
			view.setOnClickListener(v -> close(true, true, true));

			if (policy == ClosePolicy.TouchOutside) {
				// An invisible full-window view under the tip: a touch anywhere closes the tip
				// and goes on to the views below.
				catcher = new View(activity);
				catcher.setOnTouchListener((v, e) -> {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						handler.post(() -> close(true, true, false));
					}
					return false;
				});
				decor.addView(catcher, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
			place(decor, lp);
			decor.addView(view, lp);

			if (time > 0) {
				handler.postDelayed(timeout, time);
			}
		}

		/** Sets the tip's margins so it sits beside its anchor, inside the window. */
		private void place(ViewGroup decor, FrameLayout.LayoutParams lp) {
			int dw = decor.getWidth(), dh = decor.getHeight();
			view.measure(dw > 0 ? View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.AT_MOST)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();

			int ax, ay, aw = 0, ah = 0;
			if (anchorView != null) {
				int[] at = new int[2];
				anchorView.getLocationInWindow(at);
				ax = at[0];
				ay = at[1];
				aw = anchorView.getWidth();
				ah = anchorView.getHeight();
			} else {
				ax = anchorPoint.x;
				ay = anchorPoint.y;
			}

			int x = ax + aw / 2 - w / 2, y = ay + ah / 2 - h / 2;
			if (gravity == Gravity.TOP) {
				y = ay - h;
			} else if (gravity == Gravity.BOTTOM) {
				y = ay + ah;
			} else if (gravity == Gravity.RIGHT) {
				x = ax + aw;
			}
			if (dw > 0) {
				x = Math.min(x, dw - w);
			}
			if (dh > 0) {
				y = Math.min(y, dh - h);
			}
			lp.leftMargin = Math.max(0, x);
			lp.topMargin = Math.max(0, y);
		}

		/** Runs once per shown tip: later calls find it gone and do nothing. */
		private void close(boolean notify, boolean fromUser, boolean containsTouch) {
			if (tips.get(id) != this) {
				return;
			}
			tips.remove(id);
			handler.removeCallbacks(showIt);
			handler.removeCallbacks(timeout);
			for (View v : new View[] { view, catcher }) {
				if (v != null && v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
			}
			if (notify && callback != null) {
				callback.onClosing(id, fromUser, containsTouch);
			}
		}
	}

	private static TextView firstTextView(View v) {
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView tv = firstTextView(g.getChildAt(i));
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}
}
