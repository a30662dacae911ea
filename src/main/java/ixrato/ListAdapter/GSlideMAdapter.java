/*
 * Adapts a list of SlideMItem rows to a ListView. getView inflates a new row on every call,
 * whatever convertView holds, then sets the title in the app's font, sets the icon and hides the
 * counter. getItemId is simply the position.
 */
package ixrato.ListAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.utility.FuncUtil;

import java.util.ArrayList;

import rss.hajizadeh.shiastudies.R;

/**
 * The news list's second slide menu (about, feedback page, settings), drawn with the slide
 * menu's row layout and its counter hidden.
 */
public class GSlideMAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor stores the caller's list itself, so getCount and getView always read its
	 * current contents.
	 */
	ArrayList<SlideMItem> Items;

	public GSlideMAdapter(Context context, ArrayList<SlideMItem> Items) {
		this.context = context;
		this.Items = Items;
	}

	public int getCount() {
		return this.Items.size();
	}

	public Object getItem(int position) {
		return this.Items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			SlideMItem item = Items.get(position);

			// The row is inflated with a null parent, which is why the InflateParams lint warning
			// is suppressed on this method.
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dr_slide_menu_item, null);

			TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
			txtTitle.setTypeface(ProviderUtil.GetFontBKOODKBD(context));
			txtTitle.setText(item.title);

			convertView.findViewById(R.id.counter).setVisibility(View.GONE);

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setImageResource(item.icon);

		} catch (Exception e) {
			// Failures are only logged. The row is returned as far as it was filled, or the
			// passed-in convertView if inflation itself failed.
			FuncUtil.log("GSlideMAdapter getView", e);
		}

		return convertView;
	}
}
