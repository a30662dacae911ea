package ixrato.ListAdapter;

/**
 * One row of the news list's second slide menu: its title and icon drawable.
 */
public class SlideMItem {
	public String title;
	public int icon;

	public SlideMItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}
}
