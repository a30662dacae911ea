/*
 * Holds a context for a category slide menu; load does nothing.
 */
package ixrato.UControls;

import android.content.Context;

public class CategorySlideMenu {
	
	Context con;
	
	public CategorySlideMenu(Context con) {
		this.con=con;
	}
	
	
	public void load()
	{
		
	}

}
