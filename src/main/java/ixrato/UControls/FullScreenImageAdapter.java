/*
 * Feeds a ViewPager one ImageView per name in the list, looking each name up as a drawable of the
 * app's package. Pages are built on demand in instantiateItem and removed in destroyItem. The
 * ImageView itself is the page key that isViewFromObject compares against.
 */
package ixrato.UControls;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per drawable name, each an ImageView filling the pager.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private ArrayList<String> _imagePaths;

	public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgDisplay = new ImageView(_activity);
		imgDisplay.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// getIdentifier returns 0 for a name with no drawable, and the page then shows no image.
		imgDisplay.setImageResource(_activity.getResources().getIdentifier(
				_imagePaths.get(position), "drawable", _activity.getPackageName()));
		container.addView(imgDisplay, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return imgDisplay;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
