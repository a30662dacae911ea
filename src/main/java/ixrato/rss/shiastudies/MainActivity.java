/*
 * Shows one category's stored contents in a swipe-to-refresh list with slider menus, and keeps
 * that list and each item's main text up to date. Choosing a category (LoadNewsItem) reads up to
 * 30 contents into the shared Contents list and binds a new adapter. If QuickUtil.exists_content
 * returns false it starts a feed import, and it always queues main-text downloads. Imports run
 * through AsyncImport, and postDelayed polls CatUtil.IsUpdating to stop the spinners.
 * CatRefreshEvent and ScrollEnd re-read a larger window from the database into Contents. Main
 * texts download on a three-thread ThinDownloadManager, are saved through dbProvider and are
 * copied into the matching list item. A first-run tooltip tour is chained through onClosing.
 */
package ixrato.rss.shiastudies;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ixrato.ORM.SugarContext;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Category;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.NotificationUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;
import ixrato.utility.downloadmanager.DefaultRetryPolicy;
import ixrato.utility.downloadmanager.DownloadRequest;
import ixrato.utility.downloadmanager.DownloadStatusListener;
import ixrato.utility.downloadmanager.ThinDownloadManager;
import ixrato.utility.net.NetUtil;
import ixrato.utility.rss.AsyncImport;
import ixrato.utility.rss.ContentListAdapter;
import ixrato.utility.rss.IAcListCategory;
import ixrato.utility.rss.IAcListContent;
import ixrato.utility.rss.InotifyDataSetChanged;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rss.hajizadeh.shiastudies.R;

