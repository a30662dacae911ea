/*
 * Robolectric tests of reading: storing full texts through the save buttons and through the fetch
 * that opening a category starts, and the ShowNews pager with its marks, stars, moves and in-text
 * links. They also cover saving an image from a page's context menu, the ShareContent screen, and
 * ThinDownloadManager's queue against a local HTTP server. Each test reaches a category through
 * open, which runs starter once per test instance and then clicks a row of MenuList's category
 * list. Stored state is checked through SugarRecord queries on co_id, and pages are read through
 * shadow web views, either by the URL they load or by the HTML data they were given.
 */
package ixrato;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import ixrato.ORM.SugarRecord;
import ixrato.rss.shiastudies.*;
import ixrato.rss.shiastudies.MainActivity;
import ixrato.rss.shiastudies.entities.*;
import ixrato.utility.*;
import ixrato.utility.downloadmanager.*;
import ixrato.utility.downloadmanager.DownloadRequest.Priority;
import ixrato.utility.net.DownloadManagerUtil;
import rss.hajizadeh.shiastudies.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Saving full texts, the reading screen, sharing an item, the download manager. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends AppTest {
    /**
     * Built by the first open call; JUnit makes a new instance for each test, so each test starts
     * the app once.
     */
    MenuList menu;
    Application app = RuntimeEnvironment.getApplication();

    /** From starter to the category list's row (0: main category 11, 2: category 3, 6: category 9). */
    MainActivity open(int row) throws Exception {
        if (menu == null) {
            // Clears the held DownloadManager so that a value left by an earlier test is not
            // reused.
            DownloadManagerUtil.dm = null;
            starter s = Robolectric.buildActivity(starter.class).setup().get();
            waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
            menu = next(s, MenuList.class);
            // Categories must be imported before a row can be opened.
            waitForImports();
        }
        ((ListView) menu.findViewById(R.id.list_category)).performItemClick(null, row, row);
        return next(menu, MainActivity.class);
    }

    static View row(Activity a, int i, int id) {
        // Looks in the list's child views, so i counts the laid-out rows from the top.
        return ((ListView) a.findViewById(R.id.list)).getChildAt(i).findViewById(id);
    }

    static void pick(Activity a, int id) throws Exception {
        waitFor(() -> true);
        // The item comes from the toolbar's inflated menu and is passed straight to
        // onOptionsItemSelected, so findItem must find it or the call receives null.
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(id));
    }

    static Content db(int coId) {
        // Reads the row back from the database, not from the in-memory list; throws when no row
        // has that co_id.
        return SugarRecord.findWithQuery(Content.class, "select * from content where co_id=?", "" + coId).get(0);
    }

    static boolean stored(List<Content> l) {
        // Every item must have a non-empty stored text; the first empty one makes the result
        // false.
        for (Content c : l)
            if (db(c.coId).maintext.isEmpty()) return false;
        return true;
    }

    /** The data a page of the pager shows, or the URL it loads. */
    static String page(ViewPager p, int child) {
        ShadowWebView w = shadowOf((WebView) p.getChildAt(child).findViewById(R.id.webView1));
        // Falls back to the data of the last loadDataWithBaseURL when no URL was loaded; a page
        // with neither throws.
        return w.getLastLoadedUrl() != null ? w.getLastLoadedUrl() : w.getLastLoadDataWithBaseURL().data;
    }

    /** The WebView of the pager's page that shows the given data or URL. */
    static WebView pageOf(ViewPager p, String shown) {
        // Checks each child page in turn and returns the first match.
        for (int i = 0; i < p.getChildCount(); i++)
            if (page(p, i).equals(shown)) return (WebView) p.getChildAt(i).findViewById(R.id.webView1);
        throw new AssertionError("no page shows " + shown);
    }

    /** Long-presses an image in the page and chooses "save" from its menu. */
    static void saveImage(WebView w, String img) {
        // The hit test result makes the long press look like a press on an image at img, so the
        // page offers its image menu.
        shadowOf(w).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        // showContextMenu must report that a menu was shown; its first entry, the save choice, is
        // then clicked in the dialog.
        assertTrue(w.showContextMenu());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    static String text(Activity a) {
        return ((EditText) a.findViewById(R.id.editText1)).getText().toString();
    }

    static boolean on(Activity a, int box) {
        return ((CheckBox) a.findViewById(box)).isChecked();
    }

    String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    void network(int type) {
        // Makes the given network type the active, connected one, which decides whether texts are
        // fetched when a category opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void saveButtonAndSaveAllStoreTheItemsPages() throws Exception {
        MainActivity a = open(2);
        // MainActivity keeps the shown items in a static list, read here for their ids and URLs.
        List<Content> shown = MainActivity.Contents;
        Content c = shown.get(1);
        View save = row(a, 1, R.id.action_save);
        save.performClick();
        waitFor(() -> !db(c.coId).maintext.isEmpty());
        // Once the text is stored, the row's save button is hidden while the neighbouring row
        // still has no text.
        assertEquals(View.GONE, save.getVisibility());
        assertEquals("", db(shown.get(0).coId).maintext);
        // Save all stores the rest; the item saved before is not fetched again, so its URL is
        // requested exactly once.
        pick(a, R.id.action_save_all);
        waitFor(() -> stored(shown));
        assertEquals(1, Collections.frequency(portal.requests(), c.coUrl));
        // The stored text is a whole HTML page that includes the item's full text.
        assertTrue(db(c.coId).maintext.startsWith("<!DOCTYPE html><html") && db(c.coId).maintext.contains("این متن کامل " + c.title));
    }

    @Test
    public void openingACategoryFetchesTextsAsTheNetworkSettingsAllow() throws Exception {
        open(0);                                   // the main category, on mobile data
        // On mobile data, the main category's texts are fetched when it opens.
        waitFor(() -> stored(MainActivity.Contents));
        open(2);                                   // category 3 on mobile data: not fetched
        // Category 3 on mobile data was left alone; on Wi-Fi, category 9 is fetched.
        network(ConnectivityManager.TYPE_WIFI);
        open(6);
        waitFor(() -> stored(MainActivity.Contents));
        // No request named category 3 while fetching it was not allowed.
        for (String r : portal.requests())
            assertFalse(r, r.contains("item.php?c=3&"));
        network(ConnectivityManager.TYPE_MOBILE);
        SettingUtil.down_main_text_gprs = true;    // the setting "on mobile data too"
        // With the mobile data setting on, category 3 is now fetched on mobile data as well.
        open(2);
        waitFor(() -> stored(MainActivity.Contents));
    }

    @Test
    public void readingScreenShowsMarksStarsAndMoves() throws Exception {
        MainActivity a = open(2);
        List<Content> l = MainActivity.Contents;
        Content c0 = l.get(0), c1 = l.get(1);
        // Saves row 1, so its page is built from the stored text while row 0 is loaded from the
        // site.
        row(a, 1, R.id.action_save).performClick();
        waitFor(() -> !c1.maintext.isEmpty());
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1);
        ShowNews s = next(a, ShowNews.class);
        ViewPager p = (ViewPager) s.findViewById(R.id.pager);
        waitFor(() -> true);
        // Opening row 1 puts the pager on item 1.
        assertEquals(1, p.getCurrentItem());
        String di = FuncUtil.getDeviceIdMd5(s);
        // Child 0 is item 1's stored text in a template that links the asset stylesheet and
        // carries device id, item id and category on the body; child 1 loads item 0's URL with
        // &di= and the device id appended.
        assertTrue(page(p, 0).contains("href=\"file:///android_asset/my.css\"")
                && page(p, 0).contains("<body data-di='" + di + "' data-id='" + c1.coId + "' data-c='3' >"));
        assertEquals(c0.coUrl + "&di=" + di, page(p, 1));
        // Opening an item marks it as read.
        assertEquals(VisitContent.Read, db(c1.coId).visit);

        // Each star action flips the stored star flag.
        pick(s, R.id.action_star);
        assertTrue(db(c1.coId).star);
        pick(s, R.id.action_star);
        assertFalse(db(c1.coId).star);

        // Next moves one page and marks that item as read too.
        s.findViewById(R.id.next_item).performClick();
        assertEquals(2, p.getCurrentItem());
        assertEquals(VisitContent.Read, db(l.get(2).coId).visit);
        s.findViewById(R.id.next_item).performClick();
        Content c3 = l.get(3);
        WebView w3 = pageOf(p, c3.coUrl + "&di=" + di);
        pick(s, R.id.action_refresh);                      // reloads the page on screen, not the pager's first child
        // Refresh loads the bare item URL, without the &di= part that the first load had.
        assertEquals(c3.coUrl, shadowOf(w3).getLastLoadedUrl());
        // Copy puts the same bare URL on the clipboard, and the site action opens it in another
        // app.
        pick(s, R.id.action_copy_clipboard);
        assertEquals(c3.coUrl, clip());
        pick(s, R.id.action_ShowInSite);
        assertEquals(Uri.parse(c3.coUrl), shadowOf(s).getNextStartedActivity().getData());
        // Sharing starts a screen with the current item as its "content" extra.
        pick(s, R.id.action_Shared);
        assertEquals(c3.coId, ((Content) shadowOf(s).getNextStartedActivity().getParcelableExtra("content")).coId);
        s.findViewById(R.id.previous_item).performClick();
        assertEquals(2, p.getCurrentItem());
        // At either end of the list the arrows show a toast instead of moving: first_list before
        // page 0, end_list after the last page.
        p.setCurrentItem(0);
        s.findViewById(R.id.previous_item).performClick();
        assertEquals(s.getString(R.string.first_list), ShadowToast.getTextOfLatestToast());
        p.setCurrentItem(l.size() - 1);
        s.findViewById(R.id.next_item).performClick();
        assertEquals(s.getString(R.string.end_list), ShadowToast.getTextOfLatestToast());
        // The back-to-main button finishes the reading screen.
        s.findViewById(R.id.backtomain).performClick();
        assertTrue(s.isFinishing());
    }

    /** Android 10 lets an app of targetSdk 22 download into any folder; SDK 35 only into the standard ones. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorage extends ShadowDownloadManager.ShadowRequest {
        /**
         * The shadowed request itself, returned so that calls can be chained as on the real
         * request.
         */
        @RealObject DownloadManager.Request real;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String sub) {
            File dir = Environment.getExternalStoragePublicDirectory(type);
            // Creates the public folder, such as Download, before the destination is set inside
            // it.
            dir.mkdirs();
            setDestinationFromBase(dir, sub);
            return real;
        }
    }

    @Test
    @Config(shadows = LegacyStorage.class)
    public void itemLinkOpensTheItemAndItsImageMenuDownloads() throws Exception {
        MainActivity a = open(2);
        List<Content> l = MainActivity.Contents;
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // The reading screen is built from the intent MainActivity started, and its controller is
        // kept to drive its lifecycle later.
        ActivityController<ShowNews> first = Robolectric.buildActivity(ShowNews.class, shadowOf(a).getNextStartedActivity()).setup();
        ViewPager fp = (ViewPager) first.get().findViewById(R.id.pager);
        waitFor(() -> true);
        String di = FuncUtil.getDeviceIdMd5(a);
        // The link host is read from ShowNews's first intent filter, so a link on that host is one
        // the app claims.
        String host = shadowOf(app.getPackageManager()).getIntentFiltersForActivity(
                new ComponentName(app, ShowNews.class)).get(0).getDataAuthority(0).getHost();
        // a link in the item's text opens that item in a second reading screen
        WebView fw = pageOf(fp, l.get(0).coUrl + "&di=" + di);
        // The page's WebViewClient gets a link to item 3035 of category 3, and the app starts a
        // new reading screen for it.
        shadowOf(fw).getWebViewClient().shouldOverrideUrlLoading(fw, "http://" + host + "/news?c=3&id=3035");
        Intent link = shadowOf(first.get()).getNextStartedActivity();
        // The first screen goes to the background before the second opens.
        first.pause().stop();
        ActivityController<ShowNews> second = Robolectric.buildActivity(ShowNews.class, link).setup();
        ShowNews s = second.get();
        ViewPager p = (ViewPager) s.findViewById(R.id.pager);
        waitFor(() -> true);
        // The second screen shows only the linked item, loaded from its URL.
        assertEquals(1, p.getChildCount());
        assertEquals(db(3035).coUrl + "&di=" + FuncUtil.getDeviceIdMd5(s), page(p, 0));

        // the page read (its console dump) is kept as the text only if it is the item's page
        WebView w = (WebView) p.getChildAt(0).findViewById(R.id.webView1);
        String html = "<html><head><link href=\"../css/my.css\"></head><body>read</body></html>";
        // The page reports its HTML through console messages that start with #Finished#; the error
        // page comes first and the item's page second, and only the second ends up as the stored
        // text.
        for (String h : new String[]{"<html><body>error page</body></html>", html})
            shadowOf(w).getWebChromeClient().onConsoleMessage(new ConsoleMessage("#Finished#" + h, "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(html, db(3035).maintext);

        String img = "http://portal.example/portal/android/img/3035.png";
        saveImage(w, img);
        // The saved image goes through the system DownloadManager into the public Download folder,
        // under the image's file name, by way of the LegacyStorage shadow.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals(Uri.parse(img), r.getUri());
        assertTrue(r.getDestination().getPath().endsWith("/Download/shiastudiesImages/3035.png"));

        // back: the first screen has its own list again, and its new pages their image menu
        second.pause();
        // The first screen comes back while the second is torn down, the order of going back from
        // the second.
        first.restart().start().resume();
        second.stop().destroy();
        waitFor(() -> true);
        // The first screen's pager again holds the whole category list, not just the linked item.
        assertEquals(l.size(), fp.getAdapter().getCount());
        first.get().findViewById(R.id.next_item).performClick();
        assertEquals(2, fp.getCurrentItem());
        // The star action applies to the page now on screen, item 2.
        pick(first.get(), R.id.action_star);
        assertTrue(db(l.get(2).coId).star);
        // A page created after the return still has the save-image menu, which makes a second
        // request.
        saveImage(pageOf(fp, l.get(3).coUrl + "&di=" + di), "http://portal.example/portal/android/img/1.png");
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse("http://portal.example/portal/android/img/1.png"), shadowOf(shadowOf(dm).getRequest(1)).getUri());

        for (String q : new String[]{"id=3035", "c=3&id=3035%20or%201=1"}) {   // no category; not a number
            ShowNews bad = Robolectric.buildActivity(ShowNews.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://" + host + "/news?" + q))).setup().get();
            // Neither link opens an item, so the pager has no pages.
            assertEquals(q, 0, ((ViewPager) bad.findViewById(R.id.pager)).getAdapter().getCount());
        }
    }

    @Test
    public void shareScreenBuildsEditsSendsAndCopiesTheText() throws Exception {
        // Repeats the phrase until the title reaches 700 characters, so this item's share text
        // counts as long.
        String title = "";
        while (title.length() < 700) title += "عنوانی بسیار بلند ";
        portal.addItem(3, title.trim());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = app.getPackageManager().getActivityInfo(new ComponentName(app, ShareContent.class), 0);
        mail.activityInfo.name = "mail.Send";
        // Registers a fake app for sending plain text, so the share menu has an entry to pick.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        MainActivity a = open(2);
        // The new item is the newest, so it is shown first; row 1 holds an ordinary item.
        Content big = MainActivity.Contents.get(0), small = MainActivity.Contents.get(1);
        pick(a, R.id.action_save_all);
        waitFor(() -> !big.maintext.isEmpty() && !small.maintext.isEmpty());

        row(a, 1, R.id.action_share).performClick();
        ShareContent sc = next(a, ShareContent.class);
        // A short item starts with only the full-text box checked, and its text holds the full
        // text and the item's URL.
        assertTrue(on(sc, R.id.maintext) && !on(sc, R.id.title) && !on(sc, R.id.summary));
        assertTrue(text(sc).contains("این متن کامل " + small.title + " است.") && text(sc).contains(small.coUrl));
        // The link and time boxes toggle their parts: the URL is taken out and the date is put in.
        sc.findViewById(R.id.link).performClick();
        sc.findViewById(R.id.time).performClick();
        assertTrue(!text(sc).contains(small.coUrl) && text(sc).contains(small.dateTime));

        String edited = "متن ویرایش شده";
        ((EditText) sc.findViewById(R.id.editText1)).setText(edited);
        // The share button sends the edited text through a chooser, not the text the screen built.
        sc.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(sc).getNextStartedActivity(), sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("اشتراک  گذاری مطلب", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(edited, sent.getStringExtra(Intent.EXTRA_TEXT));
        waitFor(() -> true);
        Menu m = ((Toolbar) sc.findViewById(R.id.action_bar)).getMenu();
        // Opening the share submenu lists the sending apps; its item 0 is the fake one, which gets
        // the edited text directly.
        m.performIdentifierAction(R.id.action_Shared, 0);
        m.findItem(R.id.action_Shared).getSubMenu().performIdentifierAction(0, 0);   // the mail app
        sent = shadowOf(sc).getNextStartedActivity();
        assertEquals("mail.Send", sent.getComponent().getClassName());
        assertEquals(edited, sent.getStringExtra(Intent.EXTRA_TEXT));
        // Copy puts the edited text on the clipboard.
        pick(sc, R.id.action_copy_text);
        assertEquals(edited, clip());

        row(a, 0, R.id.action_share).performClick();      // a long text starts as title and summary
        ShareContent sb = next(a, ShareContent.class);
        // The long item starts with the full text unchecked, showing title, summary, a blank line
        // and a dashed separator.
        assertTrue(!on(sb, R.id.maintext) && text(sb).startsWith(big.title + "\r\n" + big.summary + "\r\n\r\n----"));
    }

    @Test
    public void downloadManagerOrdersRetriesAndGivesUp() throws Exception {
        // A proxy property from the environment would route the local requests through a proxy, so
        // it is cleared.
        System.clearProperty("http.proxyHost");
        // Vectors, since the server's threads and the download thread add to these lists while the
        // test reads them.
        List<String> hits = new Vector<String>(), events = new Vector<String>();
        // busy opens when the first request reaches the server; free holds every response until
        // the test releases it.
        CountDownLatch busy = new CountDownLatch(1), free = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.add(path);
            busy.countDown();
            try { free.await(); } catch (InterruptedException e) { }
            // /bad always fails with 500; /flaky fails only on its first try.
            boolean fail = path.equals("/bad") || (path.equals("/flaky") && Collections.frequency(hits, path) == 1);
            ex.sendResponseHeaders(fail ? 500 : 200, path.length());
            ex.getResponseBody().write(path.getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        DownloadStatusListener l = new DownloadStatusListener() {
            // A successful transfer is recorded as its body, which is the request's path.
            public void onDownloaTransferData(InputStream in, DownloadRequest r) { events.add(IOUtil.InputStreamToString(in)); }
            public void onDownloadComplete(int id, DownloadRequest r) { }
            public void onProgress(int id, long total, long loaded, int progress, DownloadRequest r) { }
            public void onDownloadFailed(int code, int status, String msg, DownloadRequest r) { events.add(status + " " + r.ExtData); }
        };
        // One download thread, so requests are served one at a time in queue order.
        ThinDownloadManager m = new ThinDownloadManager(1);
        for (String p : new String[]{"/block", "/n1", "/n2", "/high", "/flaky", "/bad"}) {
            m.add(new DownloadRequest(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + p)).setExtData(p)
                    .setPriority(p.equals("/high") ? Priority.HIGH : Priority.NORMAL)
                    .setRetryPolicy(new DefaultRetryPolicy()).setDownloadListener(l));
            // The first pass waits until /block has reached the server and holds the only thread,
            // so the other five queue up behind it; later passes return at once because the latch
            // is open.
            busy.await();                          // the one thread is busy with /block while the rest wait
        }
        // Releases /block; the queue then serves /high before the normal requests, which keep
        // their order.
        free.countDown();
        waitFor(() -> events.size() == 6);
        server.stop(0);
        // /flaky succeeds on its retry, and /bad is tried three times under the default retry
        // policy before it fails with status 500.
        assertEquals(Arrays.asList("/block", "/high", "/n1", "/n2", "/flaky", "/flaky", "/bad", "/bad", "/bad"), hits);
        // The final failure of /bad is reported once, as its status and the request's extra data.
        assertEquals(Arrays.asList("/block", "/high", "/n1", "/n2", "/flaky", "500 /bad"), events);
    }
}
