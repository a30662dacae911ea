/*
 * A Spinner that keeps a parallel array of values, read from the custom "values" XML attribute, so
 * that a selected position can be mapped to a value and a value back to a position.
 */
package ixrato.UControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Spinner;

import rss.hajizadeh.shiastudies.R;

public class UcSpinner extends Spinner {

	public Object[] ArrayValues = null;

	public UcSpinner(Context context) {
		super(context);
	}

	public UcSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.UcSpinner);
		int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr)
			{
			case R.styleable.UcSpinner_values:
				ArrayValues=a.getTextArray(attr);
				break;
			default:
				break;            
			}             
		}
		a.recycle();
	}

	public UcSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns null when ArrayValues is null or the position has no entry (for example -1 when
	 * nothing is selected), because the exception is swallowed.
	 */
	public Object getSelectedItemValue() {
		Object v =null;
		try {
			v=ArrayValues[getSelectedItemPosition()];
		} catch (Exception e) {
		}
		return v;
	}

	/**
	 * Selects the first element that equals val and returns its index, or returns -1 when none
	 * matches or the array is null.
	 */
	public int setSelectedItemValue(String val) {
		try {
			for(int i=0;i<ArrayValues.length;i++){
				if (ArrayValues[i].equals(val)) {
					setSelection(i);
					return i;
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}
}
