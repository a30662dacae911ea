/*
 * Activity that lists feed categories, refreshes them through background imports and walks a
 * first-run user through a chain of help tooltips. onCreate builds the help prompt, wires the
 * swipe-refresh layout and starts a refresh of every category. onResume builds or reloads the list
 * adapter and registers a category listener that onPause removes. When the swipe layout's callback
 * finds no import still running, it marks loading complete, reloads the list and tries showhelp.
 * Each tooltip's closing callback then shows the next tooltip, stepping ids 1 to 6.
 */
package ixrato.rss.shiastudies;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixrato.ListAdapter.list_categoryAdapter_ac_menu;
import ixrato.ORM.SugarContext;
import ixrato.UControls.BaseActionBarActivity;
import ixrato.UControls.UCSwipeRefreshLayout;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Category;
import ixrato.utility.FuncUtil;
import ixrato.utility.ICallBackS;
import ixrato.utility.IOUtil;
import ixrato.utility.MarketUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;
import ixrato.utility.net.NetProvider;
import ixrato.utility.rss.AsyncImport;
import ixrato.utility.rss.IAcListCategory;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class MenuList extends BaseActionBarActivity implements IAcListCategory, View.OnClickListener, TooltipManager.onTooltipClosingCallback {
	public static ProgressDialog mProgressDialog = null;
	List<Category> Categorys;
	ListView mCategoryList;
	list_categoryAdapter_ac_menu adapter;
	
	/**
	 * Time of the last back press; being static, it keeps its value across instances of this
	 * activity within the process.
	 */
	private static long baktime = 0;
	PopupMenu popup;
	private UCSwipeRefreshLayout mSRL = null;
	AlertDialog helpdialog;

	/**
	 * Created in a field initializer with this activity, so every tooltip of the tour goes through
	 * one manager.
	 */
	final TooltipManager TTI = TooltipManager.getInstance(this);
	final int closePolicy = 3000;
	/**
	 * Id of the tooltip now on screen; the cancel tooltip's callback removes this id, so each step
	 * must update it.
	 */
	static int curentHelpId = 0;
	/**
	 * Set only by the dialog's positive button and cleared when the cancel tooltip (id 0) closes,
	 * which stops the onClosing chain.
	 */
	Boolean okToRunHelp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MarketUtil.CheckShowComment(this);
		// The prompt appears only while the catV2 help flag is unset; declining sets it and three
		// other help flags, each through its own edit and commit.
		if (!ProviderUtil.IsShowHelpActivity(this, "is_show_help_catV2" )) {
			this.helpdialog = new AlertDialog.Builder(this)
					.setNegativeButton(R.string.ansraf, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							canceleshowhelp = true;
							SharedPreferences s = SettingUtil.GetShPre(MenuList.this);
							s.edit().putBoolean("is_show_help_catV2", true).commit();
							s.edit().putBoolean("is_show_help_listV2", true).commit();
							s.edit().putBoolean("is_show_help_showV2", true).commit();
							s.edit().putBoolean("is_help_shareV2", true).commit();
						}
					})
					.setPositiveButton(R.string.basheh, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If the refresh has not finished yet, a non-cancelable progress
							// dialog covers the wait; showhelp cancels it once loading is marked
							// complete.
							if(!complitLoding){
								Pdialog1 = ProgressDialog.show(MenuList.this, "",
										GetResStr(R.string.loding), true);
								Pdialog1.setCancelable(false);
							}
							okToRunHelp = true;
							showhelp();
						}
					}).setMessage(R.string.start_app).setCancelable(false).show();
		}
		try {
			setContentView(R.layout.ac_cat);
			// Settings and the ORM are initialised only when the stored value is 1, including when
			// the key is absent and the default 1 is returned.
			int start = QuickUtil.GetInt(this, "notstartnormal", 1);
			if (start == 1) {
				SettingUtil.LoadSettings(getBaseContext());
				SugarContext.init(this);
			}

			mSRL = ((UCSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout));
			mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					RefreshingCat(-1);
				}
			});

			// Any import in AsyncTaskList whose State is not 5 has its category refreshed again
			// and keeps the layout refreshing; only when none remain does the check below count
			// loading as complete.
			mSRL.CallBack = new ICallBackS() {
				@Override
				public void FB(String result) {
					try {
						SparseArray<AsyncImport> AsyncTaskList = AsyncImport.AsyncTaskList;
						if (AsyncTaskList != null && AsyncTaskList.size() > 0) {
							for (int i = 0; i < AsyncTaskList.size(); i++) {
								if (AsyncTaskList.valueAt(i).State != 5) {
									Category c = CatUtil.GetCategoryById(getApplicationContext(), AsyncTaskList.valueAt(i).Tack.catId);
									RefreshingCat(CatUtil.GetIndex(getApplicationContext(), c.cId));
									mSRL.Refreshing(true);
								}
							}
						}
						// This is the only place complitLoding becomes true, so the help tour
						// cannot start before the first full refresh ends.
						if (!mSRL.isRefreshing()) {
							adapter.ShowAnim = true;
							complitLoding = true;
							showhelp();
							notifyDataSetChanged();
						}
					} catch (Exception er) {
					}
				}
			};
			// The first refresh covers all categories that do not have auto-update turned off.
			RefreshingCat(-1);
			NetProvider.GetLastNoti(this, "&start=1");
		} catch (Exception ex) {
			log("MenuList", ex);
		}
	}

	/**
	 * A negative argument refreshes every category whose "noautoupdate" + cId preference is false;
	 * any other value is used as a position in CatUtil's category list.
	 */
	public void RefreshingCat(int cats) {
		try {
			mSRL.Refreshing(true);
			if (cats < 0) {
				ToastS(GetResStr(R.string.refrash_all_cat_text));
				List<Category> cats2 = CatUtil.GetCategory(this);
				for (Category cat : cats2) {
					Boolean SetNotUpdate = SettingUtil.GetShPre(this).getBoolean(
							"noautoupdate" + cat.cId, false);
					if (!SetNotUpdate) {
						AsyncImport.ImportFrumUrl(this, cat.cId, cat.GetUrlForAuto());
					}
				}
			} else {
				Category c = CatUtil.GetCategory(this, cats);
				AsyncImport.ImportFrumUrl(this, c.cId, c.GetUrlForAuto());
			}
		} catch (Exception ex) {
			// Exceptions are logged unless the message contains "index" at position 1 or later,
			// e.g. "Invalid index 3" is skipped but "index out of range" (position 0) or a null
			// message is logged.
			if (ex.getMessage() == null || ex.getMessage().indexOf("index") < 1)
				FuncUtil.log("RefreshingCat", ex);
		}
	}
	
	/**
	 * Reads the clicked view's tag as a category position; a missing or non-int tag throws and is
	 * silently ignored.
	 */
	public void RefreshingCat(View v) {
					try {		
						ToastS(GetResStr(R.string.refrash_cat_text));
						RefreshingCat((int) v.getTag());
					} catch (Exception ex) {
					}
	}
	
	public void Settingcat(View v) {
		ProviderUtil.ShowCatSettingActivite(this, (int) v.getTag());
	}
	
	public void onResume() {
		super.onResume();
		try {

			// The adapter is built once per activity instance; later resumes reload the same list
			// in place.
			if (adapter == null) {

				mCategoryList = (ListView) findViewById(R.id.list_category);
				Categorys = CatUtil.GetCategory(this);
				adapter = new list_categoryAdapter_ac_menu(this, Categorys);
				adapter.ShowAnim = false;
				mCategoryList.setAdapter(adapter);
				mCategoryList.setOnItemClickListener(new CatItemClickListener());
			} else {
				notifyDataSetChanged();
			}
			// Registered under key 1; onPause removes the same key, so the listener is only active
			// while the screen is in front.
			CatUtil.addListener(this, 1);
		} catch (Exception ex) {
			FuncUtil.log("onResume MenuList", ex);
		}
	}

	public void onClickbtabout(View v) {
		ProviderUtil.ShowAbout(this);
	}

	public void onClickbtshare(View v) {
		IOUtil.ShareApp(this);
	}

	@Override
	public void onBackPressed() {

		// Two presses within 2000 ms exit, e.g. a press at 10000 then one at 11500 exits (12000 >
		// 11500), while one at 12500 only shows the toast again.
		if (baktime + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
			baktime = System.currentTimeMillis();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		CatUtil.removeListener(1);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.menu_list_ac, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			RefreshingCat(-1);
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
			ProviderUtil.ShowContactMeActivity(this, "feedback");
			break;
		case R.id.action_send_error_rep:
			NetProvider.SendErrorApp(this);
			ProviderUtil.ShowContactMeActivity(this, "reperror");
			break;
		case R.id.action_share_app_text:
			ProviderUtil.share_app_text(this);
			break;
		case R.id.action_score:
			ProviderUtil.ShowCommentActivityDialog(this);
			break;
		case R.id.action_share_apk:
			IOUtil.ShareApp(this);
			break;
		case R.id.action_tip:
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			// Opens MainActivity at the list position of the category whose id is 12.
			i.putExtra("CatPo", CatUtil.GetIndex(this, 12));
			startActivity(i);
			break;
		case R.id.action_send_db:
			IOUtil.shareDB(this);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Clears and refills the same list object the adapter was built on, so the adapter sees the
	 * new rows without being recreated.
	 */
	void notifyDataSetChanged() {
		try {
			if (adapter != null) {
				Categorys.clear();
				List<Category> Categorys2 = CatUtil.GetCategory(getBaseContext(), true);
				for (Category category : Categorys2) {
					Categorys.add(category);
				}
				adapter.ShowAnim = false;
				adapter.notifyDataSetChanged();
				// Animation is off during the reload and switched back on in a posted runnable,
				// which runs after the current UI work.
				mCategoryList.post(new Runnable() {
					@Override
					public void run() {
						adapter.ShowAnim = true;
					}
				});
			}
		} catch (Exception ex) {
			log("Ac Cat notifyDataSetChanged", ex);
		}
	}

	@Override
	public void CatRefreshEvent(final int catid, String type, Object Par) {
	}

	// Shows the next help tooltip when the previous one closes
	@Override
	public void onClosing(int id, boolean fromUser, boolean containsTouch) {
		try {
			if (okToRunHelp) {
				// Every tip anchors to a view inside the second visible row; if fewer than two
				// rows are visible, nothing is shown and the tour stops.
				View CatItem = mCategoryList.getChildAt(1);
				if (CatItem != null) {
					if (id == 1) {
						TextView civ = (TextView) CatItem.findViewById(R.id.title);
						Tip(TTI, id + 1, civ, TooltipManager.Gravity.TOP, closePolicy, 0, R.string.help_cat_title)
								.withCallback(this)
								.show();
						curentHelpId = 2;
					} else if (id == 2) {
						TextView civ = (TextView) CatItem.findViewById(R.id.cat);
						Tip(TTI, 3, civ, TooltipManager.Gravity.BOTTOM, closePolicy, 0, R.string.help_cat_last_title)
								.withCallback(this)
								.show();
						curentHelpId = 3;
					} else if (id == 3) {
						LinearLayout cit = (LinearLayout) CatItem.findViewById(R.id.settingcat);
						Tip(TTI, 4, cit, TooltipManager.Gravity.TOP, closePolicy, 0, R.string.help_cat_settingcat)
								.withCallback(this)
								.show();
						curentHelpId = 4;
					} else if (id == 4) {
						LinearLayout cit = (LinearLayout) CatItem.findViewById(R.id.refrashcat);
						Tip(TTI, 5, cit, TooltipManager.Gravity.TOP, closePolicy, 0, R.string.help_cat_refrashcat)
								.withCallback(this)
								.show();
						curentHelpId = 5;
					} else if (id == 5) {
						LinearLayout cit = (LinearLayout) CatItem.findViewById(R.id.lcounter);
						Tip(TTI, 6, cit, TooltipManager.Gravity.BOTTOM, closePolicy, 0, R.string.help_cat_lcounter)
								.withCallback(this)
								.show();
						curentHelpId = 6;
					} else if (id == 6) {
						// The last step removes the cancel tooltip (id 0) and clears isRunHelp,
						// then shows a final long toast.
						TTI.remove(0);
						isRunHelp = false;
						ToastL("راهنمای این بخش به اتمام رسید");
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * canceleshowhelp is set by declining the prompt and complitLoding by the refresh callback;
	 * both gate showhelp.
	 */
	Boolean canceleshowhelp = false;
	Boolean isRunHelp = false;
	Boolean complitLoding = false;

	void showhelp() {
		try {

			// Called both from the positive button and from the refresh callback, so whichever of
			// the two happens last starts the tour; isRunHelp stops a second start.
			if (canceleshowhelp || isRunHelp || !complitLoding || !okToRunHelp) {

			} else {
				if (Pdialog1 != null) {
					Pdialog1.cancel();
				}
				isRunHelp = true;
				// The flag is stored before the first tip is shown, so the tour is offered only
				// once even if it is interrupted.
				if (!ProviderUtil.IsShowHelpActivity(this, "is_show_help_catV2")) {
					SettingUtil.GetEditor(this).putBoolean("is_show_help_catV2", true).commit();
					final View vv = findViewById(R.id.action_refresh);
					// Tooltip 0 sits at the bottom centre of the list and uses its own close
					// policy; closing it clears okToRunHelp and removes the current tip, ending
					// the chain.
					Tip(TTI, 0, new Point(mCategoryList.getRight() / 2, mCategoryList.getBottom()), TooltipManager.Gravity.BOTTOM, closePolicy, 0, R.string.cancel_help)
							.closePolicy(TooltipManager.ClosePolicy.TouchInsideExclusive, 100000)
							.withCallback(new TooltipManager.onTooltipClosingCallback() {
								@Override
								public void onClosing(int id, boolean fromUser, boolean containsTouch) {
									okToRunHelp = false;
									TTI.remove(curentHelpId);
								}
							})
							.withCustomView(
									R.layout.tooltip_textview_close).show();

					// Tip 1 anchors to the refresh action view; its closing calls onClosing with
					// id 1, which shows tip 2.
					Tip(TTI, 1, vv, TooltipManager.Gravity.BOTTOM, closePolicy, 0, R.string.help_cat_action_refresh).withCallback(this).show();
					curentHelpId = 1;

				}
			}

		} catch (Exception ex) {
		}
	}
	
	private class CatItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			// The raw list position is passed as "CatPo", the same kind of value CatUtil.GetIndex
			// yields for the tip action.
			i.putExtra("CatPo", position);
			startActivity(i);
		}
	}

	/**
	 * Shown by the positive button while loading is still running and cancelled by showhelp.
	 */
	ProgressDialog Pdialog1;
}
