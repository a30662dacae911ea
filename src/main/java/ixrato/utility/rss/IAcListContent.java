/*
 * Callback ContentListAdapter calls with the position of the last row once it is bound.
 */
package ixrato.utility.rss;

public interface IAcListContent {
  
	 void ScrollEnd(int Index);

}
