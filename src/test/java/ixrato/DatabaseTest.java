/*
 * Robolectric tests of the app's stored data. start() opens the starter splash, follows it into
 * MenuList and waits until the feed imports and the list's refresh cycle end. Tests then read and
 * edit the content table directly through db() and compare it with what the screens show. rows,
 * counts and expected turn content rows and CatSetting counters into slash-joined strings, so a
 * whole category is checked in one assertEquals. The last two tests exercise sending the database,
 * logging, seeding, saving and the category query without going through a screen.
 */
package ixrato;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ixrato.ORM.SugarContext;
import ixrato.ORM.SugarRecord;
import ixrato.ORM.util.ManifestHelper;
import ixrato.rss.shiastudies.CatSetting;
import ixrato.rss.shiastudies.MainActivity;
import ixrato.rss.shiastudies.MenuList;
import ixrato.rss.shiastudies.dbProvider;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Category;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.entities.LogData;
import ixrato.rss.shiastudies.starter;
import ixrato.utility.FuncUtil;
import ixrato.utility.PersianDate;
import ixrato.utility.SettingUtil;
import ixrato.utility.rss.AsyncImport;
import ixrato.utility.rss.FeedImport;
import rss.hajizadeh.shiastudies.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTest {

    /** starter, its splash, then the MenuList it opens, once its imports are done. */
    private MenuList start() throws Exception {
        // Drops tasks left by an earlier start in the same test, so the import wait below judges
        // only the imports this start launches.
        synchronized (AsyncImport.AsyncTaskList) {
            AsyncImport.AsyncTaskList.clear();
        }
        starter s = Robolectric.buildActivity(starter.class).setup().get();
        // The splash starts MenuList on its own schedule, so waitFor advances the main looper's
        // clock until an intent is queued; peek leaves the intent in place for next() to take and
        // launch.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        MenuList m = next(s, MenuList.class);
        waitForImports();
        // the rows are reloaded when the refresh cycle ends
        waitFor(() -> !((SwipeRefreshLayout) m.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return m;
    }

    private static SQLiteDatabase db() {
        return SugarContext.getSugarContext().getSugarDb().getDB();
    }

    /** "CO_ID/VISIT/STAR" of the category's rows, or "CAT/CO_ID/VISIT/STAR" of the others'. */
    private static List<String> rows(int cat, boolean others) {
        List<String> l = new ArrayList<>();
        // The slash-joined string is built in SQL with the || operator: a category-3 row with
        // CO_ID 3040, VISIT 1 and STAR 0 reads "3040/1/0", or "3/3040/1/0" when others adds CAT_ID
        // in front. Ordering by CAT_ID then CO_ID makes two snapshots comparable as plain lists.
        Cursor c = db().rawQuery("select " + (others ? "CAT_ID||'/'||" : "") + "CO_ID||'/'||VISIT||'/'||STAR from content where CAT_ID"
                + (others ? "!=" : "=") + "? order by CAT_ID, CO_ID", new String[]{"" + cat});
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        return l;
    }

    private static View row(MenuList m, int position) {
        ListView list = (ListView) m.findViewById(R.id.list_category);
        // A null convertView makes the adapter build a fresh row from current data, without laying
        // out the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    private static int count(String where, Object cat) {
        // where must hold exactly one placeholder, which is bound to cat turned into a string.
        return (int) SugarRecord.count(Content.class, where, new String[]{"" + cat});
    }

    @Test
    public void secondStartKeepsTheStoredRowsAndListsThemInCatOrder() throws Exception {
        // The first start fills content from the portal; five unread rows of category 3 are then
        // marked read straight in SQL, and the second start must keep them.
        start();
        int unread = count("CAT_ID=? and VISIT!=1", 3);
        assertTrue(unread > 5);
        db().execSQL("update content set VISIT=1 where CAT_ID=3 and CO_ID in (select CO_ID from content where CAT_ID=3 and VISIT!=1 limit 5)");

        MenuList m = start();
        ListView list = (ListView) m.findViewById(R.id.list_category);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Category) list.getAdapter().getItem(i)).cId);
        // This is the categories' display order, which is not their id order.
        assertEquals(Arrays.asList(11, 8, 3, 4, 2, 5, 9, 10, 7, 1, 12), ids);
        // With the cached list cleared, GetIndex has to load it again before it can look up id 12,
        // which sits last at index 10.
        Field loaded = CatUtil.class.getDeclaredField("Categorys");   // the index lookup loads the list too
        loaded.setAccessible(true);
        loaded.set(null, null);
        assertEquals(10, CatUtil.GetIndex(m, 12));
        // the reads made before the second start are still there (a reseed empties content)
        assertEquals("" + (unread - 5), ((TextView) row(m, 2).findViewById(R.id.counter)).getText().toString());
        // Only rows 0 to 9 are checked here, because row 10 is the hidden category and has no
        // counter.
        for (int i = 0; i < 10; i++)
            assertEquals("" + count("CAT_ID=? and VISIT!=1", ids.get(i)),
                    ((TextView) row(m, i).findViewById(R.id.counter)).getText().toString());
        // category 12 is "hideincat": an empty row
        assertNull(row(m, 10).findViewById(R.id.title));
        // The second start did not seed again, so there are still 11 category rows.
        assertEquals(11, SugarRecord.count(Category.class, null, null));
    }

    private static String counts(CatSetting s) {
        String r = "";
        for (int id : new int[]{R.id.countall, R.id.countread, R.id.countnoread, R.id.countstar})
            r += ((TextView) s.findViewById(id)).getText().toString().replaceAll("\\D", "") + "/";
        return r;
    }

    private static String expected(List<String> rows) {
        // A row counts as read only when VISIT is exactly 1, and as starred when it ends in "/1".
        // For ten rows with three read and three starred this gives "10/3/7/3/", which is the form
        // counts returns.
        long read = rows.stream().filter(r -> r.matches("\\d+/1/\\d")).count();
        long star = rows.stream().filter(r -> r.endsWith("/1")).count();
        return rows.size() + "/" + read + "/" + (rows.size() - read) + "/" + star + "/";
    }

    /** Taps the button, agrees, and checks the category's rows became `want` and nothing else changed. */
    private static void act(CatSetting s, int button, List<String> want) {
        // Snapshot of every other category, used to prove that the bulk action touched category 3
        // alone.
        List<String> others = rows(3, true);
        s.findViewById(button).performClick();
        // Each bulk button first asks for confirmation; the positive button confirms, and idle
        // runs whatever work that posts before the rows are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(want, rows(3, false));
        assertEquals(others, rows(3, true));
        assertEquals(expected(want), counts(s));
    }

    @Test
    public void catSettingCountsBulkActionsAndNoAutoUpdateBox() throws Exception {
        MenuList m = start();
        // The 30xx rows belong to category 3 and the 20xx rows to category 2. Category 3 ends up
        // with three read rows and three starred rows (3040 is both), while the category 2 edits
        // must not show in its counters.
        db().execSQL("update content set VISIT=1 where CO_ID in (3040, 3039, 3038, 2040)");
        db().execSQL("update content set STAR=1 where CO_ID in (3040, 3037, 3036, 2039)");
        row(m, 2).findViewById(R.id.settingcat).performClick();
        CatSetting s = next(m, CatSetting.class);
        List<String> before = rows(3, false);
        assertEquals(10, before.size());
        assertEquals("10/3/7/3/", counts(s));

        // Each step builds its expectation from the rows as they stand now. delstar sets every
        // STAR to 0, delread then keeps only rows whose VISIT is not 1, and readall sets VISIT to
        // 1. That leaves seven rows, all read and none starred, before delall empties the
        // category.
        act(s, R.id.btdelstar, before.stream().map(r -> r.replaceAll("/1$", "/0")).collect(Collectors.toList()));
        act(s, R.id.btdelread, rows(3, false).stream().filter(r -> !r.matches("\\d+/1/\\d")).collect(Collectors.toList()));
        act(s, R.id.btreadall, rows(3, false).stream().map(r -> r.replaceAll("/\\d+/0$", "/1/0")).collect(Collectors.toList()));
        assertEquals("7/7/0/0/", counts(s));
        act(s, R.id.btdelall, new ArrayList<>());

        CheckBox box = (CheckBox) s.findViewById(R.id.noautoupdate);
        assertFalse(box.isChecked());
        box.performClick();
        // The box is stored under "noautoupdate" followed by the category id. Reopening the
        // settings from row 2 (category 3) shows it checked again.
        assertTrue(SettingUtil.GetShPre(s).getBoolean("noautoupdate3", false));
        row(m, 2).findViewById(R.id.settingcat).performClick();
        assertTrue(((CheckBox) next(m, CatSetting.class).findViewById(R.id.noautoupdate)).isChecked());

        // the news list of category 2 (row 4): "category settings" opens category 2, box unchecked
        ListView list = (ListView) m.findViewById(R.id.list_category);
        // The settings opened from category 2's news list show the box unchecked, which proves the
        // flag is kept per category; their counters are derived from category 2's rows.
        list.performItemClick(row(m, 4), 4, 4);
        MainActivity main = next(m, MainActivity.class);
        Toolbar bar = (Toolbar) main.findViewById(R.id.action_bar);
        main.onOptionsItemSelected(bar.getMenu().findItem(R.id.action_cat_setting));
        CatSetting s2 = next(main, CatSetting.class);
        assertFalse(((CheckBox) s2.findViewById(R.id.noautoupdate)).isChecked());
        assertEquals(expected(rows(2, false)), counts(s2));
    }

    @Test
    public void sendDatabaseSharesTheFileAndLoggedErrorsBecomeLogRows() throws Exception {
        MenuList m = start();
        Toolbar bar = (Toolbar) m.findViewById(R.id.action_bar);
        // The option starts a chooser that wraps an ACTION_SEND intent. Opening the EXTRA_STREAM
        // path read-only and finding 11 categories shows that the shared file is the app's live
        // database.
        m.onOptionsItemSelected(bar.getMenu().findItem(R.id.action_send_db));
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ManifestHelper.DatabaseNamePath, uri.getPath());
        SQLiteDatabase shared = SQLiteDatabase.openDatabase(uri.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = shared.rawQuery("select count(*) from category", null);
        c.moveToFirst();
        assertEquals(11, c.getInt(0));
        c.close();
        shared.close();

        // The log table is emptied first. Of the four calls, only t1 and t2 leave rows: the
        // exception mentioning an unresolved host and the exception without a message store
        // nothing.
        dbProvider.DeleteLogData(m, "");
        FuncUtil.log("t1", new Exception("broken"));
        FuncUtil.log("t2", "plain");
        FuncUtil.log("t3", new Exception("Unable to resolve host x"));
        FuncUtil.log("t4", new Exception());
        List<LogData> logs = dbProvider.GetLogData(m, "");
        assertEquals("[t1:broken, t2:plain]", logs.stream().map(l -> l.tag + ":" + l.message).collect(Collectors.toList()).toString());
        assertNotEquals("", logs.get(0).regTime);
    }

    @Test
    public void ormRulesUnderSeedingImportAndTheCategoryQuery() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // a missing content table is rebuilt by dbInit, which then seeds the categories
        db().execSQL("drop table content");
        dbProvider.dbInit(app);
        assertEquals(11, SugarRecord.count(Category.class, "", null));
        assertEquals(0, SugarRecord.count(Content.class, "", null));
        // Scaler on an empty result
        assertEquals(0, dbProvider.getCatMaxId(3));
        assertEquals("", SugarRecord.Scaler("select TITLE from category where C_ID=99"));

        // saved with id 0, each row gets its own id
        Content a = new Content(101, "A", 3, "u1", PersianDate.todayShamsi() + " 10:00");
        a.visit = 1;
        List<Content> l = Arrays.asList(a, new Content(102, "B", 3, "u2", "1390/01/01 10:00"));
        // save returns how many rows it newly stored, so saving the same list a second time adds
        // none.
        assertEquals(2, FeedImport.save(app, l));
        assertEquals(0, FeedImport.save(app, l));
        List<Content> saved = SugarRecord.findWithQuery(Content.class, "select * from content order by CO_ID");
        assertEquals(2, saved.size());
        // Both rows were built with id 0 and each was given its own increasing id on insert.
        assertTrue(saved.get(0).id > 0 && saved.get(1).id > saved.get(0).id);
        assertEquals("B", saved.get(1).title);
        assertEquals(102, dbProvider.getCatMaxId(3));

        // computed columns fill countItem, lastTitle and newItem
        Category c3 = null, c8 = null;
        // GetCategory fills computed fields that are not plain columns of the category table.
        for (Category c : dbProvider.GetCategory(app)) {
            if (c.cId == 3) c3 = c;
            if (c.cId == 8) c8 = c;
        }
        // For category 3, countItem 1 matches the one unread row, lastTitle is B, the row with the
        // higher CO_ID, and newItem 1 matches the one row dated today. Category 8 has no content,
        // so it gives 0, an empty title and 0.
        assertEquals("1 B 1 m_soal", c3.countItem + " " + c3.lastTitle + " " + c3.newItem + " " + c3.icon);
        assertEquals("0  0 lastTitleincat", c8.countItem + " " + c8.lastTitle + " " + c8.newItem + " " + c8.tag);
    }
}
