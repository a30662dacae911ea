/*
 * Wraps the Android DownloadManager so that downloads can be enqueued into a public
 * external-storage folder and the finished file can be acted on. StartDownload returns the id from
 * enqueue, or 0 if any step throws. A caller passes that id to one of the RegRec methods, which
 * register a receiver for every DOWNLOAD_COMPLETE broadcast and act only when the broadcast's id
 * matches. checkStatus then reads the stored path back. The returned receiver must later go to
 * unregisterReceiver. All methods share one lazily created DownloadManager held in a static field.
 */
package ixrato.utility.net;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import ixrato.rss.shiastudies.BroadcastReceiver.BCRLastVersion;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.QuickUtil;

import java.io.File;

public class DownloadManagerUtil {
	/**
	 * Shared by every static method here; it stays null until CreateDM first runs.
	 */
	public static DownloadManager dm = null;

	/**
	 * Only the first call uses its context to fetch the service; later calls return that cached
	 * instance whatever context they pass.
	 */
	public static DownloadManager CreateDM(Context con)
	{
		if (dm==null)
			dm = (DownloadManager)con.getSystemService(Context.DOWNLOAD_SERVICE);
		return dm;
	}
	/**
	 * downloadReference starts at 0, so any exception while preparing or enqueueing is logged and
	 * the caller gets 0 instead of a download id.
	 */
	public static Long StartDownload(Context con,String url,String Path,String FileName,String Title,String Description,boolean DeleteOld,int AllowedNetworkTypes,Boolean ShowRunningNotification)
	{		Long downloadReference = (long) 0;		
			try {
				IOUtil.isDirectory(con, Environment.getExternalStoragePublicDirectory(Path), true);
				// Only when DeleteOld is set is the target path, the public directory for Path
				// plus "/" plus FileName, passed to IOUtil.isFile with true before enqueueing.
				if (DeleteOld)
					IOUtil.isFile(con, new File(Environment.getExternalStoragePublicDirectory(Path).getPath() + "/" + FileName),true);
				
				Uri Download_Uri = Uri.parse(url);
		 		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		
		 		request.setAllowedNetworkTypes(AllowedNetworkTypes);
		
		 		// Roaming is refused no matter which network types were allowed above.
		 		request.setAllowedOverRoaming(false);
		 		request.setTitle(Title);
		 		request.setDescription(Description);

		 		// DownloadManager resolves the same Path/FileName pair, so the saved file lands at
		 		// the path handled before enqueueing.
		 		request.setDestinationInExternalPublicDir(Path, FileName);
		 		request.setShowRunningNotification(ShowRunningNotification);
		 
		 		// The returned id is the key the receivers and checkStatus match on.
		 		downloadReference = CreateDM(con).enqueue(request);
		
			} catch (Exception e) {
				FuncUtil.log("StartDownload", e);
			}
 		return downloadReference;
	}
 	/**
 	 * Defaults: keep any existing file, allow Wi-Fi or mobile data, and show the running
 	 * notification.
 	 */
 	public static Long StartDownload(Context con,String url,String Path,String FileName,String Title,String Description)
	{
 		return StartDownload(con, url, Path, FileName, Title, Description, false, DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE,true);
	}
	/**
	 * The receiver sees every completed download and acts only on Id; item 1 toasts the path, 2
	 * shares it as image/jpeg, 3 opens it, and any other value does nothing.
	 */
	public static BroadcastReceiver RegRecSaveImg(final  Context con, final Long Id, final int item )
	{
		BroadcastReceiver downloadReceiver = new BroadcastReceiver() { 
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        // A broadcast without the id extra yields -1.
		        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		        // Id is unboxed for this comparison, so it must not be null.
		        if(Id == referenceId){
		        	// filename is "" if the query found no row, and then that empty path is what
		        	// gets toasted, shared or opened.
		        	DownloadStatus Status =DownloadManagerUtil.checkStatus(con, Id); 
		        	try {
		        		switch (item) {
						case 1:
							QuickUtil.ToastL(context, Status.filename);
							break;
						case 2:
							IOUtil.shareFile(con, "image/jpeg", Status.filename, "ارسال تصویر");
							break;
						case 3:
							IOUtil.OpenImage(con, Status.filename);
							break;
		        		}
					} catch (Exception e) {
						FuncUtil.log("RegRecSaveImg", e);
					}
		        	
	            }
		    }
		};
		try {
			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE); 
 			con.registerReceiver(downloadReceiver, filter);
		} catch (Exception e) {
			FuncUtil.log("RegRecSaveImg registerReceiver", e);
		}
 		return downloadReceiver;
	}
	/**
	 * The receiver is registered on the application context rather than con, so it outlives an
	 * activity passed in as con.
	 */
	public static BroadcastReceiver RegRecGetApk(final  Context con, final Long Id  )
	{
		BroadcastReceiver downloadReceiver = new BroadcastReceiver() { 
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	try {
			        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
 			        
			        
			        if(Id == referenceId){
			        	// The flag is cleared on a matching broadcast, on any exception in
			        	// onReceive and on a failed registration, so it is not left set after
			        	// those paths.
			        	BCRLastVersion.DownloadingLastVersion = false;
			        	DownloadStatus Status =DownloadManagerUtil.checkStatus(con, Id); 
			        	
			        	Intent intentpackage = new Intent(Intent.ACTION_VIEW);
			        	intentpackage.setDataAndType(Uri.fromFile(new File(Status.filename)),"application/vnd.android.package-archive");
			        	// Needed because con may be a context that is not an activity, such as the
			        	// application context.
			        	intentpackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        con.startActivity(intentpackage);
			        }
				} catch (Exception e) {
					FuncUtil.log("RegRecGetApk",e);
					 BCRLastVersion.DownloadingLastVersion = false;
				}

		    }
		};
		try {
			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE); 
			con.getApplicationContext().registerReceiver(downloadReceiver, filter);
		} catch (Exception e) {
			FuncUtil.log("RegRecGetApk registerReceiver", e);
			 BCRLastVersion.DownloadingLastVersion = false;
		}
 		return downloadReceiver;
	}

	
	public static BroadcastReceiver RegisterReceiver(final  Context con, final Long Id  )
	{
		BroadcastReceiver downloadReceiver = new BroadcastReceiver() { 
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		        if(Id == referenceId){
	            }
		    }
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		con.registerReceiver(downloadReceiver, filter);

 		return downloadReceiver;
	}
	/**
	 * Errors such as a receiver that was never registered are logged and swallowed.
	 */
	public static void unregisterReceiver(Context con,BroadcastReceiver downloadReceiver){
		 try{
			 con.unregisterReceiver(downloadReceiver);
		 }
			catch (Exception e) {
				FuncUtil.log("unregisterReceiver", e);
			}
		}
	/**
	 * DownloadManager.remove cancels the download and deletes its file; failures are only logged.
	 */
	public static void CancelDownload(Context con,Long id){   
		 try{
			 CreateDM(con).remove(id);
		 }
		 catch (Exception e) {
			 FuncUtil.log("unregisterReceiver", e);
		 }
		}
	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, so con should be an activity.
	 */
	public static void DisplayDownload(Context con){
		Intent intent = new Intent();
		intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS); 
	    con.startActivity(intent);
	}
	  //Reading the status of the download   
	@SuppressLint("InlinedApi")
	public static DownloadStatus checkStatus(Context con,Long id){
		DownloadStatus Status = new DownloadStatus();

		try {
			DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
			myDownloadQuery.setFilterById(id);
			Cursor cursor = CreateDM(con).query(myDownloadQuery); 
			Status.cursor = cursor;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(columnIndex);
				Status.status = status;
				int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = cursor.getInt(columnReason);
				Status.reason = reason;
				String filename="";
				try {
					int filenameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					filename = cursor.getString(filenameIndex);
				} catch (Exception e) {
					String f = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Uri uri = Uri.parse(f);
					filename = uri.getPath();
				}
				Status.filename = filename;

				
			} 
			// Status.cursor still points to this cursor, which is closed before the status is
			// returned.
			cursor.close();
		} catch (Exception e) {
			FuncUtil.log("checkStatus", e);
		}
		return Status;
		}

 }
