/*
 * Keeps a lazily loaded, process-wide cache of the categories read from dbProvider. The cache is
 * reloaded on the next read whenever needRefr is set, either by EvAdd or EvView or by a Reset
 * request. After a reset, the states of running AsyncImport tasks are copied onto the cached
 * categories. Listeners registered by key in a SparseArray get CatRefreshEvent calls through
 * notify. Lookups by id or index all go through GetCategory, so any of them may trigger the
 * reload.
 */
package ixrato.rss.shiastudies.entities;

import android.content.Context;
import android.util.SparseArray;

import ixrato.rss.shiastudies.dbProvider;
import ixrato.utility.FuncUtil;
import ixrato.utility.rss.AsyncImport;
import ixrato.utility.rss.IAcListCategory;

import java.util.Iterator;
import java.util.List;

public class CatUtil {

    /**
     * Null until the first GetCategory call; after a reload it is replaced by a new list from the
     * database.
     */
    private static List<Category> Categorys=null;
    public static Boolean needRefr = false;

    public static SparseArray<IAcListCategory> IAcListCategoryList = new SparseArray<IAcListCategory>();

    public static List<Category> GetCategory(Context con){
        // A reload drops any state set in memory through setState, because the new objects come
        // from the database.
        if(Categorys==null || needRefr){
            Categorys = dbProvider.GetCategory(con);
            needRefr = false;
        }
        return Categorys;
    }

    public static List<Category> GetCategory(Context con, Boolean Reset){
        if(Reset) needRefr = true;
        GetCategory(con);

        // State is copied after the reload so it is not lost; any exception is swallowed, and the
        // states stay as loaded.
        try{
            for(int i=0; i<AsyncImport.AsyncTaskList.size(); i++){
                AsyncImport ai = AsyncImport.AsyncTaskList.valueAt(i);
                Category cat = GetCategoryById(con, ai.Tack.catId);
                if (cat != null) cat.state = ai.State;
            }
        }catch(Exception ex){}

        // needRefr is already false here, so this returns the same cached list without another
        // database read.
        return GetCategory(con);
    }

    public static Category GetCategory(Context con, int Index){
        return GetCategory(con).get(Index);
    }

    public static Category GetCategoryById(Context con, int catId){
        Iterator<Category> iterator = GetCategory(con).iterator();
        while (iterator.hasNext()) {
            Category cat = iterator.next();
            if(cat.cId == catId) return cat;
        }
        return null;
    }

    public static int GetIndex(Context con, int catId){
        for(int i=0; i<Count(con); i++){
            if(GetCategory(con).get(i).cId == catId) return i;
        }
        // Returns -1 when no cached category has that cId.
        return -1;
    }

    /**
     * Returns -1 when the cache was never loaded, which differs from 0 for an empty list; it never
     * touches the database.
     */
    public static int Count(){
        return Categorys!=null?Categorys.size():-1;
    }

    public static int Count(Context con){
        return GetCategory(con).size();
    }

    public static int GetCatMaxId(int catId){
        return dbProvider.getCatMaxId(catId);
    }

    public static int GetCatMinId(int catId){
        return dbProvider.getCatMinId(catId);
    }

    public static void EvAdd(int catId, int newItemCount){
        // The flag is set before notifying, so listeners that call GetCategory see reloaded data.
        needRefr = true;
        notify(catId, "EvAdd", newItemCount);
    }

    public static void EvView(int catId){
        dbProvider.SetVisitNormal(catId);
        needRefr = true;
        notify(catId, "EvView", "");
    }

    /**
     * par differs by event type: the new item count (an int) for "EvAdd", an empty string for
     * "EvView".
     */
    public static void notify(final int CatId, final String type, final Object par){
        if(IAcListCategoryList == null || IAcListCategoryList.size()<=0) return;
        for (int i = 0; i <IAcListCategoryList.size(); i++) {
            IAcListCategoryList.valueAt(i).CatRefreshEvent(CatId, type, par);
        }
    }

    public static void addListener(IAcListCategory ac, int key){
        // A key that is already present has its old listener replaced.
        IAcListCategoryList.put(key, ac);
    }

    public static void removeListener(int key){
        IAcListCategoryList.remove(key);
    }

    public static void setState(Context con, int catId, int state){
        try{
            // An unknown catId makes GetCategoryById return null; the resulting
            // NullPointerException is caught and logged.
            GetCategoryById(con, catId).state = state;
        }catch(Exception ex){
            FuncUtil.log("setState", ex);
        }

    }

    public static int getState(Context con, int catId){
        // Not guarded: an unknown catId throws a NullPointerException.
        return GetCategoryById(con, catId).state;
    }

    public static Boolean IsUpdating(Context con){
        for (Category cat : GetCategory(con)) {
            // States below 4 count as updating; the default 5 means idle. Example: one category at
            // state 3 makes the result true.
            if(cat.state<4 || cat.state==-1) return true;
        }
        return false;
    }

    public static Category GetMainCat(Context con){
        return GetCategory(con).get(GetMainCatPo());
    }
    
    public static int GetMainCatId(Context con){
        return 11;
    }

    public static int GetMainCatPo(){
        return 0;
    }

    public static void SetVisitState(int catId, int state, List<Content> list){
        try{
            dbProvider.SetVisitState(catId, state);
            if(! (list ==null)){
                // Mirrors the database change into the in-memory items; a null list skips this
                // step.
                for (Content con : list) {
                    con.visit = state;
                }
            }
        }catch(Exception ex){
            FuncUtil.log("SetVisitState", ex);
        }

    }

    public static void SetVisitState(int catId, int state){
        dbProvider.SetVisitState(catId, state);
    }


}
