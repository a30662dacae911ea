/*
 * Static helpers over the SugarRecord ORM that read and write the local Category, Content and
 * LogData tables by building SQL text. dbInit seeds the Category table and empties Content, and
 * GetCategory calls it when its category query returns nothing. Content readers share a category
 * filter, a caller-supplied fragment pasted into the SQL as is, and the ordering chosen by
 * GetOrderBy. Writers change star, visit state and main text on the rows matched by Where(con).
 * Many methods set SugarContext.context to the caller's Context before querying, and most failures
 * are logged through FuncUtil.log and turned into an empty list, "0", 0 or "".
 */
package ixrato.rss.shiastudies;

import android.content.Context;
import android.os.AsyncTask;

import ixrato.ORM.SugarContext;
import ixrato.ORM.SugarDb;
import ixrato.ORM.SugarRecord;
import ixrato.rss.shiastudies.entities.Category;
import ixrato.rss.shiastudies.entities.ChoseShowContent;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.entities.LogData;
import ixrato.rss.shiastudies.entities.VisitContent;
import ixrato.utility.FuncUtil;
import ixrato.utility.PersianDate;
import ixrato.utility.QuickUtil;

import java.util.ArrayList;
import java.util.List;

import rss.hajizadeh.shiastudies.R;

public class dbProvider {
    /**
     * Saves a probe Content row to test whether the schema exists; a save error whose message
     * contains "no such table: content" tears down and reinitialises the Sugar context and
     * recreates the schema before the save is retried. Any other save error is retried without
     * rebuilding, and a second failure goes to the outer catch, so no categories are seeded.
     */
    public static void dbInit(Context cox) {
        try {
            Content co = new Content(1, "درباره مجمع", 1, "", "");
            try {
                SugarRecord.save(co);
            } catch (Exception e) {
                // Tables are missing: recreate the schema and retry
                if (e.getMessage().indexOf("no such table: content") > -1) {
                    SugarContext.terminate();
                    SugarContext.init(cox);
                    SugarDb db = SugarContext.getSugarContext().getSugarDb();
                    db.schemaGenerator.createDatabase(db.getWritableDatabase());
                }
                SugarRecord.save(co);
            }
            SugarContext.context = cox;
            // Removes the probe row along with every stored Content row, so each call of dbInit
            // clears all cached content.
            SugarRecord.deleteAll(Content.class);
            Category c;
            c = new Category(11, "مطالب ویژه", 0, "http://portal.example/portal/android/?c=11", "special", "", 30, 15);
            SugarRecord.save(c);
            // Any categories already stored are deleted between the two saves of this record, so
            // the table is rebuilt only from the records saved below.
            SugarRecord.deleteAll(Category.class);
            SugarRecord.save(c);
            c = new Category(8, "حدیث روز", 1, "http://portal.example/portal/android/?c=8", "lastTitleincat", "m_hedis", 1, 15);
            SugarRecord.save(c);
            c = new Category(3, "پاسخ به شبهات", 2, "http://portal.example/portal/android/?c=3", "", "m_soal", 10, 15);
            SugarRecord.save(c);
            c = new Category(2, "اخبار جهان تشیع", 4, "http://portal.example/portal/android/?c=2", "", "m_news", 10, 15);
            SugarRecord.save(c);
            c = new Category(9, "مقالات تخصصی شیعه شناسی", 6, "http://portal.example/portal/android/?c=9", "small", "m_article", 10, 15);
            SugarRecord.save(c);
            c = new Category(7, "\u062a\u0642\u0648\u064a\u0645 \u0634\u064a\u0639\u0647", 8, "http://portal.example/portal/android/?c=7", "lastTitleincat,noold,taghvim", "m_taghviml", 1, 30);
            SugarRecord.save(c);
            // Ids 4, 5 and 10, seeded with the "porbazdid" flag text, are the same ids
            // CatPorbazdid hard-codes, so changing one list without the other changes how those
            // categories are ordered.
            c = new Category(4, "\u067e\u0631 \u0628\u0627\u0632\u062f\u064a\u062f \u062a\u0631\u064a\u0646 \u0633\u0648\u0627\u0644\u0627\u062a", 3, "http://portal.example/portal/android/?c=4", "small,porbazdid", "", 10, 0);
            SugarRecord.save(c);
            c = new Category(10, "پربازدیدترین مقالات تخصصی", 7, "http://portal.example/portal/android/?c=10", "small,porbazdid", "", 10, 0);
            SugarRecord.save(c);
            c = new Category(5, "\u067e\u0631 \u0628\u0627\u0632\u062f\u064a\u062f \u062a\u0631\u064a\u0646 \u0627\u062e\u0628\u0627\u0631 \u062c\u0647\u0627\u0646 \u062a\u0634\u064a\u0639", 5, "http://portal.example/portal/android/?c=5", "small,porbazdid", "", 10, 0);
            SugarRecord.save(c);
            c = new Category(1, "اخبار مجمع جهانی شیعه شناسی", 10, "http://portal.example/portal/android/?c=1", "break", "", 10, 15);
            SugarRecord.save(c);
            c = new Category(12, "اخبار و  راهنمای نرم افزار", 100, "http://portal.example/portal/android/?c=12", "hideincat,break", "", 10, 15);
            SugarRecord.save(c);

        } catch (Exception e) {
            FuncUtil.log("dbInit", e);
        }
    }

