/*
 * Single-method callback telling an implementer that its data changed.
 */
package ixrato.utility.rss;

public interface InotifyDataSetChanged {

	public void notifyDataSetChanged();

}
