/*
 * A TextView that applies the typeface from ProviderUtil.GetFontBKOODKBD in every constructor, so
 * text in layouts and in code gets the same font.
 */
package ixrato.UControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ixrato.rss.shiastudies.ProviderUtil;

public class UcTextView extends TextView {
	public UcTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);

	}

	public UcTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public UcTextView(Context context) {
		super(context);
		init();
	}


	private void init(AttributeSet attrs) {
		this.setTypeface(ProviderUtil.GetFontBKOODKBD(getContext()));
	}
	private void init() {
		this.setTypeface(ProviderUtil.GetFontBKOODKBD(getContext()));
	}
}