    public static List<Category> GetCategory(Context con) {
        List<Category> list;
        try {
            // The query text comes from a string resource, and its "#time" placeholder is replaced
            // with today's Shamsi date before it runs.
            String q = QuickUtil.GetResStr(con, R.string.getcategory).replace("#time", PersianDate.todayShamsi());
            list = null;
            try {
                SugarContext.context = con;
                list = SugarRecord.findWithQuery(Category.class, q);
                // An error here or in the query above is swallowed; if the query already returned
                // rows, they are kept and dbInit is skipped.
                SugarRecord.count(Content.class, "", null);
            } catch (Exception ex) {

            }
            // When nothing was fetched, the tables are seeded and the same query runs once more;
            // if that retry throws, the outer catch returns an empty list.
            if (list == null || list.size() < 1) {
                dbInit(con);
                list = SugarRecord.findWithQuery(Category.class, q);
            }

        } catch (Exception e) {
            FuncUtil.log("dbProvider.GetCategory", e);
            list = new ArrayList();
        }
        return list;
    }

    /**
     * Returns the highest co_id in the category, or 0 when the scalar result is blank or the query
     * or the number parse fails.
     */
    public static int getCatMaxId(int catid) {
        int i = 0;
        try {

            String id = SugarRecord.Scaler("select  co_id  FROM content WHERE Cat_ID=" + catid + " order by co_id desc limit 1");
            if (!id.trim().isEmpty()) i = Integer.valueOf(id);
        } catch (Exception e) {
            FuncUtil.log("dbProvider.CatMaxId", e);
        }
        return i;
    }

    /**
     * Same as getCatMaxId, but ascending order yields the lowest co_id.
     */
    public static int getCatMinId(int catid) {
        int i = 0;
        try {
            String id = SugarRecord.Scaler("select   co_id  FROM content WHERE Cat_ID=" + catid + " order by co_id  limit 1");
            if (!id.trim().isEmpty()) i = Integer.valueOf(id);

        } catch (Exception e) {
            FuncUtil.log("dbProvider.CatMinId", e);
        }
        return i;
    }

    /**
     * Returns the category title, or "" when the lookup throws.
     */
    public static String getCatName(int catid) {
        String s = "";
        try {
            s = SugarRecord.Scaler("select   title  FROM Category WHERE c_Id=" + catid);
        } catch (Exception e) {
            FuncUtil.log("dbProvider.getCatName", e);
        }
        return s;
    }

    /**
     * True only for ids 4, 5 and 10; every other id falls through the switch and returns false.
     */
    public static Boolean CatPorbazdid(int catid) {
        Boolean b = false;
        switch (catid) {
            case 4:
            case 5:
            case 10:
                b = true;
        }
        return b;
    }

    public static String GetOrderBy(int catid) {
        // Example: GetOrderBy(4) returns "", leaving rows in SQLite's default order, while
        // GetOrderBy(2) sorts newest CO_ID first.
        return CatPorbazdid(catid) ? "" : " order by CO_ID desc ";
    }

