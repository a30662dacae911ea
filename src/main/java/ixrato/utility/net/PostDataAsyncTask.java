/*
 * Posts a list of name/value pairs to a URL through NetUtil.PostData off the UI thread. The
 * response stream is read into a string, which is passed to the callback's FB on the UI thread.
 * The string is "" when no stream comes back or an error is logged.
 */
package ixrato.utility.net;

import android.os.AsyncTask;

import ixrato.utility.FuncUtil;
import ixrato.utility.ICallBackS;
import ixrato.utility.IOUtil;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostDataAsyncTask extends AsyncTask<String, String, String> {
	
	List<NameValuePair> params;
	String url;
	Boolean GetInputStream;
	ICallBackS worker;
	public PostDataAsyncTask(String url,List<NameValuePair> params,Boolean GetInputStream,ICallBackS worker)
	{
		this.url = url;
		this.params = params;
		this.GetInputStream = GetInputStream;
		this.worker = worker;
	}
    protected String doInBackground(String... args) {
    	String data = "";
    	try {
    		// The content type is added as an extra form parameter, and it goes into the caller's
    		// own list.
    		params.add(new BasicNameValuePair("Content-Type", "application/soap+xml"));
			InputStream inp = NetUtil.PostData(url,params,GetInputStream);
			if (inp!=null)
				data = IOUtil.InputStreamToString(inp);
		} catch (Exception e) {
			FuncUtil.log("PostDataAsyncTask", e);
		}
		return data;
    }
    protected void onPostExecute(String Result) {
    	worker.FB(Result);
    }
}
