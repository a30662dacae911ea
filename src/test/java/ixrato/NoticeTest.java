/*
 * Robolectric tests for news checks and portal notices: the alarm that schedules
 * GetLastNewsIService, the service a connectivity change starts, and the new-news notification.
 * They also cover the notices NetProvider fetches and posts, their taps into ShowNotif or other
 * apps, the new-version download and install, and the notice XML parser. AppTest's portal stub
 * serves items and notices and records each request, which count searches. The helpers wait for a
 * stored preference stamp or for the service to stop itself, so the background work is done before
 * the assertions run.
 */
package ixrato;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import ixrato.rss.shiastudies.*;
import ixrato.rss.shiastudies.BroadcastReceiver.BCRLastVersion;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.rss.shiastudies.entities.VisitContent;
import ixrato.utility.*;
import ixrato.utility.net.DownloadManagerUtil;
import ixrato.utility.net.NetProvider;
import portal.PortalStub;
import rss.hajizadeh.shiastudies.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTest {
    /**
     * The Robolectric application, set in resetStatics before each test.
     */
    Application app;
    /** Unique to this run: the once-only record, /sdcard/<app_sd_folder>/notif.txt, outlives it. */
    int nid = 100000000 + new Random().nextInt(800000000);

    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        // These static fields outlive single activity and service instances, so each test sets
        // them to known values: service not yet initialised and ready, no last seen news id, no
        // update downloading and no DownloadManager held.
        GetLastNewsIService.IsinitService = false;
        GetLastNewsIService.IsReady = true;
        GetLastNewsIService.IdLastSeeNewsTemp = 0;
        BCRLastVersion.DownloadingLastVersion = false;
        DownloadManagerUtil.dm = null;
    }

    ShadowNotificationManager notes() {
        // Shadow of the notification manager, used to look up posted notifications by id and to
        // count them.
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    static Intent saved(PendingIntent p) {
        // The intent a PendingIntent was made with, read back from its shadow without sending it.
        return shadowOf(p).getSavedIntent();
    }

    static String extra(Notification n, String key) {
        // Throws when the extra is absent, so a missing title or text fails the test at this call.
        return n.extras.getCharSequence(key).toString();
    }

    long count(String part) {
        // The number of recorded portal requests whose text contains part, e.g. "cmd=get_noti"
        // counts notice fetches.
        return portal.requests().stream().filter(r -> r.contains(part)).count();
    }

    void assertAlarmEvery(long ms) {
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        // Exactly one alarm must be scheduled, so a new schedule has to replace the old one
        // instead of adding to it.
        assertEquals(1, am.getScheduledAlarms().size());
        // The repeat interval in milliseconds, e.g. 30 minutes gives 1,800,000.
        assertEquals(ms, am.getScheduledAlarms().get(0).interval);
        assertEquals(GetLastNewsIService.class.getName(), saved(am.getScheduledAlarms().get(0).operation).getComponent().getClassName());
    }

    /** A connectivity change; runs the service it started (true) or finds none started (false). */
    boolean connectivityChange() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast receivers on the main looper, so any service they start is recorded
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedService();
        if (i == null)
            return false;
        // Robolectric only records a started service, so it is built from the started intent and
        // given one start command; stopping itself marks the end of its work.
        IntentService s = Robolectric.buildIntentService(GetLastNewsIService.class, i).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(s).isStoppedBySelf());
        return true;
    }

    /** NetProvider.GetLastNoti, until the answer is played (it then stamps lastgetnoti). */
    void fetchNotices() throws Exception {
        // The stamp before the call; the wait below needs GetLastNoti to change it, or it never
        // succeeds.
        long before = SettingUtil.GetShPre(app).getLong("lastgetnoti", 0);
        NetProvider.GetLastNoti(app);
        waitFor(() -> SettingUtil.GetShPre(app).getLong("lastgetnoti", 0) != before);
    }

    /** The portal holds only this notice (more: field, value...); it is fetched and played. */
    Notification fetchNotice(String type, int id, String title, String text, String... more) throws Exception {
        portal.clearNotices();
        Map<String, String> m = portal.addNotice(type, id, title, text);
        // more holds field and value pairs, so an odd count reads past its end and throws.
        for (int k = 0; k < more.length; k += 2)
            m.put(more[k], more[k + 1]);
        fetchNotices();
        // Null when the notice posted nothing under that id.
        return notes().getNotification(id);
    }

    /** The tap on a notice: ShowNotif's web view. */
    static ShadowWebView tap(Notification n) {
        // Builds ShowNotif from the intent behind the notification's content intent, as a tap
        // would start it.
        ShowNotif show = Robolectric.buildActivity(ShowNotif.class, saved(n.contentIntent)).setup().get();
        return shadowOf((WebView) show.findViewById(R.id.webView1));
    }

    @Test
    public void starterAndSettingsScheduleTheNewsCheck() throws Exception {
        // Seeds a 30 minute check interval before starter runs, so the first schedule uses it.
        SettingUtil.GetShPre(app).edit().putInt("check_site_wifi_time", 30).commit();
        starter s = Robolectric.buildActivity(starter.class).setup().get();
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertAlarmEvery(30 * 60000L);
        // 0 minutes turns the check off: then every 3 hours
        for (int minutes : new int[] {45, 0}) {
            // Each round moves the Settings seek bar to the given minutes and pausing the screen
            // applies it: the alarm then repeats every 45 minutes, or every 3 hours (10,800,000
            // ms) when the value is 0.
            ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
            ((SeekBar) c.get().findViewById(R.id.check_site_wifi_time_SeekBar)).setProgress(minutes);
            c.pause();
            assertAlarmEvery(minutes > 0 ? minutes * 60000L : 3 * 3600000L);
        }
    }

    @Test
    public void connectivityChangeChecksTheFeedAndNotifiesTodaysNews() throws Exception {
        CatUtil.GetCategory(app, true); // the categories the first start seeds
        for (int k = 1; k <= 3; k++)
            portal.addItem(11, "تازه " + k);
        // The change starts the service, which asks the portal once for category 11 from id 0 and
        // stores what it gets, leaving 30 stored items in the category.
        assertTrue(connectivityChange());
        assertEquals(1L, count("news-portal.example/portal/android/?di=" + FuncUtil.getDeviceIdMd5(app) + "&c=11&id=0"));
        assertEquals(30, dbProvider.GetContentCount(11));
        // six of today's items: the count and five titles, newest first
        Notification n = notes().getNotification(NotificationUtil.NoIdNewNews);
        // Several new items give a summary notification: the app's full name as its title, a count
        // of today's items as its text, and up to five titles as lines, newest first.
        assertEquals(app.getString(R.string.fa_main_name_full), extra(n, Notification.EXTRA_TITLE));
        assertEquals("6 خبر جدید", extra(n, Notification.EXTRA_TEXT));
        // Reads one byte from the notification's sound Uri to show that it resolves to a readable
        // sound.
        assertTrue(app.getContentResolver().openInputStream(n.sound).read() >= 0); // the app's sound
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(5, lines.length);
        assertEquals("تازه 3", lines[0].toString());
        // its tap opens the news list of the main category
        MainActivity list = Robolectric.buildActivity(MainActivity.class, saved(n.contentIntent)).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.list);
        // The list opened by the tap shows the same newest item first.
        assertEquals("تازه 3", ((Content) lv.getAdapter().getItem(0)).title);

        // the user has read them; one more arrives: its title and summary
        dbProvider.SetVisitState(11, VisitContent.Read);
        portal.addItem(11, "تنها");
        // With the earlier items read, a single new item gives a notification with its own title
        // and summary instead of a count.
        assertTrue(connectivityChange());
        n = notes().getNotification(NotificationUtil.NoIdNewNews);
        assertEquals("تنها", extra(n, Notification.EXTRA_TITLE));
        assertEquals("خلاصه تنها", extra(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void newsCheckRules() throws Exception {
        CatUtil.GetCategory(app, true);
        // A first check; its notifications are cleared so the next check can be seen to post
        // nothing.
        assertTrue(connectivityChange());
        app.getSystemService(NotificationManager.class).cancelAll();
        // nothing new: no notification, and a change within 50 s starts no check
        assertTrue(connectivityChange());
        assertEquals(0, notes().size());
        // A third change right after the second starts no service at all.
        assertFalse(connectivityChange());
        // notices are asked for at most once in 15 minutes
        assertEquals(1L, count("cmd=get_noti"));
    }

    @Test
    public void menuListPlaysThePortalsNotices() throws Exception {
        String url = "http://portal.example/portal/android/item.php?c=11&id=11040";
        // Four notices of three types: two web notices with their own url, one store rating notice
        // and one quick download.
        portal.addNotice("noti", nid, "پیام تازه", "متن پیام").put("url", url);
        portal.addNotice("bazar", nid + 1, "نظر بدهید", "امتیاز دهید");
        portal.addNotice("downloadquick", nid + 2, "فایل", "app.apk").put("ticker", "Download"); // its folder
        String url2 = "http://portal.example/portal/android/item.php?c=11&id=11039";
        portal.addNotice("noti", nid + 3, "پیام دوم", "متن دوم").put("url", url2);
        // MenuList fetches the notices when it is set up.
        Robolectric.buildActivity(MenuList.class).setup();
        // Four notices give three notifications here; the quick download shows up as an enqueued
        // request, which also sets DownloadManagerUtil.dm.
        waitFor(() -> notes().size() == 3 && DownloadManagerUtil.dm != null);
        waitForImports();
        // The startup fetch carries &start=1 and is made only once.
        assertEquals(1L, count("&start=1"));
        // noti: title and text; the tap opens ShowNotif on the notice's url
        Notification n = notes().getNotification(nid);
        assertEquals("پیام تازه", extra(n, Notification.EXTRA_TITLE));
        assertEquals("متن پیام", extra(n, Notification.EXTRA_TEXT));
        assertEquals(url, tap(n).getLastLoadedUrl());
        // Two notices that open the same screen must keep separate pending intents, or the second
        // url would replace the first.
        assertEquals(url2, tap(notes().getNotification(nid + 3)).getLastLoadedUrl());   // each notice its own page
        // bazar: the app's page in the store app
        Intent store = saved(notes().getNotification(nid + 1).contentIntent);
        // The rating notice opens the app's details page through a view intent bound to the store
        // app's package.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("bazaar://details?id=rss.hajizadeh.shiastudies", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
        // downloadquick: the download is enqueued
        DownloadManager.Request r = shadowOf(DownloadManagerUtil.dm).getRequest(0);
        // The quick download's request goes to the stub's update url.
        assertEquals(PortalStub.UPDATE_URL, shadowOf(r).getUri().toString());
    }

    @Test
    public void newVersionNoticeDownloadsAndInstallsTheUpdate() throws Exception {
        // A first new-version notice is fetched and posted with its own url; the second is fetched
        // under the same id.
        fetchNotice("new_version", NotificationUtil.NoIdNewVersion, "نسخه قبلی", "", "url", PortalStub.UPDATE_URL + "&old=1");
        Notification n = fetchNotice("new_version", NotificationUtil.NoIdNewVersion, "نسخه جدید", "امکانات تازه");
        n.actions[0].actionIntent.send(); // its button: the latest notice's url
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the button removes the notification and enqueues a download whose url starts
        // with the update url followed by &di=, and whose title joins the notice title with the
        // app's name.
        assertNull(notes().getNotification(NotificationUtil.NoIdNewVersion));
        DownloadManager.Request r = shadowOf(DownloadManagerUtil.dm).getRequest(0);
        assertTrue(shadowOf(r).getUri().toString().startsWith(PortalStub.UPDATE_URL + "&di="));
        assertEquals("نسخه جدید " + app.getString(R.string.fa_main_name), shadowOf(r).getTitle().toString());
        // while it downloads, the notice is not posted again
        fetchNotices();
        assertNull(notes().getNotification(NotificationUtil.NoIdNewVersion));
        // done: the update goes to the installer
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(BCRLastVersion.DownloadingLastVersion);
    }

    @Test
    public void showNotifShowsTheHtmlDataOrTheTemplate() throws Exception {
        String html = "<html><body><p>داده #1 با 50%</p></body></html>";
        // The data field holds markup with # and %, which URL decoding would change, so an exact
        // match shows it reaches the web view as it is.
        ShadowWebView.LoadDataWithBaseURL shown = tap(fetchNotice("noti", nid, "داده", "متن", "data", html)).getLastLoadDataWithBaseURL();
        assertEquals(html + " text/html utf-8", shown.data + " " + shown.mimeType + " " + shown.encoding);   // as it is, not URL-decoded

        String big = "متن بلند اطلاعیه که بیش از پنجاه نویسه دارد و در صفحه جزئیات دیده می شود.";
        // A notice with a long big text: the notification carries it as its big text, and the tap
        // shows a generated HTML page with the big content title as a heading followed by the
        // text.
        Notification n = fetchNotice("noti", nid + 1, "عنوان", "کوتاه", "bigtext", big, "bigcontenttitle", "عنوان بلندتر");
        assertEquals(big, extra(n, Notification.EXTRA_BIG_TEXT));
        String page = tap(n).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<h2>عنوان بلندتر</h2>") && page.contains(big));

        // no url, no data and a short text: no detail screen
        n = fetchNotice("noti", nid + 2, "کوتاه", "فقط متن", "icon", "ic_action_about");
        // Such a tap intent names no component, so it opens no screen of the app.
        assertNull(saved(n.contentIntent).getComponent());
        // The icon field names a drawable resource, here ic_action_about.
        assertEquals(R.drawable.ic_action_about, n.getSmallIcon().getResId());
    }

    @Test
    public void oneTimeNoticeIsShownOnceAndALoopNoticeEachTime() throws Exception {
        // nid is new for each run, since the once-only record outlives it; the second notice is
        // marked to loop.
        portal.addNotice("noti", nid, "یک بار", "متن");
        portal.addNotice("noti", nid + 1, "هر بار", "متن").put("loop", "true");
        // Each round clears the shown notifications and fetches again: the looping notice comes
        // back each time, and the other only in round 0.
        for (int round = 0; round < 2; round++) {
            app.getSystemService(NotificationManager.class).cancelAll();
            fetchNotices();
            assertTrue(notes().getNotification(nid + 1) != null);
            assertEquals(round == 0, notes().getNotification(nid) != null);
        }
        // The record keeps each shown id on a line of its own; the one-time notice's id is in it
        // and the looping notice's id is not.
        String record = IOUtil.ReadTextFile(app, IOUtil.GetFolderName(app) + "notif.txt");
        assertTrue(record.contains(nid + "\n") && !record.contains((nid + 1) + "\n"));
        IOUtil.writeToFile(app, "fa.txt", "متن فارسی", false);   // multibyte text reads back whole
        assertEquals("متن فارسی", IOUtil.ReadTextFile(app, IOUtil.GetFolderName(app) + "fa.txt"));
    }

    @Test
    public void parseNotifReadsEachField() {
        // Four notices: one with every field, one close notice with playsound "no", then one whose
        // nid is not a number, and one after it.
        String xml = "<p><nts><n><type>noti</type><nid>7</nid><title>عنوان</title><text>متن</text>"
                + "<ticker>خبر</ticker><bigtext>بلند</bigtext><bigcontenttitle>سر</bigcontenttitle>"
                + "<url>http://app.example/a?b=1&amp;c=2</url><data>&lt;b&gt;</data><playsound>true</playsound>"
                + "<autocancel>true</autocancel><loop>true</loop><icon>logo</icon><nn>x</nn></n>"
                + "<n><type>close</type><nid>8</nid><playsound>no</playsound></n>"
                + "<n><nid>x9</nid></n><n><nid>10</nid></n></nts></p>";
        ArrayList<Notif> l = NetProvider.ParseNotif(app, xml);
        assertEquals(2, l.size()); // a nid that is no number ends the list
        Notif a = l.get(0), b = l.get(1);
        // Entities in the XML are decoded: &amp; in the url becomes & and the escaped data becomes
        // markup.
        assertEquals("7|noti|عنوان|متن|خبر|بلند|سر|http://app.example/a?b=1&c=2|<b>|logo|true|true|true",
                String.join("|", "" + a.nid, a.type, a.ContentTitle, a.ContentText, a.ticker, a.bigText,
                        a.bigContentTitle, a.url, a.data, a.icon, "" + a.playSound, "" + a.autoCancel, "" + a.loop));
        // The close notice keeps an empty url (the two spaces), reads playsound "no" as false and
        // defaults loop to false.
        assertEquals("8 close  false false", b.nid + " " + b.type + " " + b.url + " " + b.playSound + " " + b.loop);
    }
}
