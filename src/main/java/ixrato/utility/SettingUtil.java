/*
 * Keeps app-wide settings in static fields that start with built-in defaults and are overwritten
 * from the default SharedPreferences by LoadSettings. GetShPre creates one SharedPreferences
 * instance and caches it in sharedPrefs. The PutSetting overloads and the context-free GetEditor
 * use that cached instance, so GetShPre or LoadSettings must run first. Until then, writes do
 * nothing and GetEditor returns null, because the exception is caught. FirstStart records the
 * first launch time, and overridePendingTransition picks the activity transition animations.
 */
package ixrato.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import rss.hajizadeh.shiastudies.R;

public class SettingUtil
{


    public static Boolean enable_anim=true;
    public static int Rss_anim_id= R.anim.news_item;
    public static Float news_item_font_size_title= 17F;
    public static Float news_item_font_size_description= 15F;

    public static int font_size_news_show=10;

    public static boolean show_img=true;



    /**
     * Set only when LoadSettings finishes without an exception, so LoadSettingsIfNotLoadet skips
     * reloading after that.
     */
    public static boolean Isload=false;


    /**
     * 15 * 60 * 1000 = 900000 milliseconds, which is 15 minutes.
     */
    public static long GetLastNotiWithDelay =15*60*1000;


    public static boolean down_main_text_wifi=true;
    public static boolean down_main_text_gprs=false;
    public static boolean down_main_text_gprs_sc=true;

    public static boolean playSoundNotif=true;

    public static boolean checkAutosite=true;

    static SharedPreferences sharedPrefs = null;
    public static SharedPreferences GetShPre(Context con)
    {
        // Built only on the first call; later calls ignore the Context passed in and return the
        // cached instance.
        if (sharedPrefs==null)
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedPrefs;
    }
    public static void LoadSettingsIfNotLoadet(Context ac)
    {
        if (!Isload)
            SettingUtil.LoadSettings(ac);
    }
    public static void LoadSettings(Context ac)
    {
        try {

            SharedPreferences sharedPrefs = GetShPre(ac);

            SettingUtil.enable_anim = sharedPrefs.getBoolean("enable_animit",true);
            // Turns the stored animation name into a resource id of type "anim". The default name
            // "news_item" matches the field's initial R.anim.news_item.
            SettingUtil.Rss_anim_id = QuickUtil.GetResId(ac,sharedPrefs.getString("anim_news_item","news_item"),"anim");
            SettingUtil.news_item_font_size_title = sharedPrefs.getFloat("news_item_font_size_title",17);
            SettingUtil.news_item_font_size_description = sharedPrefs.getFloat("news_item_font_size_description",15);

            // An absent key gives 0 here, not the field's initial 10.
            SettingUtil.font_size_news_show=sharedPrefs.getInt("font_size_news_show",0);

            // Stored as an int, not a boolean; a missing key counts as 1. Only the value 1 turns
            // images on, so 0 or 2 both give false.
            int showimg= sharedPrefs.getInt("show_img",1);
            if ((showimg==1))
                show_img=true;
            else
                show_img=false;





            down_main_text_wifi=  sharedPrefs.getBoolean("down_main_text_wifi",true);
            down_main_text_gprs=  sharedPrefs.getBoolean("down_main_text_gprs", false);
            down_main_text_gprs_sc=  sharedPrefs.getBoolean("down_main_text_gprs_sc", true);



            playSoundNotif=sharedPrefs.getBoolean("check_site_play_sound",true);

            checkAutosite=sharedPrefs.getBoolean("check_site",true);

           SettingUtil.sharedPrefs=sharedPrefs;




            // Set last, so a failure partway through leaves Isload false and a later
            // LoadSettingsIfNotLoadet tries again. Fields read before the failure keep their new
            // values.
            SettingUtil.Isload=true;
        } catch (Exception ex)
        {
            FuncUtil.log("LoadSettings(Activity ac)",ex);
        }
    }

    /**
     * Returns null if sharedPrefs has not been created yet.
     */
    public static  SharedPreferences.Editor GetEditor()
    {
        SharedPreferences.Editor editor = null;
        try
        {
            editor= sharedPrefs.edit();
        }
        catch (Exception ex){  }
        return editor;
    }
    public static  SharedPreferences.Editor GetEditor(Context con)
    {
        SharedPreferences.Editor editor = null;
        try
        {
            editor= GetShPre(con).edit();
        }
        catch (Exception ex){  }
        return editor;
    }


    /**
     * Writes with commit(), which saves before returning. Any failure, including an uncached
     * sharedPrefs, is swallowed.
     */
    public static void PutSetting(String key,String value)
    {
        try {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key,value);
            editor.commit();
        } catch (Exception ex){  }
    }

    public static void PutSetting(String key,Float value)
    {
        try {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putFloat(key,value);
            editor.commit();
        } catch (Exception ex){  }
    }

    public static void PutSetting(String key,int value)
    {
        try {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(key,value);
            editor.commit();
        } catch (Exception ex){  }
    }

    public static void PutSetting(String key,Long value)
    {
        try {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong(key,value);
            editor.commit();
        } catch (Exception ex){  }
    }


    /**
     * Returns the stored first-start time, or 0 on the very first call. On that call it stores the
     * current time and, when startservice is true, creates the shortcut. GetShPre has just filled
     * the cache that PutSetting relies on.
     */
    public static long FirstStart(boolean startservice,Context context)
    {
        long start=0;
        try
        {
            SharedPreferences sharedPrefs = GetShPre(context);
            start = sharedPrefs.getLong("FirstStart", 0);
            if (start==0) {
                SettingUtil.PutSetting("FirstStart", System.currentTimeMillis());
                if (startservice)
                IOUtil.createShortCut(context);
            }
        }
        catch (Exception ex)
        {}
        return start;
    }


    /**
     * ForClose chooses which open/close animation pair is applied to the activity.
     */
    public static void overridePendingTransition(Activity ac,Boolean ForClose)
    {
        if (ForClose)
            ac.overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
        else
            ac.overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
    }
}
