/*
 * Binds a list of Content items to list rows. It reuses or inflates the row layout, fills in
 * title, summary and date, and applies font sizes from settings and typefaces from ProviderUtil.
 * It tags the share, star and save views with the item id and colors the title by visit state and
 * by whether the item is dated today. dayShamsi caches today's Persian date string and is
 * refreshed on construction and on each notify call. When the last row is bound while ScrollEnd is
 * true, row animations stop and the host IAcListContent receives ScrollEnd with that position.
 */
package ixrato.utility.rss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.dbProvider;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.entities.VisitContent;
import ixrato.utility.FuncUtil;
import ixrato.utility.PersianDate;
import ixrato.utility.SettingUtil;

import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class ContentListAdapter extends BaseAdapter {
	
	private Context context;
	private List<Content> Contents;
	/**
	 * Static, so it is shared by every adapter instance, and each constructor or notify call
	 * overwrites it.
	 */
	private static String dayShamsi = "";
	/**
	 * Cleared once the last row is bound, so rows animate only until the end of the list is first
	 * reached.
	 */
	public Boolean ShowAnim = true;
	public Boolean ScrollEnd = true;
	private IAcListContent ac; 
	
	public ContentListAdapter(Context context, List<Content> Contents, IAcListContent ac) {
		
		this.context = context;
		this.Contents = Contents;
		this.ac = ac;
		dayShamsi = PersianDate.todayShamsi();
		
	}
	
	@Override
	public int getCount() {
		return Contents.size();
	}

	@Override
	public Object getItem(int position) {
		return Contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the content's id.
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reading today's date here keeps the "new" title color right for a list that stays
		// open past midnight.
		dayShamsi = PersianDate.todayShamsi();
		super.notifyDataSetChanged();
	}


	@Override
	public void notifyDataSetInvalidated() {
		dayShamsi = PersianDate.todayShamsi();
		super.notifyDataSetInvalidated();
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// A recycled row keeps its views, and the code below rebinds every field on it.
		if(convertView == null){
			LayoutInflater mInflater = (LayoutInflater)context
				    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.lil_content_item,null);
            
		}
		
		// A failure while binding, such as a null title or summary, is logged and the row is still
		// returned.
		try{
			
			Content con = Contents.get(position);

            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView description = (TextView) convertView.findViewById(R.id.description);
            TextView time = (TextView) convertView.findViewById(R.id.time);
 
            txtTitle.setText(con.title.trim());
            description.setText(con.summary.trim());
            time.setText(con.dateTime);
            
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingUtil.news_item_font_size_title.floatValue());
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingUtil.news_item_font_size_description.floatValue());
    		txtTitle.setTypeface(ProviderUtil.GetFontBKOODKBD(context));
    		description.setTypeface(ProviderUtil.GetFontAiraniansans(context));
    		time.setTypeface(ProviderUtil.GetFontBKOODKBD(context));

 
            ImageView actionShare = (ImageView) convertView.findViewById(R.id.action_share);
            // Each action view carries the content id as its tag, which ties the view back to its
            // item.
            actionShare.setTag(con.id);
            
            ImageView actionStar = (ImageView) convertView.findViewById(R.id.action_star);
            actionStar.setTag(con.id);
            actionStar.setImageResource(con.star ? R.drawable.ic_action_important : R.drawable.ic_action_not_important);
            
            ImageView actionSave = (ImageView) convertView.findViewById(R.id.action_save);
            actionSave.setTag(con.id);
            
            // Hides the save action when dbProvider reports the content already loaded or the tag
            // contains "tosave".
            if (dbProvider.CheckContentLoad(con) || (con.tag.indexOf("tosave") > -1)){
            	actionSave.setVisibility(View.GONE);
            }
            else{
            	actionSave.setVisibility(View.VISIBLE);
            }
            

            
    		
    		// Read wins over everything. Next, an item whose dateTime contains today's dayShamsi
    		// string, or whose visit is New or Add, gets the new color. Everything else gets the
    		// normal color.
    		if (con.visit ==  VisitContent.Read)
    		{
    			txtTitle.setTextColor(context.getResources().getColor(R.color.content_title_read));
    		}
    		else if(con.dateTime.indexOf(dayShamsi) > -1 || con.visit ==  VisitContent.New || con.visit ==  VisitContent.Add)
    		{    			   		
    			txtTitle.setTextColor(context.getResources().getColor(R.color.content_title_new));	
    		}
    		else
    		{	
    			if (con.visit ==  VisitContent.Read)
    				txtTitle.setTextColor(context.getResources().getColor(R.color.content_title_read));	
    			else
    				txtTitle.setTextColor(context.getResources().getColor(R.color.content_title_normal));	
    		}
    		
			if (ShowAnim && SettingUtil.enable_anim)
				{
		            Animation ANIM_APPEAR = AnimationUtils.loadAnimation(parent.getContext(),  SettingUtil.Rss_anim_id);
	                // The offset is in milliseconds and equals the position, so row 10 starts 10
	                // ms after row 0, which gives a staggered entrance.
	                ANIM_APPEAR.setStartOffset(position);
	                convertView.startAnimation(ANIM_APPEAR);
				}      
			
    		
		}catch(Exception ex){
			FuncUtil.log("rssListAdapter", ex);
		}
		
		// Runs after the try block, so it fires even when binding failed, and again each time the
		// last row is rebound while ScrollEnd is true.
		if (ScrollEnd && (position + 1) == getCount() )
        {
        	ShowAnim = false;
        	ac.ScrollEnd(position);
        }

		return convertView;
	}


}
