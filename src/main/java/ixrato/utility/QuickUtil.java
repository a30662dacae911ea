/*
 * Static helpers shared by the app's screens: toasts, browser, dialer, SMS and email intents, and
 * resource lookups by name or id. Others read ints from bundles or an activity's extras, apply the
 * app font across a view tree, set list backgrounds and build dialogs. Most helpers catch their
 * own exceptions and log them through FuncUtil.log. On failure they return a default value such as
 * 0, an empty string, false or null instead of throwing.
 */
package ixrato.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.net.NetUtil;

import java.util.ArrayList;
import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class QuickUtil {
	
	public static void ToastL(Context con,Object obj){         
        try {            
             // String.valueOf accepts any object, including null, which is shown as the text
             // "null".
             CharSequence toastText = String.valueOf(obj);
             Toast.makeText(con,toastText, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
        	FuncUtil.log("ToastL", ex);
        }
	}
    public static void ToastS(Context con,Object obj){         
        try {              
             CharSequence toastText = String.valueOf(obj);
             Toast.makeText(con,toastText, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        	FuncUtil.log("ToastS", ex);
        }
	}
    
    public static void openUrl(Context con,String url){        
    	try {            
        	Intent browserIntent1 =new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            con.startActivity(browserIntent1);
    	} catch (Exception ex) {
    		FuncUtil.log("openUrl", ex);
        }
    }
    public static void ActionByString(Context con,String url){        
    	try {            
    		// The first matching prefix wins, checked in the order site, tell, sms, email. A
    		// prefix matches anywhere in the string, and replace strips every occurrence. Example:
    		// "tell:0123" becomes "tel:0123" and opens the dialer. A string containing none of the
    		// prefixes does nothing.
    		if (url.indexOf("site:")>-1)
                openUrl(con ,url.replace("site:", ""));
    		else if (url.indexOf("tell:")>-1)
                tellShow(con ,url.replace("tell:", "tel:"));
    		else if (url.indexOf("sms:")>-1)
                smsShow(con ,url.replace("sms:", ""),"");
    		else if (url.indexOf("email:")>-1)
                NetUtil.SendEmail(con, "",url.replace("email:", ""), "");
    	} catch (Exception ex) {
    		FuncUtil.log("ActionByString", ex);
        }
    }
    
    public static void tellShow(Context con ,String url){        
    	try {  			
			Uri call2 = Uri.parse(url);
		    // ACTION_DIAL only fills in the dialer; the user must place the call.
		    Intent surf2 = new Intent(Intent.ACTION_DIAL,call2);
		    con.startActivity(surf2);
    	} catch (Exception ex) {
    		FuncUtil.log("showTell", ex);
        }
    }
    public static void smsShow(Context con ,String number,String text)
    {        
    	try {            
    		// The smsto scheme targets messaging apps, and the message body travels in the
    		// sms_body extra.
    		Uri uri = Uri.parse("smsto:"+number);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", text);
            con.startActivity(it);
    	} catch (Exception ex) {
    		FuncUtil.log("smsShow", ex);
        }
    }
    
    
    public static int GetResId(Context con ,String nameItem,String part) {
        int resId = 0;
        try {        	         
           Resources resources =  con.getResources();                
           // getIdentifier returns 0 when no resource of that name and type exists in this
           // package; 0 is also returned when the call throws.
           resId = resources.getIdentifier (nameItem, part, con.getPackageName());
                
        } catch (Exception ex) {
        	FuncUtil.log("GetResId", ex);
        }
        return resId;
    }
    
    public static String GetResStr(Context con ,int id) {
        // The empty string is the fallback when the id cannot be resolved.
        String s ="";
        try {
            
            s = con.getResources().getString(id);
                
        } catch (Exception ex) {
        	FuncUtil.log("GetResStr", ex);
        }
        return s;
    }
    
    
    
    /**
     * Default is returned for a missing key, and when the call throws, for example on a null
     * bundle.
     */
    public static int GetInt(Bundle bundle ,String Name,int Default) {
    	try{
    		Default=bundle.getInt(Name, Default);
	    } catch (Exception ex) {
	    	FuncUtil.log("GetInt Bundle", ex);
        }
		return Default;
    }
    
    public static int GetInt(Activity ac ,String Name,int Default) {
    	try{
    		Default=GetInt(ac.getIntent().getExtras() ,Name ,Default);
	    } catch (Exception ex) {
	    	FuncUtil.log("GetInt ac", ex);
        }
		return Default;
    }
    
    
    public static void setColorScheme(SwipeRefreshLayout mSRL ) {
	            if (mSRL != null) 	{
	            		// Passes colour resource ids, not colour values; a null layout is ignored.
	            		mSRL.setColorScheme(
	            		R.color.swiperefreshlayout1 ,
	            		R.color.swiperefreshlayout2 ,
	            		R.color.swiperefreshlayout3 ,
	            		R.color.swiperefreshlayout4
	            		    );	            		
	            	}
	}
    
    
  
    
    @SuppressWarnings("deprecation")
	public static ProgressDialog ShowProgressDialog(Context ac, String Message) {       	
    	// The dialog is configured but not shown, so callers must call show(). In indeterminate
    	// mode the max of 100 matters only once progress is made determinate.
    	ProgressDialog mProgressDialog = new ProgressDialog(ac);
        mProgressDialog.setMessage(Message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMax(100);

	    return mProgressDialog;
    }
    
   
    public static void SetFontChilds(View parent) {
    	try{
    		// The parent itself is part of the traversal, so a TextView passed directly also gets
    		// the font, and TextView subclasses such as buttons match as well. Exceptions are
    		// dropped without logging.
    		List<View> listV = QuickUtil.getAllViews(parent);
    		for(View viewitem : listV) {
    			if (viewitem instanceof TextView ){
    				((TextView)viewitem).setTypeface(ProviderUtil. GetFontBKOODKBD(parent.getContext()));        			
    			}
    		}
    	}catch (Exception ex) {    		
        }
    }
    
    public static List<View> getAllViews(View v)
    {
    	try{	 		
    		
    		List<View> list ;
    	    // The traversal is pre-order: a leaf or an empty group yields a one-element list,
    	    // otherwise the group comes before its descendants. Example: a layout holding a
    	    // TextView and a group with one Button gives [layout, TextView, group, Button].
    	    if (!(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() == 0) {
    	        List<View> r2 = new ArrayList<View>();
    	        r2.add(v);
    	        return r2;
    	    } else{
    	        list = new ArrayList<View>();
    		    list.add(v);
    		    int children = ((ViewGroup) v).getChildCount();
    		    for (int i = 0; i < children; i++) {
    		        list.addAll(getAllViews(((ViewGroup) v).getChildAt(i)));
    		    }
    	    }    	
    	    
    		return list;    		
    		
    	}catch (Exception ex) {
    		FuncUtil.log("getAllViews",ex); 
    	}
    	// Null is returned only when the traversal throws.
    	return null;
    }
    
    
    
    public static  Boolean exists_content(List<Content> Contents,ListView mList){
		Boolean ret=false;
		
	    try {
        	// A null ListView leaves the result false without touching any view. Otherwise a null
        	// or empty list gets the help background and content gets the list background, and
        	// true is returned only in the content case.
        	if (mList!=null){	                
                
            	if (Contents == null || Contents.size() < 1) {
            		mList.setBackgroundResource(R.drawable.help_backg );
            		
            	}else{
            		mList.setBackgroundResource(R.drawable.slimibaglist );
            	
            		ret=true;
            	}
            	
        	}
        } 
	    catch (Exception ex) { FuncUtil.log("exists_content()", ex); }
		return ret;
	}
    
    public  static void  AlertDialog(Context cx ) {                 
		// The dialog is shown at once. The positive listener is empty, so both buttons only
		// dismiss it.
		new AlertDialog.Builder(cx)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(R.string.exists_content_title)
	    .setMessage(R.string.exists_content_text)
	    .setPositiveButton(R.string.exists_content_yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        }

	    })
	    .setNegativeButton(R.string.exists_content_no, null)
	    .show();
	}
}
