/*
 * Supplies ShowNews's pager with one page per item of the static ShowNews.Contents, each page a
 * layout whose WebViewNews loads that item. Pages are tagged with their position so ShowNews can
 * find the current page, and each web view is registered for the image context menu through
 * ShowNews's static bridge.
 */
package ixrato.rss.shiastudies;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ixrato.UControls.WebViewNews;
import ixrato.utility.FuncUtil;

import rss.hajizadeh.shiastudies.R;

public class ViewPagerAdapter extends PagerAdapter {
	
	Context context;
	public ViewPagerAdapter(Context context){
        this.context=context;
     }
	
	/**
	 * -10000 marks the size as not yet read.
	 */
	int count = -10000;
	
	@Override
	public int getCount() {
		if (ShowNews.Contents == null) {
			return 0;
		}

		// The first call records the size; on later calls, a changed list size is recorded and the
		// pager is notified before the new size is returned.
		if( count==-10000)
		{
			count=ShowNews.Contents.size();
		}
		else if(count!= ShowNews.Contents.size())
		{ 
			count = ShowNews.Contents.size();
			notifyDataSetChanged();
		}
		
		return ShowNews.Contents.size();
	}


	@Override
	 public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object returned by instantiateItem.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.lyt_shownews_viewpager, container, false);
		try {
			WebViewNews wv = (WebViewNews) itemView.findViewById(R.id.webView1);
			wv.load(ShowNews.Contents.get(position));
			ShowNews.registerForContextMenu(wv);
			// ShowNews finds the current page with findViewWithTag(pos), so the tag must be the
			// boxed Integer position.
			itemView.setTag(position);
			container.addView(itemView);
		} catch (Exception e) {
			FuncUtil.log("instantiateItem ViewPagerAdapter", e);
		}
		// If loading threw, the view is still returned but may not have been added to the
		// container.
		return itemView;
	}
	 
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			container.removeView((RelativeLayout) object);
		} catch (Exception e) {

		}
	}
}
