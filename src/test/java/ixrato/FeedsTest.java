/*
 * Robolectric tests of feed fetching and the screens that show it, run against the portal from
 * AppTest, which records every request URL. resetStatics clears MenuList, MainActivity and CatUtil
 * statics that would otherwise carry over between tests. menu() marks category 3 as
 * no-auto-update, opens MenuList and lets settle wait for imports and the refresh to end. Tests
 * then check the requested query strings through asked and the rows on screen through row and
 * shown. The last two tests call FeedParser and dbProvider directly.
 */
package ixrato;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ixrato.ORM.SugarRecord;
import ixrato.rss.shiastudies.AboutActivity;
import ixrato.rss.shiastudies.MainActivity;
import ixrato.rss.shiastudies.MenuList;
import ixrato.rss.shiastudies.Settings;
import ixrato.rss.shiastudies.dbProvider;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.ChoseShowContent;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.PersianDate;
import ixrato.utility.SettingUtil;
import ixrato.utility.rss.AsyncImport;
import ixrato.utility.rss.FeedParser;
import ixrato.utility.rss.ImportTack;
import rss.hajizadeh.shiastudies.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends AppTest {

    @Before
    public void resetStatics() throws Exception {
        // baktime is a private static of MenuList, so it is reached by reflection and zeroed;
        // without this its value would carry over from an earlier test.
        Field f = MenuList.class.getDeclaredField("baktime");
        f.setAccessible(true);
        f.set(null, 0L);
        MainActivity.catPo = 0;
        MainActivity.Contents = null;
        MainActivity.ReLoadOnResume = false;
        CatUtil.IAcListCategoryList.clear();
    }

    /** MenuList with category 3 (row 2) marked "no auto update", after its first refresh. */
    MenuList menu() throws Exception {
        // commit writes the flag synchronously, so it is already stored when MenuList reads it
        // during setup.
        SettingUtil.GetShPre(RuntimeEnvironment.getApplication()).edit().putBoolean("noautoupdate3", true).commit();
        MenuList m = Robolectric.buildActivity(MenuList.class).setup().get();
        settle(m);
        return m;
    }

    /** Waits for the imports and the end of the category list's refresh cycle. */
    void settle(MenuList m) throws Exception {
        SwipeRefreshLayout s = (SwipeRefreshLayout) m.findViewById(R.id.swipeRefreshLayout);
        // Both conditions are needed: imports can be done while the spinner still turns, and the
        // spinner can stop before the imports have started.
        waitFor(() -> importsDone() && !s.isRefreshing());
    }

    /** Imports fill AsyncTaskList on their threads: a torn read counts as not done. */
    static boolean importsDone() {
        try {
            SparseArray<AsyncImport> l = AsyncImport.AsyncTaskList;
            for (int i = 0; i < l.size(); i++) if (l.valueAt(i).State != 5) return false;
            // Unlike AppTest.waitForImports, an empty list counts as not done here, so settle
            // waits until the refresh has queued at least one import. A screen that starts none
            // would hit waitFor's 20 s limit.
            return l.size() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static View row(MenuList m, int pos) {
        ListView l = (ListView) m.findViewById(R.id.list_category);
        return l.getAdapter().getView(pos, null, l);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String started(MainActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    boolean asked(String query) {
        // Substring match against every request URL the portal has recorded so far.
        return portal.requests().stream().anyMatch(r -> r.contains(query));
    }

    /** The news list that a tap on MenuList's row pos opens. */
    static MainActivity open(MenuList m, int pos) {
        ((ListView) m.findViewById(R.id.list_category)).performItemClick(row(m, pos), pos, pos);
        return next(m, MainActivity.class);
    }

    /** The news list's rows, as its adapter gives them. */
    static List<Content> shown(MainActivity a) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.list)).getAdapter();
        List<Content> l = new ArrayList<Content>();
        for (int i = 0; i < ad.getCount(); i++) l.add((Content) ad.getItem(i));
        return l;
    }

    static void menuItem(android.app.Activity a, int id) {
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(id));
    }

    @Test
    public void menuListRefreshesAllButNoAutoUpdateAndOneRow() throws Exception {
        MenuList m = menu();
        // The first refresh asks category 11 with id=0 and co=30 and never asks category 3, whose
        // no-auto-update flag was set. The counters follow: 30 rows for category 11 and 0 for
        // category 3.
        assertTrue(asked("?c=11&id=0&co=30&"));
        assertFalse(asked("?c=3&"));
        assertEquals("30", text(row(m, 0), R.id.counter));
        assertEquals(portal.items(8).get(0).title, text(row(m, 1), R.id.cat));
        assertEquals("0", text(row(m, 2), R.id.counter));

        // The row's own refresh button imports category 3 even though its flag is set, asking with
        // co=10, and its counter becomes 10.
        row(m, 2).findViewById(R.id.refrashcat).performClick();
        settle(m);
        assertTrue(asked("?c=3&id=0&co=10&"));
        assertEquals("10", text(row(m, 2), R.id.counter));

        // After two items are added, the toolbar refresh raises category 11's counter to 31 and
        // shows category 8's newest title. Category 3 has still been requested only once, by the
        // row button.
        portal.addItem(11, "تازه ویژه");
        portal.addItem(8, "حدیث تازه");
        menuItem(m, R.id.action_refresh);
        settle(m);
        assertEquals("31", text(row(m, 0), R.id.counter));
        assertEquals("حدیث تازه", text(row(m, 1), R.id.cat));
        assertEquals(1, portal.requests().stream().filter(r -> r.contains("?c=3&")).count());
    }

    @Test
    public void menuListRowOpensItsNewsListAndBackTwiceExits() throws Exception {
        MenuList m = menu();
        // Row 4 is category 2; its news list shows the ten rows newest first.
        MainActivity a = open(m, 4);
        assertEquals("اخبار جهان تشیع", a.getSupportActionBar().getTitle().toString());
        List<Content> l = shown(a);
        assertEquals(10, l.size());
        assertEquals(portal.items(2).get(0).id, l.get(0).coId);
        // The first back press does not finish MenuList; a second press right after it does.
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void newsListShowsThirtyNewestAndLoadsNewerAndOlder() throws Exception {
        MainActivity a = open(menu(), 0);
        List<Content> l = shown(a);
        assertEquals(30, l.size());
        // Category 11's rows start at 11040 and go down, so the first 30 end at 11011.
        assertEquals(11040, l.get(0).coId);
        assertEquals(11011, l.get(29).coId);

        ((ListView) a.findViewById(R.id.list)).setSelection(29);
        waitFor(() -> shown(a).size() == 40);
        assertTrue(asked("?c=11&id=11011&co=15&ft=0&d=1"));
        assertEquals(11001, shown(a).get(39).coId);

        int id = portal.addItem(11, "تازه");
        SwipeRefreshLayout s = (SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so it is read by
        // reflection and called directly, just as a pull would call it. The new item comes first,
        // giving 41 rows.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        waitFor(() -> shown(a).size() == 41);
        assertEquals(id, shown(a).get(0).coId);
        waitFor(() -> !s.isRefreshing());
    }

    @Test
    public void filtersMarkAllReadAndStar() throws Exception {
        MainActivity a = open(menu(), 0);
        ListView list = (ListView) a.findViewById(R.id.list);
        // Tapping the star on the first row (11040) stores STAR for it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.action_star).performClick();
        assertEquals(1, dbProvider.GetContentCountStar(11));

        // In order, the filters show: star, only 11040; new, three rows; not read, all 30. After
        // mark-all-read, read and all show 30 while not read and new show none, so the new filter
        // also excludes read rows.
        menuItem(a, R.id.action_view);
        a.findViewById(R.id.show_star).performClick();
        assertEquals(1, shown(a).size());
        assertEquals(11040, shown(a).get(0).coId);
        a.findViewById(R.id.show_new).performClick();
        assertEquals("[11040, 11039, 11038]", coIds(shown(a)));
        a.findViewById(R.id.show_no_read).performClick();
        assertEquals(30, shown(a).size());
        a.findViewById(R.id.bt_mark_read_all).performClick();
        assertEquals(30, dbProvider.GetContentCountRead(11));
        assertEquals(1, shown(a).get(29).visit);
        a.findViewById(R.id.show_read).performClick();
        assertEquals(30, shown(a).size());
        a.findViewById(R.id.show_no_read).performClick();
        assertEquals(0, shown(a).size());
        a.findViewById(R.id.show_new).performClick();
        assertEquals(0, shown(a).size());
        a.findViewById(R.id.show_all).performClick();
        assertEquals(30, shown(a).size());

        // A second tap on the same star clears it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.action_star).performClick();
        assertEquals(0, dbProvider.GetContentCountStar(11));
    }

    @Test
    public void slideMenusSwitchCategoryAndOpenScreens() throws Exception {
        MainActivity a = open(menu(), 0);
        Toolbar bar = (Toolbar) a.findViewById(R.id.action_bar);
        assertEquals(R.drawable.ic_drawer, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
        DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // The drawer opens without animation. Tapping slider row 2 switches to category 3, and
        // computeScroll drives the closing animation inside the wait loop. Category 3 had no
        // import yet, so it is requested with id=0, co=60 and d=0.
        d.openDrawer(Gravity.START, false);
        ListView cats = (ListView) a.findViewById(R.id.list_slidermenu);
        cats.performItemClick(cats.getAdapter().getView(2, null, cats), 2, 2);
        waitFor(() -> { d.computeScroll(); return !d.isDrawerOpen(Gravity.START); });
        assertEquals("پاسخ به شبهات", a.getSupportActionBar().getTitle().toString());
        assertTrue(asked("?c=3&id=0&co=60&ft=0&d=0"));
        waitFor(() -> shown(a).size() == 40);

        // The last slider row opens AboutActivity.
        int about = cats.getAdapter().getCount() - 1;
        cats.performItemClick(cats.getAdapter().getView(about, null, cats), about, about);
        assertEquals(AboutActivity.class.getName(), started(a));

        ListView m2 = (ListView) a.findViewById(R.id.list_slidermenu2);
        // The second menu acts on position alone, so a null view is enough. Position 0 opens
        // About, position 1 opens an ACTION_VIEW intent on the contact page, and position 2 opens
        // Settings.
        m2.performItemClick(null, 0, 0);
        assertEquals(AboutActivity.class.getName(), started(a));
        m2.performItemClick(null, 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://feedback.example/portal/android/contact.php", i.getDataString());
        m2.performItemClick(null, 2, 2);
        assertEquals(Settings.class.getName(), started(a));
    }

    @Test
    public void refreshCycleReimportsTheUnfinishedCategory() throws Exception {
        MenuList m = menu();
        // A task for category 2 whose State is not 5 is put in the list. The app's own refresh
        // layout is then set refreshing, and the test waits until that task has been replaced.
        AsyncImport unfinished = new AsyncImport();
        unfinished.State = 2;
        unfinished.Tack = new ImportTack(m, 2, "", 0, null, null);
        AsyncImport.AsyncTaskList.put(2, unfinished);
        int before = portal.requests().size();
        ((ixrato.UControls.UCSwipeRefreshLayout) m.findViewById(R.id.swipeRefreshLayout)).Refreshing(true);
        waitFor(() -> AsyncImport.AsyncTaskList.get(2) != unfinished);
        settle(m);
        List<String> r = portal.requests().subList(before, portal.requests().size());
        // The cycle sends exactly one new request, and it is for category 2.
        assertTrue(r.toString(), r.size() == 1 && r.get(0).contains("?c=2&"));
    }

    @Test
    public void feedParserReadsTheFeedAndShamsiDates() throws Exception {
        // Fields map straight from the feed: coId, catId, title and summary. The item's date comes
        // out in Shamsi and starts with today's date.
        List<Content> l = FeedParser.parse(
                "http://portal.example/portal/android/?c=3&id=3035&co=3&ft=0&d=0", 3, true);
        assertEquals(3, l.size());
        assertEquals(3040, l.get(0).coId);
        assertEquals(3, l.get(0).catId);
        assertEquals("خبر 40 دسته 3", l.get(0).title);
        assertEquals("خلاصه خبر 40 از دسته 3", l.get(0).summary);
        assertTrue(l.get(0).dateTime, l.get(0).dateTime.startsWith(PersianDate.todayShamsi() + " "));

        // The item id is taken from the link's id parameter (77). The Gregorian pubDate 2021/03/21
        // 00:00:00 comes out as 1400/01/01 with no time.
        String rss = "<rss><channel><item><title>t</title><link>http://portal.example/portal/android/item.php?c=9&amp;id=77</link>"
                + "<pubDate>2021/03/21 00:00:00</pubDate></item></channel></rss>";
        Content c = FeedParser.parse(new java.io.ByteArrayInputStream(rss.getBytes("UTF-8")), 5, false).get(0);
        assertEquals(77, c.coId);
        assertEquals("1400/01/01", c.dateTime);
        // A null stream gives an empty list, not an exception.
        assertEquals(0, FeedParser.parse((java.io.InputStream) null, 3, true).size());

        assertEquals("1400/01/01", PersianDate.Shamsi("2021-03-21"));
        // A time part is kept: 2021/03/20 23:59 becomes 1399/12/30 23:59, and input that cannot be
        // parsed is returned unchanged.
        assertEquals("1399/12/30 23:59", PersianDate.Shamsi("2021/03/20 23:59"));
        assertEquals("bad", PersianDate.Shamsi("bad"));
        assertEquals(PersianDate.Shamsi(java.time.LocalDate.now().toString()), PersianDate.todayShamsi());
    }

    @Test
    public void filterWhereClauses() throws Exception {
        // Each entry is {coId, visit, star}. Rows 1 and 2 are dated today and the rest in 1399.
        // Row 9 sits in category 7 and must never appear.
        int[][] rows = {{1, 0, 0}, {2, 1, 1}, {3, 2, 0}, {4, 3, 1}, {5, 0, 1}};
        for (int[] r : rows) {
            Content c = new Content(r[0], "t" + r[0], 6, "",
                    (r[0] < 3 ? PersianDate.todayShamsi() : "1399/01/01") + " 10:00:00");
            c.visit = r[1];
            c.star = r[2] == 1;
            SugarRecord.save(c);
        }
        SugarRecord.save(new Content(9, "other", 7, "", ""));
        // Results come newest id first. Read means VISIT exactly 1, so only row 2 qualifies, while
        // rows 3 and 4 with VISIT 2 and 3 count as not read. New means dated today and unread, so
        // row 2, read but dated today, is left out.
        assertEquals("[5, 4, 3, 2, 1]", ids(ChoseShowContent.all, 30));
        assertEquals("[5, 4, 2]", ids(ChoseShowContent.star, 30));
        assertEquals("[5, 4, 3, 1]", ids(ChoseShowContent.noRead, 30));
        assertEquals("[2]", ids(ChoseShowContent.Read, 30));
        assertEquals("[1]", ids(ChoseShowContent.newItem, 30));
    }

    String ids(ChoseShowContent c, int count) {
        // count caps how many rows GetContent returns; 30 is above the five rows stored here.
        return coIds(dbProvider.GetContent(RuntimeEnvironment.getApplication(), 6, count, c));
    }

    static String coIds(List<Content> list) {
        StringBuilder s = new StringBuilder();
        for (Content con : list) s.append(s.length() == 0 ? "" : ", ").append(con.coId);
        return "[" + s + "]";
    }
}