@SuppressLint("NewApi")
public class MainActivity extends ixrato.UControls.MainActivity implements
		IAcListContent, IAcListCategory, InotifyDataSetChanged,
		TooltipManager.onTooltipClosingCallback {
	/**
	 * When true, onResume reloads the current category from the database instead of only
	 * refreshing the adapter; onResume resets it to false at the end.
	 */
	public static Boolean ReLoadOnResume = false;
	ThinDownloadManager downloadManager;
	Runnable myTask;
	Handler mHandler;
	long lt = System.currentTimeMillis();

	int countgetitem = 0;

	/**
	 * Contents whose main-text download has been queued by this activity; entries are only ever
	 * added, so a content is requested at most once per activity instance, even if its download
	 * failed.
	 */
	List<Content> ContentsDownContentMainText = new ArrayList<Content>();
	/**
	 * Interval in milliseconds between the checks that postDelayed makes on whether the category
	 * import is still running.
	 */
	int dely = 1000;

	final TooltipManager TTI = TooltipManager.getInstance(this);
	/**
	 * Passed as the same argument to every Tip call in this class.
	 */
	final int closePolicy = 3000;
	
	/**
	 * Set to false when the user closes the cancel-help tooltip shown by showhelp.
	 */
	Boolean okToRunHelp = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.ac_main);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			mainActivity = this;

			// Settings are loaded and the Sugar ORM context is initialised here only when the
			// stored notstartnormal value is 1.
			if (QuickUtil.GetInt(this, "notstartnormal", 0) == 1) {
				SettingUtil.LoadSettings(this.getBaseContext());
				SugarContext.init(this);
			}
			// Three parallel download threads serve the main-text requests; they are released in
			// onDestroy.
			downloadManager = new ThinDownloadManager(3);

			try {

				// Contents is shared with the rest of the class as MainActivity.Contents, so an
				// existing list is cleared rather than replaced.
				if (Contents != null)
					Contents.clear();
				else
					Contents = new ArrayList<Content>();

				mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				mList = (ListView) findViewById(R.id.list);
				mSLR = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

				QuickUtil.setColorScheme(mSLR);

				mSLR.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						DwonContent();
					}
				});

				LoadSliderMenu(false);

				LoadsliderMenu2();
				LoadmDrawerToggle();

				choseShowContentConfig();

				down_old_loading = (ProgressBar) findViewById(R.id.down_old_loading);

				// Restores the last chosen category position from preferences, defaulting to
				// CatUtil.GetMainCatPo().
				catPo = QuickUtil.GetInt(this, "CatPo", CatUtil.GetMainCatPo());
				LoadNewsItem(catPo);
				

				// The tour starts 500 ms later and only if the help flag is not set; showhelp sets
				// that flag itself, and only when the list already has at least two rows.
				if (!ProviderUtil.IsShowHelpActivity(this,
						"is_show_help_listV2")) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							showhelp();
						}
					}, 500);
				}

			} catch (Exception e) {
				FuncUtil.log("mainActivity onCreate", e);

			}

		} catch (Exception e) {
			FuncUtil.log("MainActivity onCreate", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (ReLoadOnResume)
				LoadNewsItem(catPo);
		} catch (Exception ex) {

		}

		try {

			// A full reload in the step above already rebinds the adapter, so only the no-reload
			// case needs a plain adapter refresh.
			if (!ReLoadOnResume)
				notifyDataSetChanged();

			// Returning from the news screen rebuilds the slider menu. Otherwise the activity
			// re-registers as category listener 2, which pairs with onStop removing it only when
			// the news screen was not opened.
			if (BackFromShowNews) {
				BackFromShowNews = false;
				LoadSliderMenu(true);
			} else
				CatUtil.addListener(this, 2);

		} catch (Exception ex) {
			FuncUtil.log("onResume", ex);
		}

		ReLoadOnResume = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (!BackFromShowNews)
			CatUtil.removeListener(2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// its threads end once the texts already queued are saved
		downloadManager.release();
	}

	public void DownContentMainText() {
		DownContentMainText(true);
	}

	@Override
	public void DownContentMainText(Boolean WIFICheck) {
		try {
			// With WIFICheck false, every content is queued. Otherwise at least one must hold:
			// gprs_sc is on and the current category is the main one; the wifi setting is on and
			// Wi-Fi is connected; or the gprs setting is on and mobile data is connected. For
			// example, on mobile data with only the wifi setting on, nothing is queued.
			if (!WIFICheck
					|| ((SettingUtil.down_main_text_gprs_sc && CatUtil.GetMainCatId(this) == CatUtil.GetCategory(this, catPo).cId)
							|| (SettingUtil.down_main_text_wifi && NetUtil
									.ConnectInternetByWIFI(this)) || (SettingUtil.down_main_text_gprs && NetUtil
										.ConnectInternetByMobile(this)))) {

				for (Content c : Contents)
					DownContentMainText(c, DownloadRequest.Priority.NORMAL);
			}
		} catch (Exception ex) {
			FuncUtil.log("DownContentMainText", ex);
		}
	}

	/**
	 * Hides the save action of the row at the given list position, posted to the UI thread because
	 * it is called from the download listener. For example, with first visible position 10, index
	 * 12 is child 2; rows off screen are left alone.
	 */
	public void ref(final int index) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (index >= mList.getFirstVisiblePosition()
							&& index <= mList.getLastVisiblePosition()) {

						// child views are indexed relative to the first visible row
						View vv = mList.getChildAt(index - mList.getFirstVisiblePosition()).findViewById(
								R.id.action_save);
						vv.setVisibility(View.GONE);
						vv.invalidate();
					}
				} catch (Exception ex) {

				}

			}
		});
	}

	@Override
	public void DownContentMainText(Content c, DownloadRequest.Priority p) {

		try {
			// Only contents for which dbProvider.CheckContentLoad returns false are requested.
			if (!dbProvider.CheckContentLoad(c)) {
				// skip contents whose download was already queued
				for (Content con : ContentsDownContentMainText) {
					// A queued duplicate is recognised by matching both id and catId.
					if (con.id == c.id && con.catId == c.catId)
						return;
				}

				ContentsDownContentMainText.add(c);

				Uri downloadUri = Uri.parse(FuncUtil.GetMobileUrl(c));
				// The content travels with the request as ExtData so the listener can tell which
				// content the streamed text belongs to.
				DownloadRequest downloadRequest = new DownloadRequest(
						downloadUri)
						.setRetryPolicy(new DefaultRetryPolicy())
						.setPriority(p)
						.setExtData(c)
						.setDownloadListener(new DownloadStatusListener() {
							// Completion, failure and progress callbacks do nothing; all the work
							// happens in onDownloaTransferData.
							public void onDownloadComplete(int id,
									DownloadRequest Request) {
							}

							public void onDownloaTransferData(
									InputStream reader, DownloadRequest request) {
								try {
									Content c = (Content) request.ExtData;
									int index = 0;
									// The text is stored with the queued content, even when the list
									// has changed since. Matching here uses id only, and index counts
									// positions in a copy of Contents, which the UI thread may refill.
									// It feeds ref(index), which touches the row only if that position
									// is on screen.
									c.maintext = IOUtil.InputStreamToString(reader);
									dbProvider.SetBigText(c);
									for (Content con : new ArrayList<Content>(Contents)) {
										if (con.id == c.id) {
											con.maintext = c.maintext;

											ref(index);

											return;
										}
										index++;
									}
								} catch (Exception e) {

								}

							}

							public void onDownloadFailed(int id, int errorCode,
									String errorMessage, DownloadRequest request) {

							}

							public void onProgress(int id, long totalBytes,
									long downlaodedBytes, int progress,
									DownloadRequest request) {

							}
						});

				// The request joins the manager's queue at the priority given by the caller,
				// NORMAL for the batch path.
				downloadManager.add(downloadRequest);

			}

		} catch (Exception e) {
			FuncUtil.log("DownContentMainText", e);
		}
	}

	@Override
	public void LoadNewsItem(int position) {
		try {
			// catPo is set first because DwonContent, DownContentMainText and ScrollEnd read the
			// category through it.
			catPo = position;
			Category Cat = CatUtil.GetCategory(this).get(position); 
			
			// Opening a category whose tag contains "special" cancels the new-news notification.
			if (Cat.tag.indexOf("special")>-1)
				NotificationUtil.cancelNotification(this, NotificationUtil.NoIdNewNews);
			 
			
			if (Contents != null)
				Contents.clear();
			// Only the newest 30 are read; ScrollEnd widens this window by 30 at a time.
			Contents = dbProvider.GetContent(this, Cat.cId, 30, choseShowContent);
			
			// A new adapter is bound to the new list object. A click sets BackFromShowNews and
			// passes the whole list and the clicked position to the news screen.
			ConAdapter = new ContentListAdapter(this, Contents,  this);
			mList.setAdapter(ConAdapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					BackFromShowNews = true;
					ProviderUtil.ShowNewsActivite(mainActivity, Contents,
							position);
				}
			});

			setTitle(Cat.title);

			if (!QuickUtil.exists_content(Contents, mList)) {
				DwonContent();
			}
			DownContentMainText();
			mDrawerLayout
					.closeDrawer((LinearLayout) findViewById(R.id.lslidermenu));

		} catch (Exception ex) {
			// The refresh spinner is stopped so a failed load does not leave it running.
			mSLR.setRefreshing(false);
			FuncUtil.log("LoadNewsItem", ex);
		}

	}

	@Override
	public void notifyDataSetChanged() {
		try {
			if (ConAdapter != null) {
				// ShowAnim stays false while the adapter refreshes. The runnable posted to the
				// list sets it back to true after the current UI message.
				ConAdapter.ShowAnim = false;
				ConAdapter.notifyDataSetChanged();
				mList.post(new Runnable() {
					public void run() {
						ConAdapter.ShowAnim = true;
					}
				});
			}
		} catch (Exception ex) {
			FuncUtil.log("notifyDataSetChanged", ex);
		}

	}

	/**
	 * Appends to the static Contents because the parameter shadows the field, so callers clear the
	 * field first to replace the list rather than extend it.
	 */
	public void notifyDataSetChanged(List<Content> Contents) {
		try {
			for (Content con : Contents)
				MainActivity.Contents.add(con);
			ConAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			FuncUtil.log("notifyDataSetChanged", ex);
		}
	}

	/**
	 * Any pending poll is cancelled before a new one is scheduled, so repeated refreshes keep a
	 * single polling chain.
	 */
	public void postDelayed() {
		try {

			if (mHandler == null)
				mHandler = new Handler();

			if (myTask != null)
				mHandler.removeCallbacks(myTask);
		} catch (Exception e) {

		}

		try {
			myTask = new Runnable() {
				// Re-posts itself every dely ms while the import runs, then stops the top spinner
				// and hides the bottom loader.
				public void run() {
					if (CatUtil.IsUpdating(MainActivity.this
							.getApplicationContext())) {
						mHandler.postDelayed(this, dely);
					} else {
						mSLR.setRefreshing(false);
						down_old_loading.setVisibility(View.GONE);
					}
				}
			};

			mHandler.postDelayed(myTask, dely);
		} catch (Exception e) {
			FuncUtil.log("postDelayed", e);
		}
	}

	@Override
	public void DwonContent() {
		try {
			mSLR.setRefreshing(true);
			Category c = CatUtil.GetCategory(this, catPo);
			AsyncImport.ImportFrumUrl(this, c.cId, c.GetUrlForUpdate());
			postDelayed();

		} catch (Exception ex) {
			mSLR.setRefreshing(false);
			FuncUtil.log("DwonContent", ex);
		}
	}

	public void DwonOldContent() {
		try {
			Category c = CatUtil.GetCategory(this, catPo);

			// Older items are requested only when the category's countGetScroll is positive.
			if (c.countGetScroll > 0) {
				mSLR.setRefreshing(true);
				down_old_loading.setVisibility(View.VISIBLE);
				AsyncImport.ImportFrumUrl(this, c.cId, c.GetUrlForOldDown());
				postDelayed();
			}
		} catch (Exception ex) {
			mSLR.setRefreshing(false);
			FuncUtil.log("DwonOldContent", ex);
		}
	}

	@Override
	public void ScrollEnd(int Position) {
		try {
			ConAdapter.ScrollEnd = false;
			ConAdapter.ShowAnim = false;

			if (ConAdapter != null) {

				int catid = CatUtil.GetCategory(this).get(catPo).cId;
				// Reads the shown count plus 30. For example, with 30 rows shown and 45 stored, 45
				// come back. That equals the stored count, so older items are fetched from the
				// server, and because 45 is greater than 30 the list is replaced.
				List<Content> Contents = dbProvider.GetContent(this, catid,
						mList.getCount() + 30, choseShowContent);
				if (Contents.size() > 0) {
					int co = dbProvider.GetContentCount(catid);

					if (Contents.size() == co)
						DwonOldContent();

					if (Contents.size() > mList.getCount()) {

						MainActivity.Contents.clear();
						notifyDataSetChanged(Contents);
					}
				}
			}

			// Flags are restored and texts queued after the list update, on the next UI message.
			mList.post(new Runnable() {
				public void run() {
					ConAdapter.ScrollEnd = true;
					ConAdapter.ShowAnim = true;
					DownContentMainText();
				}
			});
		} catch (Exception e) {
			FuncUtil.log("ScrollEnd", e);
		}
	}

	@Override
	public void CatRefreshEvent(int catid, String type, Object par) {

		try {
			// par is the number of new items and must be an Integer; zero or less does nothing.
			// For example, with 30 rows shown and par 5, up to 35 are read.
			if ((Integer) par > 0) {
				// The reload touches the list and adapter, so it runs on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						LoadSliderMenu(true);
						ConAdapter.ShowAnim = false;
						int catid = CatUtil.GetCategory(getApplicationContext())
								.get(catPo).cId;

						List<Content> Contents2 = dbProvider.GetContent(
								getApplicationContext(),
								catid,
								MainActivity.this.mList.getCount()
										+ (Integer) par, choseShowContent);
						if (Contents2.size() > 0) {
							MainActivity.Contents.clear();
							notifyDataSetChanged(Contents2);
						}
						mList.post(new Runnable() {
							public void run() {
								ConAdapter.ScrollEnd = true;
								ConAdapter.ShowAnim = true;
								QuickUtil.exists_content(MainActivity.Contents, mList);
								DownContentMainText();
							}
						});
					}
				});

			}
		} catch (Exception e) {
			
		}
	}
	 

	/**
	 * Id of the tour step on screen, shared by the cancel tooltip's callback to remove that step.
	 */
	static int curentHelpId = 0;

	@Override
	public void onClosing(int id, boolean fromUser, boolean containsTouch) {

		try {
			View CatItem = mList.getChildAt(0);

			if (CatItem != null) {
				// Set before the id checks, so it also advances when no further step follows.
				curentHelpId = id + 1;
				
				if (id == 1) {
					TextView civ = (TextView) CatItem.findViewById(R.id.title);
					Tip(TTI, curentHelpId, civ, TooltipManager.Gravity.BOTTOM, closePolicy, 0,
							R.string.help_list_title).withCallback(this).show();

				} else if (id == 2) {
					TextView civ = (TextView) CatItem
							.findViewById(R.id.description);
					Tip(TTI, curentHelpId, civ, TooltipManager.Gravity.BOTTOM, closePolicy, 0,
							R.string.help_list_description).withCallback(this)
							.show();
				} else if (id == 3) {
					ImageView cit = (ImageView) CatItem
							.findViewById(R.id.action_share);

					Tip(TTI, curentHelpId, cit, TooltipManager.Gravity.TOP, closePolicy, 0,
							R.string.help_list_action_share).withCallback(this).show();
				} else if (id == 4) {
					ImageView cit = (ImageView) CatItem
							.findViewById(R.id.action_star);
					Tip(TTI, curentHelpId, cit, TooltipManager.Gravity.TOP, closePolicy, 0,
							R.string.help_list_action_star).withCallback(this).show();
				} else if (id == 5) {
					ImageView cit = (ImageView) CatItem
							.findViewById(R.id.action_save);
					// The save action is forced visible because ref hides it once a row's text has
					// downloaded.
					cit.setVisibility(View.VISIBLE);
					Tip(TTI, curentHelpId, cit, TooltipManager.Gravity.TOP, closePolicy, 0,

					R.string.help_list_action_save).withCallback(this).show();

				} else if (id == 6) {
					Tip(TTI, curentHelpId,
							CatItem, TooltipManager.Gravity.BOTTOM, closePolicy, 0,
							R.string.help_list_showtext).withCallback(this)
							.show();
				} else if (id == 7) {
					TTI.remove(0);
					ToastL("\u0631\u0627\u0647\u0646\u0645\u0627\u06cc \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0628\u0647 \u0627\u062a\u0645\u0627\u0645 \u0631\u0633\u06cc\u062f");
				}
			}
		} catch (Exception e) {
		}

	}

	void showhelp() {
		try {
			// Marks the help as shown before displaying it, so it does not run again even if the
			// user cancels it.
			if (mList!=null && mList.getCount() >= 2) {

				SettingUtil.GetEditor(this)
						.putBoolean("is_show_help_listV2", true).commit();

				// The cancel tooltip, id 0, is anchored at the horizontal middle of the list's
				// bottom edge. Closing it removes whichever tour step curentHelpId names.
				Tip(TTI, 0, new Point(mList.getRight() / 2,
						mList.getBottom()), TooltipManager.Gravity.BOTTOM, closePolicy, 0,
						R.string.cancel_help)
						.closePolicy(TooltipManager.ClosePolicy.TouchInsideExclusive, 100000L)
						.withCallback(new TooltipManager.onTooltipClosingCallback() {

							@Override
							public void onClosing(int id, boolean fromUser,
									boolean containsTouch) {
								okToRunHelp = false;
								TTI.remove(curentHelpId);
							}
						}).withCustomView(R.layout.tooltip_textview_close).
						show();

				View vv = findViewById(R.id.action_view);
				// Step 1 on action_view starts the chain that onClosing continues.
				Tip(TTI, 1, vv, TooltipManager.Gravity.BOTTOM, closePolicy, 0, R.string.help_list_action_view)
						.withCallback(this).show();
				
				curentHelpId = 1;
			}
		} catch (Exception e) {

		}
	}

}
