/*
 * Builds and posts status-bar notifications from Notif records, and remembers which one-off
 * notification ids have been shown by appending them to notif.txt. Entry points such as NewNews,
 * noti and bazar fill in a Notif's pending intent and style, then hand it to NotifPlay. NotifPlay
 * calls builderBuild to turn the fields into a NotificationCompat.Builder and posts it through
 * NotificationManager. A record whose loop flag is set is posted every time; otherwise hasExecuted
 * must report the id as unseen, and saveExecuted records it after posting. The list overload of
 * NotifPlay dispatches each record on its type string.
 */
package ixrato.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import ixrato.rss.shiastudies.BroadcastReceiver.BCRLastVersion;
import ixrato.rss.shiastudies.MainActivity;
import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.ShowNotif;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.net.DownloadManagerUtil;

import java.util.ArrayList;
import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class NotificationUtil {
	/**
	 * Fixed notification ids; posting again under the same id replaces the visible notification
	 * instead of adding a second one.
	 */
	public static int NoIdNewNews =999999100;
	public static int NoIdNewVersion =999999101;
	public static int NoIdCheckSite =999999102;
	public static int NoIdMainTextDown =999999103;
	
	
	Boolean UseDb=false;
	
	public static void cancelNotification(Context ctx, int notifyId) {
	    try{
		    // Exceptions are swallowed, so a failed cancel is silent to the caller.
		    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		    nMgr.cancel(notifyId);
	    }catch (Exception e){
	    	
	    }
	}
	
	
	
	 // true while the id is not yet recorded in notif.txt
	 public static Boolean hasExecuted(Context ctx,int notifyId){
		 Boolean b;
		 try {
			 // indexOfInFile returns a negative value when the id text is absent. A read failure
			 // makes the method return false, so the notification is treated as already shown.
			 b =IOUtil.indexOfInFile(ctx ,  IOUtil.GetFolderName(ctx) +"notif.txt" ,""+notifyId) <0;
				 
		 } catch (Exception ex) {
			 b = false;
		 }
		 
		return b;
	
	}
	 

	 public static void saveExecuted(Context ctx ,int notifyId){
		try {
			 // Appends the id and a newline, so the file grows by one line per one-off
			 // notification; a write error leaves the id unrecorded.
			 IOUtil.writeToFile( ctx, "notif.txt", notifyId + "\n", true);
		} catch (Exception ex) {
			
		}
	}
	 
	
	 
	public static NotificationCompat.Builder builderBuild(Context con,Notif notif){
	   	NotificationCompat.Builder builder = null;
	   	
		try {
			if (ProviderUtil.IsDebug)
				 FuncUtil.logDebug("builderBuild", "start Notif", 1);

			builder =  new NotificationCompat.Builder(con); 

			// An empty icon name falls back to the launcher icon. Otherwise the drawable is looked
			// up by name, and GetResId yields 0 when no such drawable exists.
			if (notif.icon.equals(""))
				builder.setSmallIcon(R.drawable.ic_launcher);
			else
				builder.setSmallIcon(QuickUtil.GetResId(con,notif.icon ,"drawable"));
		
			builder.setTicker(notif.ticker);
			builder.setContentText(notif.ContentText);
			builder.setContentTitle(notif.ContentTitle);
		

			if (notif.playSound )
			   builder.setSound(ProviderUtil.NotificationSound(con)) ;
				
			if (notif.autoCancel )
				   builder.setAutoCancel(true);
					
			if (notif.pIntent==null){
						
				// Without a supplied intent the notification still gets a content intent, wrapping
				// an empty Intent under request code 0.
				Intent intent = new Intent();
				PendingIntent pIntent = PendingIntent.getActivity(con, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pIntent);
			}
			else
				builder.setContentIntent(notif.pIntent);
			
			if (notif.style!=null)
				builder.setStyle(notif.style );
				 
			 
			if (ProviderUtil.IsDebug)
				 FuncUtil.logDebug("builderBuild", "end Notif", 1);
			 
			return builder;		
			
		} catch (Exception ex) {
			FuncUtil.log("builderBuild(Context con, Notif notif)", ex);
		}
	
		// Null is returned when any step throws; callers then fail on the null builder inside
		// their own try blocks, which log the failure.
		return null;
	}
	
	 
	 

	 public static void NotifPlay(Context con ,NotificationCompat.Builder builder ,int notifyId ,Boolean loop){
		 try {
		 
			 if (ProviderUtil.IsDebug)
				 FuncUtil.logDebug("NotifPlay", "hasExecuted check", 1);

			 // loop bypasses the notif.txt check. A non-looping id is posted only while
			 // unrecorded, and is then recorded below so later calls skip it.
			 if (loop || hasExecuted(con ,notifyId)) {
				 NotificationManager notificationmanager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);	 
				 notificationmanager.notify(notifyId, builder.build());
				 
				 if (ProviderUtil.IsDebug)
					 FuncUtil.logDebug("NotifPlay", "snd notify", 1);
			
				 
				 if  (!loop){
					 saveExecuted(con,notifyId);
				 }
			 }
			 
		 } catch (Exception ex) {
			 FuncUtil.log("NotifPlay", ex);
		 }
	}

	 
	 
	 public static void NotifPlay(Context con ,Notif notif){
		 try {
			 if (notif.loop){
			 
				 NotifPlay(con ,builderBuild(con ,notif) ,notif.nid ,notif.loop);
			 }
			 else
			 {
				 // For non-looping records the seen check runs here as well as in the builder
				 // overload, so builderBuild is skipped for ids already recorded.
				 if (hasExecuted(con ,notif.nid)) {
					 NotifPlay(con ,builderBuild(con ,notif) ,notif.nid ,notif.loop);
				 }
			 }
		 } catch (Exception ex) {
			 FuncUtil.log(" NotifPlay(Context con, Notif notif)", ex);
		 }
	}

	 
	
	 
	public static void NotifPlay(Context ctx ,ArrayList<Notif> notis ){
		 Notif notif ;
		 // Each record is dispatched on its type, and unrecognised types are ignored. Example: a
		 // list holding a "noti" record and then a "bazar" record posts two notifications in list
		 // order.
		 for (int i = 0; i < notis.size(); i++) {
			notif =notis.get(i);
			
			if (notif.type.equals("new_version")) {
				ExsistNewVersionByBroadcast(ctx , notif);
			}
			else if (notif.type.equals("noti")) {
					noti(ctx,notif);
			}
			 
			else if (notif.type.equals("close")) {
					FuncUtil.AppExit("", "");
			}
			else if (notif.type.equals("downloadquick")) {
				downloadquick(ctx,notif);
		    }
			else if (notif.type.equals("bazar")) {
				 bazar(ctx,notif);
			 }
		}
	 }

	 
	 
	 
		public static NotificationCompat.BigTextStyle BigTextStyle(Notif notif) {
			NotificationCompat.BigTextStyle oBigTextStyle = new NotificationCompat.BigTextStyle();
			oBigTextStyle.setBigContentTitle(notif.bigContentTitle);
			oBigTextStyle.bigText(notif.bigText);		
			
			return oBigTextStyle;
		}
	 
		public static NotificationCompat.BigTextStyle BigTextStyle(String bigContentTitle , String bigText) {
			NotificationCompat.BigTextStyle oBigTextStyle = new NotificationCompat.BigTextStyle();
			oBigTextStyle.setBigContentTitle(bigContentTitle);
			oBigTextStyle.bigText(bigText);		
			
			return oBigTextStyle;
		}

		public static NotificationCompat.InboxStyle InboxStyle(Boolean fromHtml,String ...data) {
			 					 
				 NotificationCompat.InboxStyle oInboxStyle = new NotificationCompat.InboxStyle();
				 
				// Null and empty strings are skipped, so a partly filled array adds only its
				// filled entries as lines. With fromHtml set, each line is parsed as HTML first.
				if ( fromHtml){
					 for( String string : data) {
					    if (string != null && !string.equals(""))
					    	oInboxStyle.addLine(Html.fromHtml(string ));
					}
				}
				else {
				 for( String string : data) {
				    if (string != null && !string.equals(""))
				    	oInboxStyle.addLine(string );
				}
				}
				 
				 return oInboxStyle;
		}
	 
	 
		
		public static void ExsistNewVersionByBroadcast(Context con , Notif notif){
		 try {
			 // Nothing is posted while BCRLastVersion reports a download in progress. Tapping the
			 // notification and its action button fire the same broadcast to BCRLastVersion
			 // carrying the url. loop is forced on so the offer reappears on every check, and it
			 // is always posted under NoIdNewVersion regardless of notif.nid.
			 if (!BCRLastVersion.DownloadingLastVersion){
				 Intent intent = new Intent(con, BCRLastVersion.class);
				 intent.putExtra("url", notif.url);
			                		
				 PendingIntent pendingIntent = PendingIntent.getBroadcast(con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				 notif.pIntent=pendingIntent;			
				 notif.loop =true;
				 notif.style=BigTextStyle(notif);
				 NotificationCompat.Builder builder= builderBuild(con ,notif);
													
				 builder.addAction(R.drawable.ic_action_download, "\u062f\u0627\u0646\u0644\u0648\u062f", pendingIntent);

				 NotifPlay(con ,builder ,NoIdNewVersion ,notif.loop );
				 				        
			 }
		 } catch (Exception ex) {
			 FuncUtil.log("ExsistNewVersionByBroadcast", ex);
		 }
	}
	 
	 
	 public static long downloadquick(Context con , Notif notif){
		// Passes the url and the ticker, text and title fields to
		// DownloadManagerUtil.StartDownload and returns its long result unchanged.
		return DownloadManagerUtil.StartDownload(con ,notif.url  ,notif.ticker ,notif.ContentText,notif.ContentTitle ,"");
	}
	 
					
	 public static void NewNews(Context con ,List<Content> Contents) {
			try {
				
				if (ProviderUtil.IsDebug)
					 FuncUtil.logDebug("NewNews", "ontents.size() < 1:" + (Contents == null || Contents.size() < 1 ), 1);
				 
				// A null or empty list posts nothing.
				if (Contents!=null && Contents.size() >= 1) {
							
					Notif notif = new Notif();
					notif.type="newnews";
					notif.playSound =SettingUtil.playSoundNotif;
					notif.autoCancel =true;
					
					Intent intent = new Intent(con, MainActivity.class);
					intent.putExtra("CatPo", CatUtil.GetMainCatPo());
					intent.putExtra("notstartnormal", 1);
					
					PendingIntent pIntent = PendingIntent.getActivity(con, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
					notif.pIntent=pIntent;
					   		        		        		        	
					notif.nid=NoIdNewNews;
					// With loop on, new-news alerts ignore notif.txt. The previous alert is
					// cancelled first, so only the latest batch remains under NoIdNewNews.
					notif.loop =true;
					cancelNotification(con,NoIdNewNews);
					// A single item shows its title and summary in both the collapsed and the
					// expanded form.
					if (Contents.size() ==1){
						
						notif.ticker = Contents.get(0).title;
						notif.ContentTitle =   Contents.get(0).title;
						notif.ContentText=  Contents.get(0).summary;	        		        	
						
						notif.bigContentTitle =notif.ContentTitle;
						notif.bigText  =notif.ContentText;
						
						notif.style=BigTextStyle(notif);
						
					}else if (Contents.size() > 1){
						
						notif.ticker = Contents.get(0).title;
						
						notif.ContentTitle =  QuickUtil.GetResStr(con,R.string.fa_main_name_full);
						// The Num placeholder in the string resource becomes the item count; for
						// seven items, "Num" becomes "7".
						notif.ContentText= QuickUtil.GetResStr(con,R.string.check_site_service_noti_content).replace("Num", String.valueOf(Contents.size()));	        		        	
						
						
						try {
		        				        		        		        
							// At most five titles are shown. With three items, slots 3 and 4 stay
							// null and InboxStyle skips them, giving three lines. A failure here
							// leaves the style unset, and the plain title and text are still
							// posted.
							String[] titels = new String[5];
							for(int i=0 ; i < Contents.size() & i < 5 ;i++ )	{
								titels[i] =Contents.get(i).title;
							}
							
							notif.style=InboxStyle(false ,titels).setSummaryText(notif.ContentText );								        
						} catch (Exception e) {}	        		        		      
					}
					
					if (ProviderUtil.IsDebug)
						 FuncUtil.logDebug("NewNews", "to NotifPlay", 1);
					
					 NotifPlay(con ,notif);
							
				}
			} catch (Exception ex) {
				FuncUtil.log("NewNews", ex);
			}
	}


	public static void noti(Context con , Notif notif){
		 try {
			 // A detail screen is attached only when url or data is longer than three characters
			 // or bigText is longer than 50. url, data, bigText and bigContentTitle must be
			 // non-null: a null one throws and nothing is posted. The expanded style takes
			 // whichever of the short and big title, and of the short and big text, is longer.
			 if (notif.url.length()>3 || notif.data.length()>3 ||notif.bigText.length()  > 50) {
				 Intent intent = new Intent(con, ShowNotif.class);
				 intent.putExtra("bigtext", notif.bigText);
				 intent.putExtra("data", notif.data);
				 intent.putExtra("url", notif.url);
				 intent.putExtra("title", notif.ContentTitle);
				 intent.putExtra("notif", notif);
				 
				 notif.style=BigTextStyle(

						 notif.bigContentTitle.length() > notif.ContentTitle.length()
						 ? notif.bigContentTitle : notif.ContentTitle ,
						 
						 notif.bigText.length() > notif.ContentText.length() 
						 ? notif.bigText : notif.ContentText
						 );

				 // notif.nid serves as the request code, so each id keeps its own PendingIntent
				 // extras instead of sharing one slot under FLAG_UPDATE_CURRENT.
				 PendingIntent pIntent = PendingIntent.getActivity(con, notif.nid, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				 notif.pIntent=pIntent;

			 }
			 
			 NotifPlay(con ,notif);
			 
		 } catch (Exception ex) {
			 FuncUtil.log("noti", ex);
		 }
	}

	public static void bazar(Context con , Notif notif){
		 try {
			 Intent IntentToBazaar = new Intent(Intent.ACTION_VIEW);
			 // Opens this app's details page through the store's URI scheme; setPackage limits
			 // resolution to that one store package.
			 IntentToBazaar.setData(Uri.parse("bazaar://details?id=" + FuncUtil.GetPackageInfo(con).packageName));
			 IntentToBazaar.setPackage("com.farsitel.bazaar");
				       		  	
			 PendingIntent pIntent = PendingIntent.getActivity(con, 0, IntentToBazaar,PendingIntent.FLAG_UPDATE_CURRENT);
			 notif.pIntent=pIntent;
				 	 		 			  			  			

			 NotifPlay(con ,notif);
			 
		 } catch (Exception ex) {
			 FuncUtil.log("noti", ex);
		 }
	}
	 
}
