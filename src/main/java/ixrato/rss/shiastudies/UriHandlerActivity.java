package ixrato.rss.shiastudies;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import ixrato.UControls.BaseActivity;
import ixrato.utility.MarketUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import java.util.Arrays;
import java.util.List;

public class UriHandlerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			Uri data = this.getIntent().getData();
			if (!data.equals(null)) 
			{
				String scheme = data.getScheme();
				String host=data.getHost();
				
				if (scheme.equals("shiastudies")) 
				{
					if(host.equals("setting"))
					{
						setting(this,data);
					}
					else if(host.equals("ac"))
					{
						ac(this,data);
					}
					else if(host.equals("func"))
					{
						func(this,data);
					}
					 
				}
				else if (scheme.equals("http"))
				{}
			}
			
		}
		catch(Exception e)
		{}
		
		// a link that names no known action has nothing to show
		finish();
	}
	
	// a link may change only the settings that the settings screen shows, each as the type it has there
	static final List<String> SettingKeys = Arrays.asList("Bool:enable_animit", "String:anim_news_item",
			"Float:news_item_font_size_title", "Float:news_item_font_size_description", "Int:font_size_news_show",
			"Int:show_img", "Bool:down_main_text_wifi", "Bool:down_main_text_gprs", "Bool:down_main_text_gprs_sc",
			"Bool:check_site", "Bool:check_site_play_sound", "Int:check_site_wifi_time");

	/**
	 * Reads k (comma-separated keys), v (one value for all of them) and t (the type). Each key is
	 * written only if "t:key" is in SettingKeys, e.g. k=show_img,font_size_news_show&t=Int&v=2
	 * writes 2 to both. Each write commits at once, so a value that fails to parse stops the loop
	 * with earlier keys kept and no toast.
	 */
	public static void setting(Activity ac,  Uri data)  
	{
		 try {

			String[] k = data.getQueryParameter("k").split(","); 
			String value = data.getQueryParameter("v"); 
			String t=data.getQueryParameter("t"); 
			SharedPreferences.Editor e = SettingUtil.GetShPre(ac).edit();
			String key="";
			
			for(int i=0,len= k.length;i<len;i++)
			{
				key=k[i];
				if (!SettingKeys.contains(t + ":" + key))
					continue;
				
					if(t.equals("String"))
					{
						e.putString(key,value).commit();
					}
					else if(t.equals("Int"))
					{
						e.putInt(key,Integer.parseInt(value)).commit();
					}
					else if(t.equals("Long"))
					{
						e.putLong(key,Long.parseLong(value)).commit();
					}
					else if(t.equals("Float"))
					{
						e.putFloat(key,Float.parseFloat(value)).commit();
					}
					else if(t.equals("Bool"))
					{
						// Any value other than "true", in any letter case, stores false.
						e.putBoolean(key,Boolean.parseBoolean(value)).commit();
					}

					
							
			} 
			QuickUtil.ToastS(ac, "تنظیمات انجام شد");
		} catch (Exception e) {
		}
		ac.finish();

	}
	
	/**
	 * Only name=ShowBazar does anything; a missing name throws inside the try and is ignored.
	 */
	public static void func(Activity con,  Uri data)  
	{
		 try {

			String name = data.getQueryParameter("name");  
			
			if (name.equals("ShowBazar"))
			{
				MarketUtil.ShowBazar(con);
			}
			
		} catch (Exception e) {
		}
		con.finish();

	}
		
	public static void ac(Activity con,  Uri data)  
	{
		 try {

			String name = data.getQueryParameter("name"); 
			
			if (name.equals("ShowAbout"))
			{
				ProviderUtil.ShowAbout(con);
			}
			else if(name.equals("ShowAboutCu"))
			{
				ProviderUtil.ShowAboutCu(con); 
			} 
			else if(name.equals("ShowAboutMe"))
			{
				ProviderUtil.ShowAboutMe(con);
			}
			else if (name.equals("Settings"))
			{
				ProviderUtil.ShowSettingsActivite(con);
			}
			else if(name.equals("amtiaz"))
			{
				ProviderUtil.ShowCommentActivityDialog(con);
			}
			else if (name.equals("ContactCuActivity"))
			{
				ProviderUtil.ShowContactCuActivity(con);
			}
			else if (name.equals("ContactMeActivity"))
			{
				ProviderUtil.ShowContactMeActivity(con,"feedback");
			}
			else if(name.equals("Start"))
			{    
				Intent i = new Intent(con, starter.class);
				con.startActivity(i);
			}

			
		} catch (Exception e) {
		}
		con.finish();

	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
