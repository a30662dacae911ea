/*
 * Base main screen that wires a navigation drawer of categories, an optional second drawer of
 * about, feedback and settings entries, and a sliding panel whose radio buttons choose which
 * contents to show. Drawer clicks, filter changes and menu actions all route to LoadNewsItem,
 * DwonContent or DownContentMainText, which are empty here along with notifyDataSetChanged,
 * ScrollEnd and CatRefreshEvent, so a subclass supplies the loading. Shared static state is catPo
 * for the current category, Contents for the listed items and mainActivity, which the drawer
 * listeners pass instead of this. mDrawerLayout must be set and LoadmDrawerToggle called before
 * menu selections or configuration changes reach this class.
 */
package ixrato.UControls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;

import ixrato.ListAdapter.GSlideMAdapter;
import ixrato.ListAdapter.SlideMItem;
import ixrato.ListAdapter.list_category_slideMenuAdapter;
import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.dbProvider;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Category;
import ixrato.rss.shiastudies.entities.ChoseShowContent;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.entities.VisitContent;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.downloadmanager.DownloadRequest;
import ixrato.utility.net.NetProvider;
import ixrato.utility.rss.ContentListAdapter;
import ixrato.utility.rss.IAcListCategory;
import ixrato.utility.rss.IAcListContent;
import ixrato.utility.rss.InotifyDataSetChanged;

import java.util.ArrayList;
import java.util.List;

import rss.hajizadeh.shiastudies.R;

@SuppressLint("NewApi")
public class MainActivity extends BaseActionBarActivity implements IAcListContent, IAcListCategory, InotifyDataSetChanged {

	protected DrawerLayout mDrawerLayout;
	protected ListView mList;
	protected ListView sliderMenu;
	protected list_category_slideMenuAdapter adapter;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected SlidingDrawer slidingDrawer1;
	protected ProgressBar down_old_loading;
	protected SwipeRefreshLayout mSLR = null;
	protected ContentListAdapter ConAdapter;
	protected ListView sliderMenu2;




	/**
	 * Position of the current category; the filter panel, category settings and mark-all-read use
	 * it.
	 */
	public static int catPo = 0;
	/**
	 * Items currently listed; action and actionPublic look up the tapped item here by id.
	 */
	public static List<Content> Contents;
	public static Activity mainActivity = null;




	public void notifyDataSetChanged()
	{

	}

	/**
	 * Filter picked in the sliding panel, starting as all.
	 */
	protected ChoseShowContent choseShowContent = ChoseShowContent.all;
	protected Boolean BackFromShowNews = false;


	@Override
	public void ScrollEnd(int Position) {

	}

	public void LoadNewsItem(int position) {

	}

	@Override
	public void CatRefreshEvent(int catid, String type, Object par) {

	}

