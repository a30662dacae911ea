/*
 * Builds the rows of the slide menu from a list of categories, inflating a new row on each getView
 * call. Items tagged "hideitem" get the null-row layout. Every other item gets a title, a
 * background and text colour chosen by its "break" tag, an optional count badge and an icon that
 * falls back to the provider logo. Exceptions are logged, and the row is returned as far as it was
 * built.
 */
package ixrato.ListAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.entities.Category;
import ixrato.utility.FuncUtil;
import ixrato.utility.QuickUtil;

import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class list_category_slideMenuAdapter extends BaseAdapter {
	private Context context;
	List<Category> Categorys;
	/**
	 * Holds the category of the row most recently built and is reassigned on each getView call.
	 */
	Category cat = null;

	public list_category_slideMenuAdapter(Context context,
			List<Category> Categorys) {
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
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			cat = Categorys.get(position);
			// Only "hideitem" hides a row here. "hideincat" has no effect in this menu.
			if (cat.tag.indexOf("hideitem") > -1) {

				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.lil_row_null, null);

			} else {

				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.dr_slide_menu_item, null);

				TextView txtTitle = (TextView) convertView
						.findViewById(R.id.title);

				Typeface font2 = ProviderUtil.GetFontBKOODKBD(context);
				txtTitle.setTypeface(font2);
				txtTitle.setText(cat.title);

				RelativeLayout RelativeLayout1 = (RelativeLayout) convertView
						.findViewById(R.id.RelativeLayout1);
				// "break" items get the special colours and carry their tag on the row layout.
				// Other rows keep a null tag.
				if (cat.tag.indexOf("break") > -1) {
					RelativeLayout1.setBackgroundColor(context.getResources()
							.getColor(R.color.smenu_cat_special_back));
					txtTitle.setTextColor(context.getResources().getColor(
							R.color.smenu_cat_special_text));
					RelativeLayout1.setTag(cat.tag);
				} else {
					RelativeLayout1.setBackgroundColor(context.getResources()
							.getColor(R.color.eeeeee));
					txtTitle.setTextColor(context.getResources().getColor(
							R.color.smenu_cat_text));
				}

				TextView txtCount = (TextView) convertView
						.findViewById(R.id.counter);
				// A count below 1 hides the badge. For example, 0 gives GONE and 5 shows "5".
				if (Categorys.get(position).countItem < 1)
					txtCount.setVisibility(View.GONE);
				else {
					txtCount.setVisibility(View.VISIBLE);
					txtCount.setText(String.valueOf(cat.countItem));
				}

				ImageView icon = (ImageView) convertView
						.findViewById(R.id.icon);
				// An empty icon name, or one that GetResId cannot resolve to a positive id, shows
				// the provider logo instead.
				if (cat.icon.length() > 0) {
					int iconid = QuickUtil.GetResId(context, cat.icon,
							"drawable");
					if (iconid > 0)
						icon.setImageResource(iconid);
					else
						icon.setImageResource(ProviderUtil.GetlogoId(context));
				}

				else {
					icon.setImageResource(ProviderUtil.GetlogoId(context));
				}

			}
		} catch (Exception e) {
			// The row is returned as far as it was built before the failure, or as the caller's
			// convertView if inflation never ran.
			FuncUtil.log("list_category_slideMenuAdapter getView", e);
		}

		return convertView;

	}
}
