/*
 * Shows a settings screen whose inputs are bound to shared preferences through their view tags.
 * onCreate walks the layout, collects each tagged input into settingViews and loads it from the
 * stored value or from the tag's default. onPause writes them all back unless the static cancel
 * flag is set, then reloads the settings and refreshes the repeating news check. The static
 * lastScreen and cancel are shared with ResetSetting, which clears the preferences, sets cancel so
 * the old screen does not save over the cleared values, and opens a fresh Settings screen. Button
 * handlers also reset help flags or clear app data while keeping three help flags.
 */
package ixrato.rss.shiastudies;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ixrato.UControls.UcSpinner;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import java.util.ArrayList;
import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class Settings extends ActionBarActivity {
	/**
	 * Default shared preferences, assigned in onCreate and used again by onPause to write values
	 * back.
	 */
	SharedPreferences s;
	
	/**
	 * The tagged input views found by getAllViews; filled in onCreate and walked again by onPause,
	 * so loading and saving cover the same views.
	 */
	List<View> settingViews = new ArrayList<View>();
	/**
	 * The most recently created Settings screen, set in onCreate, so the static ResetSetting can
	 * finish it after opening a new one.
	 */
	static  Activity lastScreen; 
	/**
	 * When true, onPause skips saving. The cancel menu item and a confirmed reset set it, and each
	 * new screen's onCreate sets it back to false.
	 */
	static Boolean cancel = false;
	/**
	 * Fills settingViews with tagged views as a side effect, and callers rely on settingViews rather
	 * than the return value. A tagged view is collected only if it is not a group or is a group with
	 * no children. A tagged group with children is only searched.
	 */
	public List<View> getAllViews (View v){
		// Any exception returns null, which onCreate ignores because it reads settingViews
		// instead.
		try{
	    if (!(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() == 0) {
	    	// A tag matches if it contains "Setting:" anywhere, but later code takes fields by
	    	// position after splitting on colons, so the tag must start with it for data[1] to be
	    	// the type.
	    	if((v.getTag() != null) && v.getTag().toString().indexOf("Setting:")>-1)
	            settingViews.add(v);
	        return settingViews;
	    }

	    List<View> result = new ArrayList<View>();
	    result.add(v);
            int i = 0;
	    // Recursing into every child lets inputs at any depth of nested layouts reach
	    // settingViews.
	    for (int count = ((ViewGroup) v).getChildCount(); i < count; i++) {
	        result.addAll(getAllViews(((ViewGroup) v).getChildAt(i)));
	    }
	    return result;
	
		}catch(Exception ex){return null;}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		final SeekBar SeekBar1 = (SeekBar)findViewById(R.id.check_site_wifi_time_SeekBar);
		final TextView TextView1 =(TextView)findViewById(R.id.check_site_wifi_time_TextView);
		SeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Keeps the label beside the interval bar in step with its value while it moves.
				TextView1.setText("دقیقه:"+ String.valueOf(progress));

			}
		});
		// Resetting the static flag is needed because a previous screen may have left it true,
		// which would stop this screen from saving in onPause.
		lastScreen=this;
		cancel=false;
		try{
			s = PreferenceManager.getDefaultSharedPreferences(this);
			settingViews.clear();
			getAllViews(findViewById(R.id.main_layout_setting));
			// Each tag reads "Setting:<type>:<key>:<default>[:<default>]"
			for (View item : settingViews) {
				// For example "Setting:Int:k:5" splits into Setting, Int, k, 5: data[1] is the
				// type, data[2] the key and data[3] the default. A SeekBar reads its default from
				// data[4], so its tag needs a fifth field.
				String[] data = item.getTag().toString().split(":");
				// parseBoolean makes any default other than "true" (ignoring case) false.
				if (item instanceof CheckBox) {
					((CheckBox) item).setChecked(s.getBoolean(data[2],Boolean.parseBoolean(data[3])));
				} else if(item instanceof UcSpinner){
                    // This branch is tested before the plain Spinner branch, so a view that is
                    // both is handled here.
                    try {
                        // o starts as the raw default text, so a type other than the four listed
                        // still selects the default item.
                        Object o = data[3];
                        if(data[1].equals("String"))
                            o=s.getString(data[2], data[3]);
                        else if(data[1].equals("Int"))
                            o=s.getInt(data[2], Integer.parseInt(data[3]));
                        else if(data[1].equals("Long"))
                            o=s.getLong(data[2], Long.parseLong(data[3]));
                        else if(data[1].equals("Float"))
                            o=s.getFloat(data[2], Float.parseFloat(data[3]));

                        ((UcSpinner) item).setSelectedItemValue(o.toString());
                    }catch (Exception ex){}
                }
				else if (item instanceof Spinner) {
					// A missing tag field or a failed number parse leaves this spinner unchanged,
					// and the loop goes on to the next view.
					try {
						if (data[1].equals("String")) {
							String val = s.getString(data[2], data[3]);
							Spinner sp = ((Spinner) item);
                            int i = 0;
							for (int count = sp.getCount();i< count; i++) {
								// Items are matched with equals. If no item matches, the spinner
								// keeps its current selection.
								if (sp.getItemAtPosition(i).equals(val)) {
									sp.setSelection(i);
									break;
								}
							}
						} else if (data[1].equals("Int") || data[1].equals("Long") || data[1].equals("Float")) {
                            Object o = data[3];
                            if(data[1].equals("Int"))
                                o=s.getInt(data[2], Integer.parseInt(data[3]));
                            else if(data[1].equals("Long"))
                                o=s.getLong(data[2], Long.parseLong(data[3]));
                            else if(data[1].equals("Float"))
                                o=s.getFloat(data[2], Float.parseFloat(data[3]));

							// Stored and item values are both compared as floats, so a stored Int
							// 15 matches an item "15" or "15.0". An item that does not parse
							// throws and ends the search for this spinner.
							Float val = Float.parseFloat(o.toString());
							Spinner sp = ((Spinner) item);
                            int i = 0;
							for (int count = sp.getCount();i< count; i++) {
								if (Float.parseFloat(sp.getItemAtPosition(i).toString()) == val) {
									sp.setSelection(i);
									break;
								}
							}
						}
					} catch (Exception ex) {
					}
				}else if(item instanceof SeekBar)
	                ((SeekBar)item).setProgress(s.getInt(data[2], Integer.parseInt(data[4])));
			}
			// The font is applied after the values are loaded.
			QuickUtil.SetFontChilds(findViewById(R.id.main_layout_setting));
		}catch(Exception ex){FuncUtil.log("load  setting",ex);}
	}
	@Override
	protected void onPause() {
		// A cancelled screen leaves without writing, reloading or refreshing, so its edits are
		// dropped.
		if(cancel )
			super.onPause();
		else{
			try{
				// Each put below is followed by its own commit, which writes immediately.
				SharedPreferences.Editor e = s.edit();
				for (View item : settingViews) {
					// Tags are parsed the same way as in onCreate, so each value goes back to the
					// key and type it was loaded from.
					String[] data = item.getTag().toString().split(":");
					if (item instanceof CheckBox) {
						e.putBoolean(data[2], ((CheckBox) item).isChecked()).commit();
					} else   if(item instanceof UcSpinner){
                          try {
                            // A UcSpinner saves getSelectedItemValue, while a plain Spinner saves
                            // the text of its selected item. A value that fails to parse skips
                            // only that view.
                            String value = ((UcSpinner) item).getSelectedItemValue().toString();
                            if (data[1].equals("String")) {
                                e.putString(data[2], value)
                                        .commit();
                            } else if (data[1].equals("Int")) {
                                e.putInt(data[2], Integer.parseInt(value))
                                        .commit();
                            } else  if(data[1].equals("Long"))
                                e.putLong(data[2], Long.parseLong(value))
                                        .commit();
                            else if(data[1].equals("Float"))
                                e.putFloat(data[2], Float.parseFloat(value))
                                        .commit();
                        } catch (Exception ex) {
                        }
                    }else if (item instanceof Spinner) {
						try{
						String value =  ((Spinner) item).getSelectedItem().toString();
						
						if(data[1].equals("String"))
							e.putString(data[2], value)
							.commit();
						else if(data[1].equals("Int"))
							e.putInt(data[2], Integer.parseInt(value))
							.commit();
						else if(data[1].equals("Long"))
							e.putLong(data[2], Long.parseLong(value))
							.commit();
						else if(data[1].equals("Float"))
							e.putFloat(data[2], Float.parseFloat(value))
							.commit();
						}catch(Exception ex){}
					}else  if(item instanceof SeekBar)
                          e.putInt(data[2],((SeekBar)item).getProgress())
                          .commit();
				}
				// The toast is shown after the loop even when inner catches skipped some views.
				QuickUtil.ToastS(Settings.this, "تنظیمات با موفقیت ثبت گردید");
			}catch(Exception ex){FuncUtil.log("save setting",ex);}
			// Reloading and refreshing come after the writes so they see the new values, and they
			// run even if saving threw.
			SettingUtil.LoadSettings(this);
			GetLastNewsIService.RefreshRepeating(this);
			super.onPause();
		}
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	/**
	 * Asks for confirmation in a dialog that cannot be dismissed with back; only the positive
	 * button clears anything.
	 */
	public static void ResetSetting(final Activity ac) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ac);
		builder.setMessage("تمامی تنظیمات شما به حالت اولیه برگردد؟").setCancelable(false).setPositiveButton("بله",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Clears every key in the preferences returned by GetShPre, including the
						// help flags.
						SettingUtil.GetShPre(ac).edit().clear().commit();
                        QuickUtil.ToastS(ac, QuickUtil.GetResStr(ac, R.string.reset_setting));
                        // The flag is set before the new screen starts, so the old screen's
                        // onPause does not write its stale values back over the cleared ones. The
                        // new screen's onCreate then sets the flag to false again.
                        cancel=true;
                        Intent refresh = new Intent(ac, Settings.class);
                        ac.startActivity(refresh);
                        // Closes the screen that was showing before the reset, leaving only the
                        // freshly loaded one.
                        lastScreen.finish(); 
                    }
                });
        builder.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Save only finishes; the values are written by onPause.
            case R.id.action_save:
                finish();
                break;
            case R.id.action_cancel:
                // Setting cancel before finish makes onPause skip saving.
                cancel=true;
                finish();
                break;
            case R.id.action_refresh:
                ResetSetting(this);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void action(View view){
            switch (view.getId()){
                case R.id.btn_reset_setting:ResetSetting(this);
                    break;
                case R.id.btn_reset_help:
                    // False marks each help as not yet shown, just as ShareContent stores
                    // is_help_shareV2 as true once its help has run.
                    SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_catV2", false).commit();
                    SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_listV2", false).commit();
                    SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_showV2", false).commit();
                    SettingUtil.GetShPre(this).edit().putBoolean("is_help_shareV2", false).commit();
                    QuickUtil.ToastS(this,"با اجرای مجدد نرم افزار می توانید راهنما را مشاهده نمایید" );
                    break;
                case R.id.btn_cach_clear:
                    // Keep the help flags across clearing the application data
                    Boolean c = SettingUtil.GetShPre(this).getBoolean("is_show_help_catV2", false);
                    Boolean l = SettingUtil.GetShPre(this).getBoolean("is_show_help_listV2", false);
                    Boolean s = SettingUtil.GetShPre(this).getBoolean("is_show_help_showV2", false);
                    // Errors from clearing are ignored, and the saved flags are written back
                    // either way.
                    try {
                        IOUtil.clearApplicationData(this);
                        QuickUtil.ToastS(this,QuickUtil.GetResStr(this,R.string.cach_clear) );
                    }catch (Exception ex){}
                    // Only these three flags are restored; is_help_shareV2 keeps whatever state
                    // clearing left it in.
                    SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_catV2", c).commit();
                    SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_listV2", l).commit();
                    SettingUtil.GetShPre(this).edit().putBoolean("is_show_help_showV2", s).commit();
                    break;

            }
	}

}
