/*
 * Keeps one process-wide SugarDb behind a lazily created singleton. The static context must be set
 * before the first lazy access, because getSugarContext and getSugarDb rebuild the instance from
 * it. init always replaces the instance, while init2 creates one only if none exists.
 */
package ixrato.ORM;

import android.content.Context;
import android.util.Log;

public class SugarContext {
    private SugarDb sugarDb;

    private static SugarContext instance = null;
    
    /**
     * This is the context used by lazy initialization, so it must be non-null before any call that
     * may trigger init.
     */
    public static Context context=null;
    
    
    private SugarContext(Context context) {
    	// Closes the previous instance's database before the new SugarDb is opened.
    	SugarContext.terminate();
        sugarDb = new SugarDb(context);
    }

    public static SugarContext getSugarContext() {
        if (instance == null) 
        {
        	init(context);
        	Log.e("getSugarContext", "instance == null");
        }
        return instance;
    }

    public static void init(Context context) {
        SugarContext.instance = new SugarContext(context);
    }
    
    public static void init2(Context context) {
        if (SugarContext.instance == null)
        	SugarContext.init(context);
    }

    public static void terminate() {
        if (instance != null) {
        	instance.doTerminate();
        }
    }

    private void doTerminate() {
        if (sugarDb != null) {
            sugarDb.getDB().close();
        }
    }

    public SugarDb getSugarDb() {
        if(instance==null || sugarDb==null)
        	init(context);
    	// This returns this object's own sugarDb field, even when init above has created a new
    	// instance.
    	return sugarDb;
    }
}
