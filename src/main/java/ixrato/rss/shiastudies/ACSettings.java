/*
 * A preference screen built from R.xml.preferences. onResume attaches this activity as the click
 * listener of four preferences. A click can reset every setting after confirmation, clear
 * application data while keeping three help flags, reset the help flags, or open SettingSeekBar
 * with a minute range for other keys. onPause reloads SettingUtil and calls
 * GetLastNewsIService.RefreshRepeating, so edited values are picked up.
 */
package ixrato.rss.shiastudies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import ixrato.UControls.SettingSeekBar;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import rss.hajizadeh.shiastudies.R;

public class ACSettings extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * The listeners are attached in order. If findPreference returns null for a key, the exception
	 * is logged and the later listeners are not attached.
	 */
	void setclick() {
		try {
			Preference reset_setting = findPreference("reset_setting");
			reset_setting.setOnPreferenceClickListener(this);

			Preference cach_clear = findPreference("cach_clear");
			cach_clear.setOnPreferenceClickListener(this);

			Preference check_site_wifi_time = findPreference("check_site_wifi_time");
			check_site_wifi_time.setOnPreferenceClickListener(this);

			Preference reset_help = findPreference("reset_help");
			reset_help.setOnPreferenceClickListener(this);
		} catch (Exception e) {
			FuncUtil.log("setclick setting", e);
		}

	}

	/**
	 * Returns true for every key, marking each click as handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("reset_setting")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("تمامی تنظیمات شما به حالت اولیه برگردد؟")
					.setCancelable(false)
					.setPositiveButton("بله",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									SettingUtil.GetShPre(
											ACSettings.this
													.getApplicationContext())
											.edit().clear().commit();
									// The screen is rebuilt from XML so it shows the cleared
									// values. Rebuilding creates new Preference objects, which is
									// why setclick must run again.
									ACSettings.this.setPreferenceScreen(null);
									ACSettings.this
											.addPreferencesFromResource(R.xml.preferences); // re-add the preferences
									setclick();
									QuickUtil
											.ToastS(
													ACSettings.this
															.getApplicationContext(),
													QuickUtil
															.GetResStr(
																	ACSettings.this
																			.getApplicationContext(),
																	R.string.reset_setting));

								}
							})
					.setNegativeButton("لغو",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else if (preference.getKey().equals("cach_clear")) {
			// The three V2 help flags are read before IOUtil.clearApplicationData and written back
			// after it. They therefore hold the same values after the clear as before.
			Boolean is_show_help_cat = SettingUtil.GetShPre(this).getBoolean(
					"is_show_help_catV2", false);
			Boolean is_show_help_list = SettingUtil.GetShPre(this).getBoolean(
					"is_show_help_listV2", false);
			Boolean is_show_help_show = SettingUtil.GetShPre(this).getBoolean(
					"is_show_help_showV2", false);
			try {
				IOUtil.clearApplicationData(ACSettings.this);
				QuickUtil.ToastS(ACSettings.this,
						QuickUtil.GetResStr(ACSettings.this,R.string.cach_clear));
			} catch (Exception e) {
			}
			SettingUtil.GetShPre(this).edit()
					.putBoolean("is_show_help_catV2", is_show_help_cat).commit();
			SettingUtil.GetShPre(this).edit()
					.putBoolean("is_show_help_listV2", is_show_help_list).commit();
			SettingUtil.GetShPre(this).edit()
					.putBoolean("is_show_help_showV2", is_show_help_show).commit();
		} else if (preference.getKey().equals("reset_help")) 
		{
			// Both the older and the V2 help keys are set to false; the toast tells the user that
			// help appears on the next start.
			SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_cat", false).commit();
			SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_list", false).commit();
			SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_showV2", false).commit();
			SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_listV2", false).commit();
			SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_catV2", false).commit();
			SettingUtil.GetShPre(this).edit().putBoolean("is_help_shareV2", false).commit();
			QuickUtil.ToastS(ACSettings.this,"با اجرای مجدد نرم افزار می توانید راهنما را مشاهده نمایید");
			
		} else {
			// The Preference object itself is handed to SettingSeekBar through a static field,
			// alongside the key and title extras.
			SettingSeekBar.preference = preference;
			Intent i = new Intent(this, SettingSeekBar.class);

			i.putExtra("KeyPref", preference.getKey());

			i.putExtra("title", preference.getTitle());
			// Both time keys use a range of 0 to 720 minutes with "disable" at 0. Only
			// check_site_wifi_time passes a default (10); any other key gets no range extras.
			if (preference.getKey().equals("check_site_wifi_time")) {
				i.putExtra("min", 0);
				i.putExtra("max", 720);
				i.putExtra("default", 10);
				i.putExtra("disable", 0);
				i.putExtra("valtitle", " دقیقه");

			} else if (preference.getKey().equals("check_site_mobile_time")) {
				i.putExtra("min", 0);
				i.putExtra("max", 720);// 12 ساعت بر حسب دقیقه
				i.putExtra("disable", 0);
				i.putExtra("valtitle", " دقیقه");
			}
			startActivity(i);
		}
		return true;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	@Override
	public void onResume() {
		// Runs on every resume so the listeners are in place whenever the screen is shown again.
		setclick();
		super.onResume();
	}

	@Override
	public void onPause() {
		SettingUtil.LoadSettings(this);
		GetLastNewsIService.RefreshRepeating(this);
		super.onPause();
	}
}