    public static List<Content> GetContentNotCompleted(Context con, int LastId, int Count) {
        List<Content> list;
        try {

            // Searches across all categories for rows with an empty maintext and a CO_ID below
            // LastId, newest first, returning at most Count rows.
            list = SugarRecord.findWithQuery(Content.class,
                    "Select * from Content  where maintext='' and  CO_ID<?   order by CO_ID desc  limit ?", String.valueOf(LastId), String.valueOf(Count));
        } catch (Exception e) {
            FuncUtil.log("GetContentNotCompleted", e);
            list = new ArrayList();
        }
        return list;
    }

    /**
     * The where fragment is pasted after "CAT_ID=?", so it must be empty or start with " and ".
     * LastId is an exclusive upper bound on CO_ID, so passing the smallest CO_ID of the previous
     * page fetches older rows.
     */
    public static List<Content> GetContent(Context con, int catId, int LastId, int Count, String where) {
        List<Content> list;
        try {
            SugarContext.context = con;
            list = SugarRecord.findWithQuery(Content.class,
                    "Select * from Content  where CO_ID<? and CAT_ID=? " + where + GetOrderBy(catId) + " limit ?",
                    String.valueOf(LastId), String.valueOf(catId), String.valueOf(Count));
        } catch (Exception e) {
            FuncUtil.log("GetContent", e);
            list = new ArrayList();

        }
        return list;
    }

    /**
     * First-page form of the paged query, with no CO_ID bound.
     */
    public static List<Content> GetContent(Context con, int catId, int Count, String where) {
        List<Content> list;
        try {
            SugarContext.context = con;
            list = SugarRecord.findWithQuery(Content.class,
                    "Select * from Content  where CAT_ID=? " + where + GetOrderBy(catId) + "  limit ?",
                    String.valueOf(catId), String.valueOf(Count));
        } catch (Exception e) {
            FuncUtil.log("GetContent", e);
            list = new ArrayList();

        }
        return list;
    }

    public static List<Content> GetContent(Context con, int catId, int Count, ChoseShowContent chose) {
        String w = "";
        // Each filter choice maps to a where fragment, and any other value leaves it empty, so no
        // extra filter is applied.
        if (chose == ChoseShowContent.star) w = " and star=1 ";
        else if (chose == ChoseShowContent.noRead) w = " and visit!=" + VisitContent.Read;
        else if (chose == ChoseShowContent.Read) w = " and visit=" + VisitContent.Read;
        else if (chose == ChoseShowContent.newItem) return GetContentTody(con, catId, Count);
        return GetContent(con, catId, Count, w);
    }

    public static List<Content> GetContent(Context con, int catId, int LastId, int Count, ChoseShowContent chose) {
        String w = "";
        if (chose == ChoseShowContent.star) w = " and star=1 ";
        else if (chose == ChoseShowContent.noRead) w = " and visit!=" + VisitContent.Read;
        else if (chose == ChoseShowContent.Read) w = " and visit=" + VisitContent.Read;
        else if (chose == ChoseShowContent.newItem) w = " and visit=" + VisitContent.New;
        return GetContent(con, catId, LastId, Count, w);
    }

    public static List<Content> GetContentTody(Context con, int catId, int Count) {
        List<Content> list;
        try {
            SugarContext.context = con;
            // date_Time is matched by prefix with LIKE against today's Shamsi date, which is
            // placed into the SQL text rather than bound. Rows with VISIT equal to 1 are excluded.
            list = SugarRecord.findWithQuery(Content.class,
                    "select * from [content] where (VISIT!=1) and CAT_ID=? and date_Time LIKE '" + PersianDate.todayShamsi() + "%' " + GetOrderBy(catId) + "  limit ?",
                    String.valueOf(catId), String.valueOf(Count));
        } catch (Exception e) {
            FuncUtil.log("GetContentTody", e);
            list = new ArrayList();
        }
        return list;
    }

