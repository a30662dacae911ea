/*
 * Runs a GET through NetUtil.GetResponse off the UI thread, using only the first argument, then
 * hands the response string to the callback's FB on the UI thread.
 */
package ixrato.utility.net;

import android.os.AsyncTask;

import ixrato.utility.ICallBackS;

public class HttpGetReqAsync extends AsyncTask<String,String,String> {
	ICallBackS Worker;
	public HttpGetReqAsync(ICallBackS worker){
		Worker = worker;
	}
@Override
protected String doInBackground(String... uri) {
	return NetUtil.GetResponse(uri[0]);
}
@Override
protected void onPostExecute(String result) {
	super.onPostExecute(result);
	Worker.FB(result);
	}



}
