/*
 * Holds one DownloadManager query result, filled in by checkStatus.
 */
package ixrato.utility.net;

import android.database.Cursor;

public class DownloadStatus {
	public Cursor cursor = null;
	public int status = 0;
	public  int reason = 0;
	public String filename = "";
}
