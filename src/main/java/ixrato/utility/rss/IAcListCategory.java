/*
 * Callback interface taking an id, an action string and a data object.
 */
package ixrato.utility.rss;

public interface IAcListCategory {
  
	 void CatRefreshEvent(int id, String action, Object Data);

}