    public static List<Content> GetContentAllTody(Context con, int catId, int Count) {
        List<Content> list;
        try {
            SugarContext.context = con;
            // Same date prefix match as GetContentTody, but it keeps rows in every visit state.
            list = SugarRecord.findWithQuery(Content.class,
                    "select * from [content] where  CAT_ID=? and date_Time LIKE '" + PersianDate.todayShamsi() + "%'" + GetOrderBy(catId) + " limit ?",
                    String.valueOf(catId), String.valueOf(Count));
        } catch (Exception e) {
            FuncUtil.log("GetContentAllTody", e);
            list = new ArrayList();
        }
        return list;
    }

    public static List<LogData> GetLogData(Context con, String where) {
        List<LogData> list;
        try {
            SugarContext.context = con;
            // The where text comes right after the table name, so it must be empty or start with
            // "where". Rows come back oldest reg_time first.
            list = SugarRecord.findWithQuery(LogData.class, "Select * from LogData   " + where + " order by reg_time");
        } catch (Exception e) {
            FuncUtil.log("GetLogData", e);
            list = new ArrayList();
        }
        return list;
    }

    /**
     * Has no try/catch, so ORM errors reach the caller, unlike in the other helpers.
     */
    public static void DeleteLogData(Context con, String where) {
        SugarContext.context = con;
        SugarRecord.executeQuery("delete from LogData   " + where);
    }

    public static String GetContentNewCount(Context con, int catId) {
        String s = "";
        try {
            SugarContext.context = con;
            // Counts rows whose VISIT is 2 or 3 and returns the count as text; the result is "0"
            // when the query throws.
            String q = "Select count(*) from Content  where (VISIT=2 or VISIT=3) and  CAT_ID=" + catId;
            s = SugarRecord.Scaler(q);
        } catch (Exception e) {
            FuncUtil.log("", e);
            s = "0";
        }
        return s;
    }

    public static void DeleteContent(String where) {
        try {
            // The where text follows the table name directly, so an empty string deletes every
            // Content row.
            SugarRecord.executeQuery("delete from Content   " + where);
        } catch (Exception e) {
            FuncUtil.log("DeleteContent", e);
        }
    }

    public static void DeleteOldContent(int CAT_ID) {
        try {
            // Keeps only the 10 highest-id rows of the category; for example, with ids 1 to 15,
            // ids 1 to 5 are deleted.
            SugarRecord.executeQuery("delete from Content where  CAT_ID=" + CAT_ID + " and id not in(select  id from Content where  CAT_ID=" + CAT_ID + " order by id desc limit 10)");
        } catch (Exception e) {
            FuncUtil.log("DeleteOldContent", e);
        }
    }

    public static String GetContentNormalCount(Context con, int catId) {
        String s = "";
        try {
            SugarContext.context = con;
            String q = "Select count(*) from Content  where (VISIT=0) and  CAT_ID=" + catId;
            s = SugarRecord.Scaler(q);
        } catch (Exception e) {
            FuncUtil.log("GetContentNormalCount", e);
            s = "0";
        }
        return s;
    }

    /**
     * Each of the count helpers parses the scalar result and returns 0 when the query or the parse
     * throws.
     */
    public static int GetContentCount(int catId) {
        int i = 0;
        try {
            String q = "Select count(*) from Content  where   CAT_ID=" + catId;
            i = Integer.parseInt(SugarRecord.Scaler(q));
        } catch (Exception e) {
            FuncUtil.log("GetContentCount", e);
        }
        return i;
    }

    public static int GetContentCountRead(int catId) {
        int i = 0;
        try {
            String q = "Select count(*) from Content   where   visit=1 and CAT_ID=" + catId;
            i = Integer.parseInt(SugarRecord.Scaler(q));
        } catch (Exception e) {
            FuncUtil.log("GetContentCountRead", e);
        }
        return i;
    }

    public static int GetContentCountNoRead(int catId) {
        int i = 0;
        try {
            String q = "Select count(*) from Content   where  visit!=1 and CAT_ID=" + catId;
            i = Integer.parseInt(SugarRecord.Scaler(q));
        } catch (Exception e) {
            FuncUtil.log("GetContentCountNoRead", e);
        }
        return i;
    }

