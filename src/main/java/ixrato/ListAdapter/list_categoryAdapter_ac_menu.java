/*
 * Turns a list of Category objects into rows for a list view. getView builds a fresh row on every
 * call. Categories tagged as hidden get the null-row layout. All others get an icon, a count, a
 * title and a subtitle whose size and colour depend on the unread count. The field cat is shared
 * and holds the category of the row most recently built.
 */
package ixrato.ListAdapter;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.entities.Category;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class list_categoryAdapter_ac_menu extends BaseAdapter {
   private Context context;
   /**
    * When true, and the global SettingUtil.enable_anim flag is also on, each filled row plays the
    * fade_in animation as it is built.
    */
   public Boolean ShowAnim = true;
    List<Category> Categorys ;
    /**
     * Overwritten on every getView call, so it only holds the latest row's category.
     */
    Category cat = null;
    
    public list_categoryAdapter_ac_menu(Context context , List<Category> Categorys) 
    {
        this.context = context;
        this.Categorys = Categorys;
    }

    public int getCount() {
        return this.Categorys.size();
    }

    public Object getItem(int position) {
        return this.Categorys.get(position);
    }

    public long getItemId(int position) {
        // The list index doubles as the item id.
        return position;
    }

    @SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
       
    	 
    	try 
    	{
    		
    		cat =Categorys.get(position);
    		
			// A tag containing either "hideincat" or "hideitem" still produces a row, so adapter
			// positions keep matching list indexes.
			if (cat.tag.indexOf("hideincat")>-1 ||
					 cat.tag.indexOf("hideitem")>-1){
				
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	            		.inflate(R.layout.lil_row_null, null);
	      	                
			}
			else{
				
		    	 // A new row is inflated on every call. The incoming convertView is never reused.
		    	 convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		            		.inflate(R.layout.lil_cat_catitem, null);
		    	 
		            	 ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		            	 // An empty icon name, or a name that GetResId resolves to 0 or less,
		            	 // falls back to the provider logo.
		            	 if (cat.icon.length()>0)
		            	 {
		            		 int iconid = QuickUtil.GetResId(context,cat.icon , "drawable");
		            		 if (iconid>0)
		            			 icon.setImageResource(iconid);
		            		 else
		            			icon.setImageResource( ProviderUtil.GetlogoId(context)); 
		            	 }
		            	 
		            	 else
		            	 {
		            		icon.setImageResource( ProviderUtil.GetlogoId(context));
		            	 }
		            	
			            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
				        txtCount.setText(String.valueOf(cat.countItem));
				        
				        
				        
				        
				        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
				        txtTitle.setText(cat.title.trim());
				        txtTitle.setTypeface(ProviderUtil.GetFontBKOODKBD(context));
				        
				        
				        TextView catt = (TextView) convertView.findViewById(R.id.cat);
				        // The subtitle starts as the trimmed comment. It is replaced below by the
				        // last title when the tag asks for it.
				        catt.setText(cat.Comment.trim());
				    	catt.setTypeface(ProviderUtil.GetFontAiraniansans(context));
				    	
				    	
				    	LinearLayout refrashcat = (LinearLayout) convertView.findViewById(R.id.refrashcat);
				    	// The refresh area is tagged with the list position and the settings area
				    	// with the category id, so click handlers can tell which row was touched.
				    	refrashcat.setTag(position);
				         
				    	LinearLayout settingcat = (LinearLayout) convertView.findViewById(R.id.settingcat);
				    	settingcat.setTag(cat.cId);
						
				    	
				    	if (cat.tag.indexOf("lastTitleincat") >-1)
				    	{
				    		// Newlines are stripped so the last title reads as one line.
				    		catt.setText(cat.lastTitle.replaceAll("\n", ""));
				    	}
				    	
				    	// For example, countItem 3 gives a 14sp subtitle in the "new" colour,
				    	// while 0 gives 12sp in the normal colour.
				    	if(cat.countItem>0)
				    	{
				    		catt.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				    		catt.setTextColor(context.getResources().getColor(R.color.content_title_new));
				    	}
				    	else
				    	{
				 
				    		catt.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				    		
				    		catt.setTextColor(context.getResources().getColor(R.color.content_title_normal));
				    	}
				    	
				        
				        
				       
				        if(ShowAnim && SettingUtil.enable_anim) 
	    				{
				            Animation ANIM_APPEAR = AnimationUtils.loadAnimation(parent.getContext(), R.anim.fade_in);
				            convertView.startAnimation(ANIM_APPEAR);
	    				}
			} 
    	} 
    	catch (Exception e)
    	{
		}
    	
    	
        
    	// If an exception occurs before inflation, the caller's convertView comes back unchanged,
    	// and that may be null.
    	return convertView;
     
    }
    
}