	/**
	 * Builds the category drawer from CatUtil.GetCategory with rest passed through, appending an
	 * about entry with id -1 only when no category with that id is stored. Any exception is logged
	 * and the drawer is left as it was.
	 */
	public void LoadSliderMenu(Boolean rest) {

		try {
			List<Category> Categorys = CatUtil.GetCategory(this, rest);

			// add the "about us" entry when it is missing
			Category c = CatUtil.GetCategoryById(this, -1);
			if (c == null) {
				Categorys.add(new Category(-1, "در باره ما", 1000,
						"",
						"break,hideincat,about", "", 1, 1));

			}


			// getting list view

			sliderMenu = (ListView) findViewById(R.id.list_slidermenu);

			adapter = new list_category_slideMenuAdapter(this, Categorys);
			sliderMenu.setAdapter(adapter);

			// listview on item click listener
			sliderMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

					// Rows whose view tag contains "about" anywhere open the about screen; every
					// other row sends its position to LoadNewsItem.
					if (view.getTag() != null
							&& view.getTag().toString().indexOf("about") > -1  ) {
						ProviderUtil.ShowAbout(mainActivity);
					}
					else {	
						LoadNewsItem(position);
					}
				}
			});

		} catch (Exception e) {
			FuncUtil.log("LoadSliderMenu",e);


		}	

	}

	/**
	 * Does nothing when the layout has no second drawer list. The order of the three items fixes
	 * the click mapping: 0 about, 1 feedback, 2 settings.
	 */
	public void LoadsliderMenu2() {

		try {

			sliderMenu2 = (ListView) findViewById(R.id.list_slidermenu2);

			if (sliderMenu2!=null)
			{


				final ArrayList<SlideMItem> items = new ArrayList<SlideMItem>();

				items.add(new SlideMItem(QuickUtil.GetResStr(this,R.string.about),R.drawable.ic_action_about));
				items.add(new SlideMItem(QuickUtil.GetResStr(this,R.string.action_contactus),R.drawable.ic_action_chat));
				items.add(new SlideMItem(QuickUtil.GetResStr(this,R.string.action_settings),R.drawable.ic_action_settings));

				GSlideMAdapter adapter = new GSlideMAdapter(this,items);

				sliderMenu2.setAdapter(adapter);
				sliderMenu2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						switch (position)
						{
						case 0:{
							ProviderUtil.ShowAbout(mainActivity);
							break;
						}

						case 1:{
							ProviderUtil.Showsendfeedback(mainActivity);
							break;
						}


						case 2:{
							ProviderUtil.ShowSettingsActivite(mainActivity);
							break;
						}								

						}
					}
				});	


			}


		}
		catch (Exception ex ) {
			FuncUtil.log("LoadsliderMenu2",ex);
		}

	}


	/**
	 * Links the drawer to the action bar home button; mDrawerLayout must already be assigned,
	 * otherwise the exception is only logged and mDrawerToggle stays null.
	 */
	public void LoadmDrawerToggle() {

		try {

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.ic_drawer, R.string.app_name, R.string.app_name) 
			{
				public void onDrawerClosed(View view) {

					// invalidateOptionsMenu exists only from Honeycomb on, so older devices skip
					// the menu refresh.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						MainActivity.this.invalidateOptionsMenu();
					}


				}

				public void onDrawerOpened(View drawerView) {

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						MainActivity.this.invalidateOptionsMenu();
					}
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle); 

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
			getSupportActionBar().setHomeButtonEnabled(true);


		}
		catch (Exception ex) {
			FuncUtil.log("LoadmDrawerToggle",ex);
		}

	}


	/**
	 * Each radio id maps to a ChoseShowContent value, with unknown ids falling back to all; the
	 * current category is then reloaded and the panel closed. Opening the panel closes the
	 * navigation drawer so both are not open at once.
	 */
	public void choseShowContentConfig() {



		try {					

			slidingDrawer1 = (SlidingDrawer) findViewById(R.id.slidingDrawer1);


			RadioGroup rg = (RadioGroup) findViewById(R.id.show_chose);


		    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		         public void onCheckedChanged(RadioGroup group, int checkedId) {
		 		   // find which radioButton is checked by id
		        	 
		             if(checkedId == R.id.show_all) {
		            	 choseShowContent = ChoseShowContent.all;
		               }
		             else if(checkedId == R.id.show_star) {
		            	 choseShowContent = ChoseShowContent.star;
		            }
		             else if(checkedId == R.id.show_no_read) {
		            	 choseShowContent = ChoseShowContent.noRead;
		            }
		             else if(checkedId == R.id.show_read) {
		            	 choseShowContent = ChoseShowContent.Read;
		            }
		             else if(checkedId == R.id.show_new) {
		            	 choseShowContent = ChoseShowContent.newItem;
		            }
		             else {
		            	 choseShowContent = ChoseShowContent.all;

		             }


		 			// Reloads the current category so the new filter takes effect.
		 			LoadNewsItem(catPo);
		 			
		 		    if (slidingDrawer1 != null
		 					&& slidingDrawer1.isOpened()) {
		 					slidingDrawer1.animateClose();
		 				} 
		 		  }
		 		});


			slidingDrawer1.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

				@Override
				public void onDrawerOpened() {

					try
					{
						// Errors are ignored here, so an unset mDrawerLayout does not stop the
						// panel from opening.
						mDrawerLayout.closeDrawers();
					}
					catch (Exception ex)
					{}

				}
			});


			QuickUtil.SetFontChilds(slidingDrawer1);



		} catch (Exception ex) {
			FuncUtil.log("choseShowContentConfig", ex);
		}


	}

	public void DwonContent()
	{

	}




	/**
	 * Any selection first closes the filter panel, then the drawer toggle gets first chance at the
	 * item (the home button). Handled ids return true, and only ids not listed go to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean res=true;
		try
		{
			if (slidingDrawer1!=null && slidingDrawer1.isOpened())
			{slidingDrawer1.animateClose();}
		}	
		catch (Exception ex)
		{}

		if (mDrawerToggle.onOptionsItemSelected(item)) { return true; }

		switch (item.getItemId()) 
		{
		case R.id.action_share_apk:
			IOUtil.ShareApp(this);
			break;

		case R.id.action_refresh:
			DwonContent();
			break;

		case R.id.action_view:
			// The view action toggles the filter panel open or closed.
			if (slidingDrawer1.isOpened())
			{
				slidingDrawer1.animateClose();
			}
			else
			{
				slidingDrawer1.animateOpen();
			}
			break;


		case R.id.action_save_all:	

			// false is passed as WIFICheck; the toast shows right after the call returns.
			DownContentMainText(false);

			ToastS("ذخیره سازی متن کامل مطالب آغاز شد");
			break;	

		case R.id.action_cat_setting:
			// Opens settings for the category CatUtil returns for catPo.
			ProviderUtil.ShowCatSettingActivite(this, CatUtil.GetCategory(this, catPo).cId);
			break;	


		case R.id.action_setting:
			ProviderUtil.ShowSettingsActivite(this);
			break;	

		case R.id.action_about:
			ProviderUtil.ShowAbout(this);
			break;	

		case R.id.action_contactus_cu:
			ProviderUtil.ShowContactCuActivity(this);
			break;	

		case R.id.action_contactus_me:
			ProviderUtil.ShowContactMeActivity(this,"feedback");
			break;	

		case R.id.action_send_error_rep:
			
			// Sends the error report first, then opens the contact form with the "reperror" type.
			NetProvider.SendErrorApp(this);
			ProviderUtil.ShowContactMeActivity(this,"reperror");
			break;

			
		case R.id.action_score:
			ProviderUtil.ShowCommentActivityDialog(this);
			break;		


		case R.id.action_share_app_text:
			ProviderUtil.share_app_text(this);
			break;	

		case R.id.action_tip:
			LoadNewsItem(CatUtil.GetIndex(this, 12));
			break;


		default:
			res= super.onOptionsItemSelected(item);

		}
		return res;
	}



	public void DownContentMainText( Content con, DownloadRequest.Priority priority)
	{

	}
	
	public void DownContentMainText(Boolean WIFICheck)
	{

	}

	/**
	 * Handles buttons inside a content row; the view's tag must hold the content id as an Integer,
	 * found in Contents. Star saves through dbProvider.SetStar and then picks the icon from
	 * con.star, and save queues a high-priority download. Errors in any case are logged, not
	 * thrown.
	 */
	public void action(View v) 	
	{
		try {

			int coid = (Integer) v.getTag();
			Content con = ProviderUtil.GetContentById(Contents, coid);

			switch (v.getId())
			{

			case R.id.action_share:
				ProviderUtil.ShowShareContent(this, con);
				break;

			case R.id.action_star:
				ImageView iv = (ImageView) v;

				dbProvider.SetStar(con);
				iv.setImageResource(con.star ? R.drawable.ic_action_important: R.drawable.ic_action_not_important);

				break;

			case R.id.action_save:		
				try {
					DownContentMainText(con, DownloadRequest.Priority.HIGH);
					// mark the content as queued for saving, only once
					con.tag  = con.tag.replace(",tosave", "");
					// Example: a tag of "x,tosave" becomes "x" and then "x,tosave" again, so
					// repeated saves never stack the marker.
					con.tag += ",tosave";
					// hidden only once marked
					v.setVisibility(View.GONE);
					// Redraws the row so the hidden save button disappears at once.
					mList.invalidateChild(v, null);

				} catch (Exception ex) {FuncUtil.log("action_save", ex);}
				break;

			}		

		} catch (Exception e) {
			FuncUtil.log("action", e);

		}

	}


	public void actionPublic(View v) 	
	{
		try {


			switch (v.getId())
			{

			case R.id.bt_mark_read_all:

				// Marks every content of the current category as read in Contents, then refreshes
				// the list and reloads the category drawer with rest set to true.
				int co=   CatUtil.GetCategory(this, catPo).cId;
				CatUtil.SetVisitState(co, VisitContent.Read, Contents);
				notifyDataSetChanged();
				LoadSliderMenu(true);
				if (slidingDrawer1 != null
						&& slidingDrawer1.isOpened()) {
					slidingDrawer1.animateClose();
				} 

				break;








			}	

		} catch (Exception e) {
			FuncUtil.log("actionPublic", e);
		}

	}






	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The toggle must see configuration changes so its indicator fits the new layout;
		// mDrawerToggle must already exist.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// syncState matches the indicator to the restored drawer state; the null check covers
		// subclasses that never built the toggle.
		if (mDrawerToggle != null)
		{
			mDrawerToggle.syncState();
		}


	}

	/**
	 * Titles go to the support action bar rather than the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		getSupportActionBar().setTitle(title);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_ac, menu);


		return super.onCreateOptionsMenu(menu);
	}




	@Override
	public void onBackPressed() {



		// Back only closes an open filter panel; otherwise the activity finishes with the zoom
		// transition.
		if (slidingDrawer1!=null && slidingDrawer1.isOpened()) {
			slidingDrawer1.animateClose();
		} else {
			finish();
			overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter);
		}





	}






}
