/*
 * Runs one category's feed import on a background thread. It fetches a stream or takes one
 * supplied, parses it into Content items with FeedParser, saves them with FeedImport and publishes
 * a progress step after each stage. The static AsyncTaskList maps each category id to its latest
 * task, so a new import for a category first cancels the previous one. State holds 1–4 for the
 * stages, -1 on error and 5 when finished, and each progress update and the final post write it to
 * the category with CatUtil.setState.
 */
package ixrato.utility.rss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;

import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.FuncUtil;
import ixrato.utility.net.NetUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class AsyncImport extends AsyncTask<ImportTack, String, String> {

	public String StateName = "";
	public Long LastTime = 0l;
	/**
	 * Starts at 5, the same code onPostExecute sets when a run finishes.
	 */
	public int State = 5;
	public ImportTack Tack = null;
	public static SparseArray<AsyncImport> AsyncTaskList = new SparseArray<AsyncImport>();

    @SuppressLint("NewApi")
	public static void ImportFrumUrl(Context con, int catId, String url){

    	// With type 0 and no stream or preset contents, doInBackground downloads from url.
    	ImportTack t = new ImportTack(con, catId, url, 0, null, null);

    	// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool lets
    	// imports for different categories run side by side.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		new AsyncImport().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, t);
    	else
    		new AsyncImport().execute(t);
	}
	
	@Override  
    protected String doInBackground(ImportTack... Tack) {
		
		this.Tack = Tack[0];
		
		try {
			synchronized (AsyncTaskList) {
				// When no task is registered for the category, get returns null and the exception
				// is swallowed. cancel(true) only requests interruption.
				AsyncTaskList.get(Tack[0].catId).cancel(true);
			}
		} catch (Exception e) { }
		
		try {
			// Imports run on several threads at once: one put at a time keeps the list whole.
			synchronized (AsyncTaskList) {
				AsyncTaskList.put(Tack[0].catId, this);
			}
		} catch (Exception e) { }
		
		
		//parse-save-end
		
		
		try{		
			
			State = 1;
		    publishProgress("StartReq");

			InputStream inputstream  = null;

			// Preset Contents skip both fetching here and parsing below.
			if (Tack[0].Contents == null)
			{
				if (Tack[0].inputstream == null)
					inputstream = NetUtil.InputStreamFromUrl(Tack[0].path);				
				else
					inputstream = Tack[0].inputstream;				
			}


			/* Parse*/
			State = 2;
		    publishProgress("StartParse");
		    // Passing true forces every parsed item's catId to this task's category.
		    ArrayList<Content> list = (Tack[0].Contents == null?FeedParser.parse(inputstream,Tack[0].catId,true):Tack[0].Contents);
		    
			/* Save*/
			
			State = 3;
		    publishProgress("StartSave");

			FeedImport.save(Tack[0].con, list);

			
			/* End*/		    
			
			State = 4;
		    publishProgress("FinishSave");

		       
		        
		}catch(Exception ex){
		    	
	    	FuncUtil.log("Tack[0].type == 2", ex);
	    	State = -1;            
            publishProgress("Error:" + ex.getMessage());
			
		}
        
        
        return String.valueOf(Tack[0].catId);
    }
	
	@Override  
    protected void onProgressUpdate(String... values) {
            
        try{
		    super.onProgressUpdate(values);
            StateName = values[0];
    	    LastTime = System.currentTimeMillis();
    	    CatUtil.setState(Tack.con, Tack.catId, State);
        }catch(Exception ex){

        	StateName = "Error:" + ex.getMessage();

        }
        
    }
	
	@Override
	protected void onPostExecute(String result) {
        try{
    	    LastTime = System.currentTimeMillis();
            StateName = "Finish";
    	    State = 5;
    	    // AsyncTask calls onPostExecute only for runs that were not cancelled.
    	    CatUtil.setState(Tack.con, Tack.catId, State);
        }catch(Exception ex){
        	StateName = "Error:" + ex.getMessage();
        }
	};
	
	

}