    public static int GetContentCountStar(int catId) {
        int i = 0;
        try {
            String q = "Select count(*) from Content  where star=1 and  CAT_ID=" + catId;
            i = Integer.parseInt(SugarRecord.Scaler(q));
        } catch (Exception e) {
            FuncUtil.log("GetContentCountStar", e);
        }
        return i;
    }

    public static void SetStar(Content con) {
        try {
            // The flag is flipped on the object before the update runs, and the new value is
            // written as 1 or 0; if the write throws, the object keeps the flipped value.
            con.star = !con.star;
            String s = " update   content set star=" + (!con.star ? 0 : 1) + " where " + dbProvider.Where(con);
            SugarRecord.executeQuery(s);
        } catch (Exception e) {
            FuncUtil.log("SetStar", e);
        }
    }

    public static void SetVisitState(Content con, int state) {
        try {
            // The rows to update are chosen by Where(con), so a content object with no coId
            // updates every row in its category.
            String s = " update content set Visit=" + state + " where " + dbProvider.Where(con);
            SugarRecord.executeQuery(s);
        } catch (Exception e) {
            FuncUtil.log("SetVisit", e);
        }
    }

    public static void SetVisitState(int catid, int state) {
        try {
            String s = " update  content set Visit=" + state + " where CAT_ID=" + catid;
            SugarRecord.executeQuery(s);
        } catch (Exception e) {
            FuncUtil.log("SetVisit", e);
        }
    }

    public static void SetVisitState(int catid, int state, String where) {
        try {
            // The where text is placed directly before "CAT_ID=", so it must be empty or end with
            // a connective such as "visit=1 and ".
            String s = " update  content set Visit=" + state + " where " + where + " CAT_ID=" + catid;
            SugarRecord.executeQuery(s);
        } catch (Exception e) {
            FuncUtil.log("SetVisit", e);
        }
    }

    public static void SetVisitNormal(int catid) {
        try {
            // Resets every row in the category that is not in visit state 1 to Normal.
            String s = "update content set VISIT=" + VisitContent.Normal + " where (VISIT!=1) and  CAT_ID=" + catid;
            // AsyncexecuteQuery is an inner class, so an outer instance is needed to create it;
            // the update runs in the background, so this method returns before it finishes.
            dbProvider db = new dbProvider();
            db.new AsyncexecuteQuery().execute(s);
        } catch (Exception e) {
            FuncUtil.log("SetVisit", e);
        }
    }

    public static void SetBigText(Content con) {
        try {

            // Single quotes are doubled for the SQL literal; for example, it's is written as
            // 'it''s'.
            String s = " update   content set maintext='" + con.maintext.replaceAll("'", "''") + "' where " + dbProvider.Where(con);
            SugarRecord.executeQuery(s);

        } catch (Exception e) {
            FuncUtil.log("SetBigText", e);
        }
    }

    public static void SetBigText(int id, String data) {
        try {

            // Matches the row by id, not by CO_ID and CAT_ID as the other overload does.
            String s = " update   content set maintext='" + data.replaceAll("'", "''") + "' where id=" + id;
            SugarRecord.executeQuery(s);

        } catch (Exception e) {
            FuncUtil.log("SetBigText 2", e);
        }
    }

    public static Boolean CheckContentLoad(Content con) {
        // A content row counts as loaded once its maintext is not empty.
        return !con.maintext.equalsIgnoreCase("");
    }

    public static String Where(Content con) {
        String r = " ";
        // r starts as one space, so a length above 2 means a CO_ID clause was added. Example: coId
        // 42 and catId 3 give " CO_ID=42 and CAT_ID=3", while coId 0 gives "  CAT_ID=3", which
        // matches every row in the category.
        if (con.coId > 0) {
            r += "CO_ID=" + con.coId;
        }
        return r + (r.length() > 2 ? " and CAT_ID=" + con.catId : " CAT_ID=" + con.catId);
    }

    /**
     * Runs the first string passed to execute on a background thread; errors are only printed,
     * "ok" is always returned, and onPostExecute does nothing.
     */
    public class AsyncexecuteQuery extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... Tack) {
            try {
                SugarRecord.executeQuery(Tack[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

}
