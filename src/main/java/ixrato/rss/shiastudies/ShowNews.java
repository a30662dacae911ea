/*
 * Shows a list of news items one per page in a swipeable pager, marks each shown item read, and
 * lets the user star, refresh, share, open or copy its link. The list lives in the static Contents
 * field, which ViewPagerAdapter reads directly. onCreate may replace that list with the item named
 * by an incoming shiastudies.net link, and keeps its own reference in ownContents. onResume writes
 * that reference back, undoing any change made to the static field while this screen was hidden.
 * The static showNews points at the live instance so pages built by the adapter can register their
 * web views for the image context menu, and a first-run help tour chains tooltips through
 * onClosing.
 */
package ixrato.rss.shiastudies;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ixrato.UControls.BaseActionBarActivity;
import ixrato.UControls.WebViewNews;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.entities.VisitContent;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;
import ixrato.utility.net.DownloadManagerUtil;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class ShowNews extends BaseActionBarActivity implements TooltipManager.onTooltipClosingCallback{

	ViewPager viewPager;
	PagerAdapter adapter;
	ImageView action_star;
	private Menu mMenu;
	/**
	 * Shared with ViewPagerAdapter, which sizes and fills its pages from it; every position used
	 * in this class indexes this list.
	 */
	public static List<Content> Contents; 
	/**
	 * Kept so onResume can put this screen's list back into the static field.
	 */
	List<Content> ownContents;
	/**
	 * Index of the page in view; read at start from the stored "pos" value and read again from the
	 * pager before most actions.
	 */
	public int pos = 0;
	/**
	 * Id of the help tooltip now expected on screen; the cancel tooltip removes this id when the
	 * tour is stopped.
	 */
	static int curentHelpId = 0;
	MenuItem item;
	Content c;
	String url = "";
	/**
	 * Latest instance to be created or resumed; the static registerForContextMenu forwards to it.
	 */
	public static ActionBarActivity showNews;
	final TooltipManager   TTI       = TooltipManager.getInstance(this);
	final int closePolicy = 3000;
	
	/**
	 * Looks up the star menu item once and caches it. Before the options menu exists mMenu is null
	 * and the call does nothing, which is why onCreateOptionsMenu calls PageChange right after
	 * setting mMenu.
	 */
	private void setActionIcon(int iconid) 
	{
		try
		{
			if (mMenu != null) 
			{
				if (item == null) 
				{
					item = mMenu.findItem(R.id.action_star);
				}
				item.setIcon(iconid);
			}
		}
		catch (Exception e) 
		{
			FuncUtil.log("setActionIcon", e);
		}
		
	}
	 /**
	  * Marks the item at pos read both in memory and in the database, then shows a filled or empty
	  * star to match it. Errors such as an out-of-range pos are logged, and it still returns true.
	  */
	 public Boolean PageChange( int pos)
	 {
		 try
		 {
			 c = Contents.get(pos);
			 c.visit=VisitContent.Read;
			 dbProvider.SetVisitState(c, VisitContent.Read);
			 setActionIcon(c.star ? R.drawable.ic_action_important_w
						: R.drawable.ic_action_not_important_w);
		 }
		 catch(Exception e)
		 {
			 FuncUtil.log("PageChange", e); 
		 }
		 return true;
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_show_news);
		try
		{
			Uri data = this.getIntent().getData();
			// Only http links are read here; a launch with no data throws on this line, the empty
			// catch takes it, and the list already in Contents is kept.
			if (!data.equals(null) && data.getScheme().equals("http")) 
			{
				if (data.getHost().equals("shiastudies.net")) 
				{
					// The id comes from an external link and is put into SQL, so only digits pass;
					// a link with no category number finds no item, not the last list shown
					String id = data.getQueryParameter("id");
					String cat = data.getQueryParameter("c");
					if (id == null || !id.matches("-?\\d+"))
					{
						id = "0";
					}
					if (cat == null || !cat.matches("-?\\d+"))
					{
						cat = "0";
					}
					// Passes the category and an extra condition naming the id, e.g. ?id=42&c=3
					// gives category 3 and " and CO_ID=42".
					Contents=dbProvider.GetContent(this, Integer.parseInt(cat),10," and CO_ID="+id);	
				}
			}
		}
		catch(Exception e)
		{}
		// Taken after the link lookup, so this screen keeps whichever list it opened with.
		ownContents = Contents;
		
		try
		{
			overridePendingTransition(R.anim.zoom_enter,
					R.anim.zoom_exit);
			// The start page comes from the stored "pos" value, or 0 if there is none.
			pos = QuickUtil.GetInt(this, "pos", 0);
			action_star = (ImageView) findViewById(R.id.action_star);
			viewPager = (ViewPager) findViewById(R.id.pager);
			adapter = new ViewPagerAdapter(this);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(pos);
			// Each page change marks the new item read and updates the star icon.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					 PageChange(arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			
		
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			// Set here, before the pager lays out its first pages, because instantiateItem reaches
			// this instance through it.
			showNews = this;
		}
		catch(Exception e)
		{
			FuncUtil.log("ShowNews onCreate", e);
		}
		
		// The help tour runs only while the stored flag is unset, and showhelp writes that flag.
		// The delay gives the layout time to be measured, since showhelp places its first tip from
		// the pager's size.
		if (!ProviderUtil.IsShowHelpActivity(this, "is_show_help_showV2")) {
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() 
				{
					showhelp();
				}
			}, 500);

		}
		
	}
  
	/**
	 * Static bridge for ViewPagerAdapter, which holds no reference to this activity; it acts on
	 * the most recent instance.
	 */
	public static void registerForContextMenu(WebView wv)
	{
		showNews.registerForContextMenu(wv);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try{
			if (v instanceof WebView) 
			{
				WebView wv = (WebView) v;
				WebView.HitTestResult result = wv.getHitTestResult();
				if (result != null) {
					int type = result.getType();
					// Only long-presses on images get a menu; the image address is kept in url for
					// onContextItemSelected.
					if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						String pic = result.getExtra();
						url = pic;
						super.onCreateContextMenu(menu, v, menuInfo);
						menu.setHeaderTitle(QuickUtil.GetResStr(this,R.string.shownews_contextmenu_headertitle));
						// Item ids 1 (save), 2 (share) and 3 (open) are passed on through
						// RegRecSaveImg once the download is started.
						menu.add(0, 1, 0, QuickUtil.GetResStr(this,R.string.shownews_contextmenu_save));
						menu.add(0, 2, 0, QuickUtil.GetResStr(this,R.string.shownews_contextmenu_share));
						menu.add(0, 3, 0, QuickUtil.GetResStr(this,R.string.shownews_contextmenu_open));
						
						
					}
				}			
			}
		}
		catch(Exception e)
		{
			FuncUtil.log("onCreateContextMenu", e);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try
		{
			// Every choice first downloads the image into <folder>/<main_name>Images under its own
			// file name; the chosen item id goes to RegRecSaveImg together with the download id.
			String name = IOUtil.GetName(url);
			String local = String.format("%s/%sImages",QuickUtil.GetResStr(this,R.string.folder),QuickUtil.GetResStr(this,R.string.main_name));
			long id=DownloadManagerUtil.StartDownload(this, url, local, name, "دانلود تصویر", name);
			QuickUtil.ToastL(this, "در حال دانلود تصویر");
			DownloadManagerUtil.RegRecSaveImg(this, id, item.getItemId());
		}
		catch (Exception e) {
			FuncUtil.log("onContextItemSelected", e);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			// mMenu must be set before PageChange so setActionIcon can reach the star item.
			mMenu = menu;
			getMenuInflater().inflate(R.menu.show_news_ac, menu);
			pos = viewPager.getCurrentItem();
			PageChange(pos);
		}
		catch(Exception e)
		{
			FuncUtil.log("onCreateOptionsMenu", e);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	Boolean okToRunHelp=true;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try
		{
			switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;
				
			case R.id.action_star:
				{
					pos = viewPager.getCurrentItem();
					// The icon is picked from c.star after SetStar, so it shows whatever state
					// that call leaves.
					c = Contents.get(pos);
					dbProvider.SetStar(c);
					setActionIcon(c.star ? R.drawable.ic_action_important_w
							: R.drawable.ic_action_not_important_w);
					return true;
				}
				
			case R.id.action_refresh:
				{
					pos = viewPager.getCurrentItem();
					// Pages are tagged with their position in instantiateItem, which is how the
					// current page's layout is found here.
					RelativeLayout rw = (RelativeLayout) viewPager.findViewWithTag(pos);
					WebViewNews vw = (WebViewNews) rw.findViewById(R.id.webView1);
					vw.CanRefrash=true;
					vw.loadUrl(FuncUtil.GetMobileUrl(Contents, pos)); 
					return true;
				}
				
			case R.id.action_Shared:
				// Shares c, the item last set by PageChange or by the star action, instead of
				// reading the current page again.
				ProviderUtil.ShowShareContent(this, c);
				return true;
				
			case R.id.action_ShowInSite:
				{
					pos = viewPager.getCurrentItem();
					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Contents.get(pos).coUrl));
					startActivity(myIntent);
					return true;
				}
			
			case R.id.action_copy_clipboard:
				{
					pos = viewPager.getCurrentItem();
					String url=Contents.get(pos).coUrl;
					IOUtil.SetClipboard(this, url, QuickUtil.GetResStr(this, R.string.action_copy_clipboard_msg));
					return true;
				}
				
			}
		}
		catch (Exception e) {
			FuncUtil.log("onOptionsItemSelected", e);
		}
		
		// Ids not handled above, and any that threw, go to the base class.
		return super.onOptionsItemSelected(item);
		
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores this screen's list in case the shared static field was replaced while the
		// screen was hidden.
		Contents = ownContents;
		showNews = this;
		// Makes the pager count its pages again against the restored list.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * Moves to posi only if it lies in 0..size-1; otherwise it shows a first-of-list or
	 * end-of-list toast. For example, pressing next on the last of 10 items asks for 10 and gets
	 * the end toast.
	 */
	public void movenews(int posi) {
		if (posi < 0) {
			QuickUtil.ToastS(this, QuickUtil.GetResStr(this, R.string.first_list));
		} else {
			if (posi > Contents.size() - 1) {
				QuickUtil.ToastS(this,QuickUtil.GetResStr(this,R.string.end_list));
			} else {
				viewPager.setCurrentItem(posi);
			}
		}
	}
	
	 public void onClick(View v) {
			try {
				pos = viewPager.getCurrentItem();
				if (R.id.backtomain == v.getId()) 
				{
					// Calls the base method directly, so the transition set in this class's
					// onBackPressed is not used.
					super.onBackPressed();
				}
				if (R.id.next_item == v.getId()) 
				{
					// pos is changed in place; if the move is refused, the next action reads it
					// again from the pager.
					movenews(++pos);
				}
				if (R.id.previous_item == v.getId()) 
				{
					movenews(--pos); 
				}
			} catch (Exception e) {
				FuncUtil.log("showNews onClick", e);
			}

		}

	/**
	 * Chains the tour. Closing tip 1 shows tip 2 on the star button, closing 2 shows 3 and closing
	 * 3 shows 4 on the pager. Closing 4 removes the cancel tip (id 0) and shows a finished toast.
	 * curentHelpId is set first so the cancel tip removes the tip now shown.
	 */
	@Override
	public void onClosing(int id, boolean fromUser, boolean containsTouch) 
	{
		try
		{
			curentHelpId = id+1;
			if (id==1)
			{
				
				View civ = findViewById(R.id.action_star);
				Tip(TTI, 2,civ, TooltipManager.Gravity.TOP, closePolicy,0, R.string.help_show_action_star).
						withCallback(this).show();
				
			}
			else if(id==2)
			{
				
				Tip(TTI, 3,viewPager, TooltipManager.Gravity.CENTER, closePolicy,0, R.string.help_show_drag).
						withCallback(this).show();
				
			}
			else if(id==3)
			{
				
				Tip(TTI, 4,viewPager, TooltipManager.Gravity.CENTER, closePolicy,0, R.string.help_show_select).
						withCallback(this).show();
				
			}
			else if(id==4)
			{
				
				TTI.remove(0);
				
				ToastL("راهنمای این بخش به اتمام رسید");
			}
		}
		catch(Exception e)
		{
			
		}
	}
	

	
	/**
	 * Stores the seen flag before any tooltip is shown. Tip 0 is a cancel button at the bottom
	 * centre of the pager that closes on touch; closing it removes whichever tip curentHelpId
	 * names. Tip 1 on the share button then starts the chain handled in onClosing.
	 */
	void showhelp() 
	{
		try
		{
			SettingUtil.GetEditor(this).putBoolean("is_show_help_showV2", true).commit();
			
			Tip(TTI, 0,new Point(viewPager.getRight() / 2, viewPager.getBottom()), TooltipManager.Gravity.BOTTOM,closePolicy, 0, R.string.cancel_help).
					closePolicy(TooltipManager.ClosePolicy.TouchInsideExclusive , 100000L).
					withCallback(new TooltipManager.onTooltipClosingCallback() {
						@Override
						public void onClosing(int id, boolean fromUser,
								boolean containsTouch) {
								
							okToRunHelp=false;
							TTI.remove(curentHelpId);
						}
					}).
					withCustomView(R.layout.tooltip_textview_close).
					show();
			
				final View vv = findViewById(R.id.action_Shared);
				Tip(TTI, 1,vv, TooltipManager.Gravity.BOTTOM,closePolicy, 0, R.string.help_show_action_Shared).
						withCallback(this).show();
				
				
				curentHelpId=1;
			 
			
		}
		catch(Exception e)
		{}
		
	}

	}
