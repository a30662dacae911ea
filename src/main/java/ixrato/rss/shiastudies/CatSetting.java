/*
 * Manages one news category. onCreate reads catId, applies fonts and calls get(), which fills four
 * counters and the title from the inherited dbProvider and binds the per-category auto-update
 * checkbox. action shows a confirmation dialog for each bulk operation: marking all read, clearing
 * stars, deleting read rows, or deleting all rows. Each confirmed change runs against this
 * category's rows and then calls get() again so the counters show the new state. onPause raises
 * MainActivity.ReLoadOnResume every time the screen is left.
 */
package ixrato.rss.shiastudies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ixrato.ORM.SugarRecord;
import ixrato.UControls.BaseActivity;
import ixrato.rss.shiastudies.entities.VisitContent;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import rss.hajizadeh.shiastudies.R;

public class CatSetting extends BaseActivity {
	/**
	 * The category that every query and the preference key use; it is set once in onCreate and
	 * read later by the dialog listeners.
	 */
	int catId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_cat_setting);

		// 0 is the default handed to GetInt for the "catid" key.
		catId = QuickUtil.GetInt(CatSetting.this, "catid", 0);

		QuickUtil.SetFontChilds(findViewById(R.id.parentl));

		get();
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_translate);
	}

	/**
	 * Re-reads every counter from the database on each call, so it can follow any change, at the
	 * cost of four count queries plus a name lookup.
	 */
	void get() {

		TextView countAll = (TextView) findViewById(R.id.countall);
		countAll.setText("تعداد کل مطالب گروه :"
				+ String.valueOf(dbProvider.GetContentCount(catId)));

		TextView countRead = (TextView) findViewById(R.id.countread);
		countRead.setText("تعداد کل مطالب خوانده شده گروه :"
				+ String.valueOf(dbProvider.GetContentCountRead(catId)));

		TextView countNoRead = (TextView) findViewById(R.id.countnoread);
		countNoRead.setText("تعداد کل مطالب خوانده نشده گروه :"
				+ String.valueOf(dbProvider.GetContentCountNoRead(catId)));

		TextView countStar = (TextView) findViewById(R.id.countstar);
		countStar.setText("تعداد کل مطالب ستاره دار گروه :"
				+ String.valueOf(dbProvider.GetContentCountStar(catId)));

		TextView title = (TextView) findViewById(R.id.title_about);
		title.setText("مدیریت گروه :" + dbProvider.getCatName(catId));

		// auto-update opt-out is stored per category
		CheckBox noautoupdate = (CheckBox) findViewById(R.id.noautoupdate);
		// Reads the key "noautoupdate"+catId, for example "noautoupdate7" for category 7,
		// defaulting to false. setChecked runs before the listener is attached, so showing the
		// stored value does not write it back on the first call.
		noautoupdate.setChecked(SettingUtil.GetShPre(CatSetting.this)
				.getBoolean("noautoupdate" + catId, false));
		noautoupdate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Each toggle commits synchronously under the same per-category key that
						// was read above.
						SettingUtil.GetEditor(getApplicationContext()).putBoolean("noautoupdate" + catId, arg1)
								.commit();

					}
				});

	}

	public void action(View v) {
		switch (v.getId()) {
		case R.id.btreadall:
			// All four cases share one shape: nothing changes until the positive button is
			// pressed, and the negative button only dismisses.
			new AlertDialog.Builder(CatSetting.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("علامت گذاری همه به عنوان خوانده شده")
					.setPositiveButton("موافقم",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This case changes rows through dbProvider; the other three
									// run raw SQL through SugarRecord.Scaler.
									dbProvider.SetVisitState(catId,
											VisitContent.Read);
									get();
								}

							}).setNegativeButton("لغو", null).show();

			break;

		case R.id.btdelstar:
			new AlertDialog.Builder(CatSetting.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("برداشتن ستاره همه مطالب")
					.setPositiveButton("موافقم",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// catId is an int, so the statement becomes, for example,
									// "update Content set star=0 where star=1 and CAT_ID=7".
									String q = "update  Content set star=0  where star=1 and  CAT_ID="
											+ catId;
									SugarRecord.Scaler(q);

									get();
								}

							}).setNegativeButton("لغو", null).show();

			break;
		case R.id.btdelread:
			new AlertDialog.Builder(CatSetting.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							"ایا مطمعن هستید که می خواهید مطالب "
									+ " خوانده شده این گروه را حذف نمایید؟")
					.setPositiveButton("موافقم",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Removes only this category's rows whose Visit column is 1.
									String q = "delete from Content where Visit=1 and CAT_ID="
											+ catId;
									SugarRecord.Scaler(q);

									get();
								}

							}).setNegativeButton("لغو", null).show();

			break;
		case R.id.btdelall:
			new AlertDialog.Builder(CatSetting.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							"ایا مطمعن هستید که می خواهید مطالب این گروه را حذف نمایید؟")
					.setPositiveButton("موافقم",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Deletes every row of this category from Content, whatever
									// its visit or star state.
									String q = "delete from Content where CAT_ID="
											+ catId;
									SugarRecord.Scaler(q);

									get();
								}

							}).setNegativeButton("لغو", null).show();

			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Set on every pause, even when no dialog was confirmed.
		MainActivity.ReLoadOnResume = true;
		
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_translate);
	}
}
