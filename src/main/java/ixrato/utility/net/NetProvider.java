/*
 * Fetches pending notifications from the page service, parses the XML into Notif objects, shows
 * them, and stores the fetch time under "lastgetnoti". GetLastNotiWithDelay reads that time to
 * throttle fetches. SendErrorApp serialises the stored log records with XStream and posts them
 * with device details. The logs are deleted only when the server replies "1". Both network calls
 * run as AsyncTasks, and their callbacks run afterwards on the UI thread.
 */
package ixrato.utility.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.thoughtworks.xstream.XStream;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.dbProvider;
import ixrato.rss.shiastudies.entities.LogData;
import ixrato.utility.FuncUtil;
import ixrato.utility.ICallBackS;
import ixrato.utility.IOUtil;
import ixrato.utility.Notif;
import ixrato.utility.NotificationUtil;
import ixrato.utility.ProcessXml;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

import rss.hajizadeh.shiastudies.R;

public class NetProvider {
	public static void GetLastNoti(Context con)
	{
		GetLastNoti(con,"");
	}
	public static void GetLastNotiWithDelay(Context con,String PlusToUrl)
	{
		SharedPreferences sp = SettingUtil.GetShPre(con);
		long lastgetnoti = sp.getLong("lastgetnoti", 0);
		long currenttime = System.currentTimeMillis();
		// abs keeps a clock moved backwards from blocking fetches; e.g. last 1,000,000 and now
		// 1,600,000 give 600,000, which is compared against SettingUtil.GetLastNotiWithDelay, and
		// the default 0 gives the whole current time.
		long e =Math.abs(currenttime-lastgetnoti);
		if (e>SettingUtil.GetLastNotiWithDelay)
		{
			GetLastNoti(con,PlusToUrl);
		}
	}	
	@SuppressLint("NewApi")
	public static void GetLastNoti(final Context con,String PlusToUrl)
	{
		// Any exception in parsing or showing is swallowed, and the timestamp is only written
		// after both succeed, so a failed fetch is retried by the next throttled call.
		HttpGetReqAsync h =new HttpGetReqAsync(new ICallBackS() {
			@Override
			public void FB(String result) {
				try {
					ArrayList<Notif> Notifs = ParseNotif(con,result);
					NotificationUtil.NotifPlay(con, Notifs);
					SettingUtil.PutSetting("lastgetnoti", System.currentTimeMillis());
					
				} catch (Exception e) {
				}
			}
		});
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is chosen to
		// avoid waiting behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			h.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, IOUtil.PageServiceUrl(con) +"?cmd=get_noti&"+NetUtil.NeedQuery(con)+PlusToUrl);
		else 			  	
			h.execute(IOUtil.PageServiceUrl(con) +"?cmd=get_noti&"+NetUtil.NeedQuery(con)+PlusToUrl);
	}
	public static ArrayList<Notif>  ParseNotif(Context ctx,String Xml)
	{
		return ParseNotif(ctx,ProcessXml.CreateXmlPullParser(Xml));
	}
	/**
	 * Each <n> start tag begins a new Notif, child tags fill its fields through nextText, and </n>
	 * appends it. Tags before the first <n> are ignored. A parse error, such as a non-numeric
	 * <nid>, stops parsing but returns the items already appended. For example,
	 * <n><nid>5</nid><title>T</title></n> yields one Notif with nid 5 and title T.
	 */
	public static ArrayList<Notif> ParseNotif(Context ctx,XmlPullParser parser) {
        ArrayList<Notif> notis = new ArrayList<Notif>();
        try {
        	int eventType;
 			 eventType = parser.getEventType();
             Notif currentNotif = null;
             while (eventType != XmlPullParser.END_DOCUMENT) {
                 String name=null;
                 switch (eventType){
                     case XmlPullParser.START_DOCUMENT:
                         // A START_DOCUMENT event starts again with an empty list.
                         notis = new ArrayList<Notif>();
                         break;
                     case XmlPullParser.START_TAG:
                         name = parser.getName();
                         if (name.equals("n")){
                             currentNotif = new Notif();
                         } else if (currentNotif != null){
                             if (name.equals("nid")){
                                 currentNotif.nid = Integer.parseInt(parser.nextText());
                             } else if (name.equals("text")){
                                 currentNotif.ContentText = parser.nextText();
                             } else if (name.equals("title")){
                                 currentNotif.ContentTitle = parser.nextText();
                             } else if (name.equals("ticker")){
                                 currentNotif.ticker = parser.nextText();
                             }
							else if (name.equals("bigtext")){
								currentNotif.bigText = parser.nextText();
							} else if (name.equals("bigcontenttitle")){
								currentNotif.bigContentTitle = parser.nextText();
							}
							else if (name.equals("url")){
								currentNotif.url = parser.nextText();
							}

							else if (name.equals("type")){
								currentNotif.type = parser.nextText();
							}

							else if (name.equals("data")){
								currentNotif.data = parser.nextText();
							} else if (name.equals("playsound")){
                                 // Only the exact text "true" sets the flag; "True" or "1" leave
                                 // it false.
                                 currentNotif.playSound = parser.nextText().equals("true");
							} else if (name.equals("autocancel")){
								currentNotif.autoCancel = parser.nextText().equals("true");
							} else if (name.equals("loop")){
								currentNotif.loop = parser.nextText().equals("true");
							}
							else if (name.equals("icon")){
                                 currentNotif.icon = parser.nextText();
                             }
                         }
                         break;
                     case XmlPullParser.END_TAG:
                         name = parser.getName();
                         if (name.equals("n") && currentNotif != null){
                             notis.add(currentNotif);
                         } 
                     }
                 eventType = parser.next();
             }
		} catch (Exception e) {
			FuncUtil.log("ParseNotif(Context ctx, XmlPullParser parser)",e);
		}

        return notis;
    }	
	@SuppressLint("NewApi")
	public static void SendErrorApp(final Context con)
	{
		try {
			List<LogData> c = dbProvider.GetLogData(con,"" );

			// With no stored records nothing is sent and no toast is shown.
			if (c.size()>0)
			{
	            XStream xStream = new XStream();
	          
	        		String Text  =xStream.toXML(c);
	        		
	        		// XStream pretty-prints with indentation and names elements after full class
	        		// names, so the indent and the entity package prefix are stripped to shrink
	        		// the payload.
	        		Text = Text.replaceAll("    ", "");
	        		Text = Text.replaceAll("ixrato.rss.shiastudies.entities.", "");
	        		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	        		params.add(new BasicNameValuePair("DataError",Text));
	        		params.add(new BasicNameValuePair("DeviceBrand", android.os.Build.BRAND));
	        		params.add(new BasicNameValuePair("DeviceName", android.os.Build.MODEL));
	        		params.add(new BasicNameValuePair("DeviceSn", FuncUtil.getDeviceId(con)));
	        	
	        		QuickUtil.ToastS(con, "در حال ارسال رویداد ها  ");
	        		
	    			PostDataAsyncTask pdat = new PostDataAsyncTask(QuickUtil.GetResStr(con, R.string.rep_error_url),params,true,new ICallBackS(){
				public void FB(String result) {
						try {
							// Only an exact "1" deletes the logs; any other reply, including ""
							// from a failed post, keeps them for the next attempt.
							if (result.equals("1"))
							{
								QuickUtil.ToastS(con, "ارسال رویداد ها انجام شد");
								dbProvider.DeleteLogData(con, "");
							}
							else
							{
								QuickUtil.ToastL(con, "ارسال رویداد ها با مشکل مواجعه شد!");				
							}
						} catch (Exception e) {
						}
					}
				});
	    			
	    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    			pdat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else 			  	
						pdat.execute();
	    			
			}
		} catch (Exception e) {
			// In debug builds the error message is also shown as a toast.
			if (ProviderUtil.IsDebug)
				QuickUtil.ToastL(con, e.getMessage());
			FuncUtil.log("SendErrorApp", e);
		}

	}
	
}
