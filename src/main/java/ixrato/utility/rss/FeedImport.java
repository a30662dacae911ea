/*
 * Writes parsed Content items into the content table through the Sugar ORM database and counts the
 * new rows per category. The private save builds ContentValues by reflection from Content's table
 * fields and inserts with replace-on-conflict. Both public overloads point SugarContext and the
 * static db at the caller's context before any insert, then report per-category counts to
 * CatUtil.EvAdd. The ArrayList overload also rewrites items of categories flagged by
 * dbProvider.CatPorbazdid and afterwards prunes their old content. The List overload returns how
 * many items it inserted.
 */
package ixrato.utility.rss;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import ixrato.ORM.SugarContext;
import ixrato.ORM.SugarRecord;
import ixrato.ORM.util.ReflectionUtil;
import ixrato.rss.shiastudies.dbProvider;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.FuncUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FeedImport {
	
	/*----------------------------------Sugar ORM----------------------------------*/
	
	static List<Field> columns;	
	/**
	 * Set by the public overloads; the private save depends on it being set first.
	 */
	static SQLiteDatabase db;
	
	private static long save(Content con){
		

		if (columns == null)
			columns = ReflectionUtil.getTableFields(Content.class);
		
		ContentValues values = new ContentValues(columns.size());
		
		for (Field column : columns) 
			ReflectionUtil.addFieldValueToColumn(values, column, con);

		// CONFLICT_REPLACE swaps out any existing row that clashes on a unique constraint instead
		// of failing, and the method returns the new row id or -1.
		return db.insertWithOnConflict("content", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}
	    
	    public static void save(Context cox, ArrayList<Content> ContentList) {
	    	
            try {

            	// A null or empty list returns before the database is touched, so no category
            	// counts are reported.
            	if (ContentList == null || ContentList.size() <= 0)
            		return;
                
            	SugarContext.context = cox;
            	db = SugarContext.getSugarContext().getSugarDb().getDB();
            	            	
                SparseIntArray countnew = new SparseIntArray();
                
                for (int i = 0; i < ContentList.size(); i++) {
	            	Content c = ContentList.get(i);

	            	// For flagged categories every item is re-inserted, after deleting any
	            	// matching row, and it counts as new even if it already existed.
	            	if(dbProvider.CatPorbazdid(c.catId))
	            	{
	            		dbProvider.DeleteContent(" where " + dbProvider.Where(c));	
	            		save(c);                	

	            		try {
	            			// SparseIntArray.get returns 0 for a missing key, so three inserts for
	            			// category 7 build up 1, 2, 3 and leave {7: 3}.
	            			countnew.put(c.catId, countnew.get(c.catId) + 1);
	                    } catch (Exception e2) {
	                    	FuncUtil.log("countnew", e2);
	                    }

	            	}else if(SugarRecord.Scaler("select exists(select co_id  FROM content  WHERE " + dbProvider.Where(c) + "  )").equals("0")){	            		
	            		save(c);                	
                		try {
                			countnew.put(c.catId, countnew.get(c.catId) + 1);
                        } catch (Exception e2) {
                            FuncUtil.log("countnew", e2);
                        }
	
	            	}
	            	
                }              
                
                if (countnew.size() > 0) {

                    for (int i = 0; i < countnew.size(); i++){
                    	
                    	//delete if Porbazdid
                        if(dbProvider.CatPorbazdid(countnew.keyAt(i)))                       	
                        	dbProvider.DeleteOldContent(countnew.keyAt(i));
                        
                        // Runs once per category that had at least one insert, with that
                        // category's count.
                        CatUtil.EvAdd(countnew.keyAt(i), countnew.valueAt(i));               
                        
                    }
                }
            }
            catch (Exception e) {
                FuncUtil.log("save(ArrayList<Content> ContentList)", e);
            }
        }
	    
	    /**
	     * Java picks the ArrayList overload for ArrayList arguments, so this one serves other List
	     * types, such as the list AsyncImport would not pass.
	     */
	    public static int save(Context cox, List<Content> ContentList) {
	    	
	    	int countsave = 0;
            try {

            	if (ContentList == null || ContentList.size() <= 0)
            		return countsave;
                
            	SugarContext.context = cox;
            	db = SugarContext.getSugarContext().getSugarDb().getDB();
            	            	
                SparseIntArray countnew = new SparseIntArray();
                
                for (int i = 0; i < ContentList.size(); i++) {
	            	Content c = ContentList.get(i);
	            	
		            if(SugarRecord.Scaler("select exists(select co_id  FROM content  WHERE " + dbProvider.Where(c) + "  )").equals("0")){	            		
		            	save(c);                	

	            		try {
	            			countnew.put(c.catId, countnew.get(c.catId) + 1);
                            } catch (Exception e2) {
                            	FuncUtil.log("countnew", e2);
                            }
                            // Counts only inserted items; if an exception stops the loop, the
                            // count reached so far is returned.
                            countsave++;
		            }
	            	
                }              
                
                if (countnew.size() > 0) {

                    for (int i = 0; i < countnew.size(); i++){
                    	
                        CatUtil.EvAdd(countnew.keyAt(i), countnew.valueAt(i));	                    
                    }
                }

                            
            }
            catch (Exception e) {
                FuncUtil.log("save(ArrayList<Content> ContentList)", e);
            }
            return countsave;
        }
	
}
