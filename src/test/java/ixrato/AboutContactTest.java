/*
 * Robolectric tests that drive the app's menus, about and contact screens, rating prompt and deep
 * links, starting from the launcher activity. Most checks reduce each started intent to a
 * comparable string with what, unwrapping a chooser to its target first. Posted forms are read
 * back from portal's recorded maps, and the log table is checked through SugarRecord.count.
 */
package ixrato;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.*;

import ixrato.ORM.SugarRecord;
import ixrato.rss.shiastudies.*;
import ixrato.rss.shiastudies.entities.LogData;
import ixrato.utility.FuncUtil;
import ixrato.utility.SettingUtil;
import rss.hajizadeh.shiastudies.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class AboutContactTest extends AppTest {
    /**
     * These are what() forms of the intents: the store link with its target package, and the MIME
     * type of a shared APK.
     */
    static final String STORE = "bazaar://details?id=rss.hajizadeh.shiastudies com.farsitel.bazaar",
            APK = "application/vnd.android.package-archive";

    /** The launcher's start (help offers declined), the rating counter at starts, string prefs. */
    MenuList start(long starts, String... prefs) throws Exception {
        // The rating counter is written as a long, to match the getLong that MarketUtil reads it
        // with.
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).edit().putLong(ProviderUtil.CheckShowCommenKey, starts);
        // prefs is read as key, value pairs.
        for (int k = 0; k < prefs.length; k += 2)
            e.putString(prefs[k], prefs[k + 1]);
        // The preferences are committed before the launcher is built, so the screens read them on
        // start.
        e.putBoolean("is_show_help_catV2", true).putBoolean("is_show_help_listV2", true).commit();
        starter s = Robolectric.buildActivity(starter.class).setup().get();
        // The launcher does not start its next screen during setup, so the test polls until a
        // started intent is queued; next() then takes it.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        MenuList m = next(s, MenuList.class);
        waitForImports();
        return m;
    }

    static void menu(Activity a, int id) {
        // Calls the handler directly with the toolbar's menu item, without opening any menu UI.
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(id));
    }

    /** The intent started next (a chooser's target for a chooser). */
    static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        // ACTION_CHOOSER carries the real intent in EXTRA_INTENT. Unwrapping it lets tests compare
        // the share target itself.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return started(a);
    }

    /** A screen's class name, or "ACTION data-or-type[ package]" (ACTION less android.intent.action.). */
    static String what(Intent i) {
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction().substring(22) + " "
                + (i.getData() != null ? i.getDataString() : i.getType()) + (i.getPackage() == null ? "" : " " + i.getPackage());
    }

    static String what(Object o) {
        // An expected value is either a Class, compared by its name, or a string already in what()
        // form. A null expected value passes through as null, which appLinks uses for a link that
        // starts nothing.
        return o instanceof Class ? ((Class<?>) o).getName() : (String) o;
    }

    /** Pairs: a view id, what tapping it starts. */
    static void opens(Activity a, Object... pairs) {
        // Each tap consumes the next started intent, so pairs are checked in order. A tap that
        // starts nothing fails inside started.
        for (int k = 0; k < pairs.length; k += 2)
            assertEquals(what(pairs[k + 1]), what(click(a, (Integer) pairs[k])));
    }

    static <T extends Activity> T open(Activity a, int id, Class<T> c) {
        a.findViewById(id).performClick();
        return next(a, c);
    }

    static int type(Activity c) {
        return ((Spinner) c.findViewById(R.id.SpinnerFeedbackType)).getSelectedItemPosition();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static long logRows() {
        // Counts every row of the log table that FuncUtil.log adds to in these tests.
        return SugarRecord.count(LogData.class, null, null);
    }

    /**
     * Sending the error report must post the log to the portal and then empty the table; the poll
     * waits for that deletion.
     */
    @Test
    public void errorReportPostsAndDeletesTheLog() throws Exception {
        MenuList m = start(0);
        FuncUtil.log("TestTag", "something failed");
        menu(m, R.id.action_send_error_rep);
        waitFor(() -> logRows() == 0);
        Map<String, String> p = portal.errorReports().get(0);
        String xml = p.get("DataError");
        // DataError is XML with one LogData element per row, holding the tag and message as child
        // elements.
        assertTrue(xml, xml.contains("<LogData>") && xml.contains("<message>something failed</message>")
                && xml.contains("<tag>TestTag</tag>") && p.containsKey("DeviceSn"));
        // Brand and model are compared joined together, so one assertion covers both posted
        // fields.
        assertEquals(Build.BRAND + Build.MODEL, p.get("DeviceBrand") + p.get("DeviceName"));
        // After the report, the contact form opens with its type spinner at index 2.
        assertEquals(2, type(next(m, ContactMeActivity.class)));
    }

    @Test
    public void errorReportKeepsTheLogUnlessAnswered1() throws Exception {
        // Here the report is sent from MainActivity, reached by tapping the first category.
        MenuList m = start(0);
        ListView l = (ListView) m.findViewById(R.id.list_category);
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        MainActivity n = next(m, MainActivity.class);
        waitForImports();
        FuncUtil.log("TestTag", "kept");
        System.setProperty("http.proxyPort", "1"); // the portal can't be reached
        try {
            menu(n, R.id.action_send_error_rep);
            waitFor(() -> ShadowToast.showedToast("ارسال رویداد ها با مشکل مواجعه شد!"));
        } finally {
            // The port is restored in finally so a failed wait does not leave later tests unable
            // to reach the portal.
            System.setProperty("http.proxyPort", String.valueOf(portal.port()));
        }
        // Exactly one matching row remains: the failed send neither deleted nor duplicated it.
        assertEquals(1, dbProvider.GetLogData(n, "where tag='TestTag'").size());
        assertTrue(portal.errorReports().isEmpty());
        // The contact form still opens at type index 2 when the send failed.
        assertEquals(2, type(next(n, ContactMeActivity.class)));
    }

    @Test
    public void contactFormPostsEveryField() throws Exception {
        // The stored user details are expected to prefill the form's name, email and phone fields.
        MenuList m = start(0, "UserFullName", "Ali", "UserEmail", "ali@mail.example", "UserTell", "0912");
        menu(m, R.id.action_contactus_me);
        ContactMeActivity c = next(m, ContactMeActivity.class);
        // Opened from the contact menu, the form's type spinner starts at index 1.
        assertEquals(1, type(c));
        assertEquals("Ali ali@mail.example 0912", text(c, R.id.reg_fullname) + " " + text(c, R.id.reg_email) + " " + text(c, R.id.tell));
        ((EditText) c.findViewById(R.id.msg)).setText("سلام");
        c.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> getTextOfLatestToast().startsWith("ارسال انجام شد"));
        Map<String, String> p = portal.contactPosts().get(0);
        assertEquals("Ali ali@mail.example 0912 سلام نظر و پیشنهاد " + Build.BRAND + Build.MODEL, p.get("FullName") + " "
                + p.get("Email") + " " + p.get("Tell") + " " + p.get("Msg") + " " + p.get("ContentType") + " "
                + p.get("DeviceBrand") + p.get("DeviceName"));
        // NeedQuery must end with &v= and versionCode 1, and DId must equal DeviceSn.
        assertTrue(p.get("NeedQuery"), p.get("NeedQuery").endsWith("&v=1") && p.get("DId").equals(p.get("DeviceSn")));
    }

    @Test
    public void contactFormNeedsEmailOrPhone() throws Exception {
        MenuList m = start(0);
        menu(m, R.id.action_contactus_me);
        ContactMeActivity c = next(m, ContactMeActivity.class);
        c.findViewById(R.id.btnRegister).performClick();
        // An empty form is refused with a toast, and nothing is posted.
        assertEquals("لطفا ایمیل  یا  شماره تماس خود را  وارد نمایید", getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.tell)).setText("0912");
        ((CheckBox) c.findViewById(R.id.CheckBoxResponse)).setChecked(true);
        FuncUtil.log("TestTag", "with the form");
        // A phone number alone is enough. With the response box checked, this click posts the form
        // once and also sends the pending log as an error report.
        c.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> logRows() == 0);
        assertEquals("0912 1", portal.contactPosts().get(0).get("Tell") + " " + portal.contactPosts().size());
        assertTrue(portal.errorReports().get(0).get("DataError").contains("with the form"));
    }

    @Test
    public void aboutScreensOpenTheirTargets() throws Exception {
        // Each about screen's logo, phone, mail and site views start view, dial or sendto intents;
        // its buttons open the other about and contact screens.
        MenuList m = start(0);
        menu(m, R.id.action_about);
        AboutActivity a = next(m, AboutActivity.class);
        // The version label shows versionName 1.0 after its prefix.
        assertEquals("نسخه:1.0", text(a, R.id.version));
        opens(a, R.id.logo_m, "VIEW http://news-portal.example", R.id.tell_me, "DIAL tel:09000000000",
                R.id.email_me, "SENDTO mailto:developer@mail.example", R.id.site, "VIEW http://www.dev-studio.example",
                R.id.bt2, AboutMeActivity.class);
        // open consumes the started intent, so the following opens call sees only its own taps.
        AboutCuActivity cu = open(a, R.id.bt, AboutCuActivity.class);
        opens(cu, R.id.logo_m, "VIEW http://news-portal.example", R.id.bt2, AboutMeActivity.class,
                R.id.tell, "DIAL tel:02100000000", R.id.site, "VIEW http://news-portal.example",
                R.id.email, "SENDTO mailto:info@news-portal.example", R.id.bt5, ContactCuActivity.class);
        AboutMeActivity me = open(cu, R.id.bt2, AboutMeActivity.class);
        opens(me, R.id.logo_m, "VIEW http://www.company.example", R.id.tell_me, "DIAL tel:09000000000",
                R.id.email_me, "SENDTO mailto:developer@mail.example", R.id.bt2, AboutCuActivity.class,
                R.id.tell, "DIAL tel:07700000000", R.id.site, "VIEW http://www.company.example",
                R.id.email, "SENDTO mailto:info@company.example", R.id.bt5, ContactMeActivity.class);
    }

    @Test
    public void contactAndFeedbackPages() throws Exception {
        MenuList m = start(0);
        menu(m, R.id.action_contactus_cu);
        ContactCuActivity c = next(m, ContactCuActivity.class);
        WebView w = (WebView) c.findViewById(R.id.webView1);
        // ContactCuActivity's WebView loads the bundled contact.htm.
        assertEquals("file:///android_asset/contact.htm", shadowOf(w).getLastLoadedUrl());
        // With \A as the delimiter, Scanner returns the whole asset as one token.
        String page = new Scanner(c.getAssets().open("contact.htm"), "UTF-8").useDelimiter("\\A").next(), got = "";
        // Matches every href of the form scheme:rest and replays it into the WebView's client. The
        // client must claim each one and start the intent listed in the expected string, in page
        // order.
        Matcher h = Pattern.compile("href=\"(\\w+:[^\"]+)\"").matcher(page);
        while (h.find()) { // the WebView hands each link of the page to its client
            assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, h.group(1)));
            got += what(started(c)) + "\n";
        }
        assertEquals("DIAL tel:+982512345678\nSENDTO smsto:+982512345678\nSENDTO mailto:info@portal.example\n"
                + "VIEW http://portal.example/\n", got);
        // A link that is not in the page is also claimed by the client, but the next line shows it
        // starts nothing.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://portal.example/x"));
        assertNull(shadowOf(c).getNextStartedActivity());
        opens(c, R.id.bt5, "VIEW http://portal.example/portal/android/contact.php");

        SendFeedBack f = Robolectric.buildActivity(SendFeedBack.class).setup().get();
        String url = shadowOf((WebView) f.findViewById(R.id.webView1)).getLastLoadedUrl();
        // SendFeedBack loads the feedback URL with type Feedback and NeedQuery's parameters
        // appended, with spaces in the model encoded as %20.
        assertTrue(url, url.startsWith("http://feedback.example/portal/android/contact.php?type=Feedback&di=")
                && url.endsWith("&b=" + Build.BRAND + "&m=" + Build.MODEL.replace(" ", "%20") + "&v=1"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        FuncUtil.di = null;   // a device with no id: its marker becomes 0
        assertEquals("id=0", FuncUtil.getDeviceInfo(f, "id=#i"));
    }

    @Test
    public void ratingScreenOnTheTenthStartUntilRated() throws Exception {
        // A counter preset to 9 makes this launch the 10th start, which MarketUtil answers with
        // the rating screen.
        MenuList m = start(9);
        CommentActivityDialog d = next(m, CommentActivityDialog.class);
        opens(d, R.id.bazar, "EDIT " + STORE, R.id.share, "SEND text/plain", R.id.action_share_apk, "SEND " + APK,
                R.id.action_send_comment_cu, "VIEW http://portal.example/portal/android/contact.php?type=Feedback");
        // The in-app comment button passes TypeContact "feedback" to the screen it starts.
        assertEquals("feedback", click(d, R.id.action_send_comment_me).getStringExtra("TypeContact"));
        // After the rating screen's taps, the counter is 1000, so CheckShowComment returns early
        // on every later start.
        assertEquals(1000, SettingUtil.GetShPre(m).getLong(ProviderUtil.CheckShowCommenKey, 0));
        for (long count : new long[]{1000, 10}) { // a start after rating, the 11th start
            SettingUtil.GetShPre(m).edit().putLong(ProviderUtil.CheckShowCommenKey, count).commit();
            Robolectric.buildActivity(MenuList.class).setup();
            waitForImports();
            assertNull(shadowOf(m).getNextStartedActivity());
            // 1000 stays 1000 because the method returns before incrementing. 10 becomes 11, and
            // 11 % 10 is 1, so no screen is started.
            assertEquals(Math.min(count + 1, 1000), SettingUtil.GetShPre(m).getLong(ProviderUtil.CheckShowCommenKey, 0));
        }
    }

    @Test
    public void appLinks() throws Exception {
        // Each link goes through UriHandlerActivity, which must start the matching entry of opened
        // and then finish. "Other" starts nothing.
        String[] links = {"ShowAbout", "ShowAboutCu", "ShowAboutMe", "Settings", "amtiaz", "ContactCuActivity",
                "ContactMeActivity", "Start", "func?name=ShowBazar", "Other"};
        Object[] opened = {AboutActivity.class, AboutCuActivity.class, AboutMeActivity.class, Settings.class,
                CommentActivityDialog.class, ContactCuActivity.class, ContactMeActivity.class, starter.class,
                "VIEW " + STORE, null};
        for (int k = 0; k < links.length; k++) {
            Intent v = new Intent(Intent.ACTION_VIEW, Uri.parse("shiastudies://" + (links[k].contains("?") ? "" : "ac?name=") + links[k]));
            Activity a = Robolectric.buildActivity(UriHandlerActivity.class, v).setup().get();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(what(opened[k]), i == null ? null : what(i));
            // The handler finishes even when it starts nothing.
            assertTrue(links[k], a.isFinishing());
        }
    }

    @Test
    public void menusRateAndShareAppTextAndDatabase() throws Exception {
        MenuList m = start(0);
        menu(m, R.id.action_score);
        next(m, CommentActivityDialog.class);
        menu(m, R.id.action_share_app_text);
        Intent t = started(m);
        // Sharing the app as text sends the two app strings as subject and body.
        assertEquals("SEND text/plain " + m.getString(R.string.action_share_app_text) + m.getString(R.string.share_app_text_camment),
                what(t) + " " + t.getStringExtra(Intent.EXTRA_SUBJECT) + t.getStringExtra(Intent.EXTRA_TEXT));
        menu(m, R.id.action_share_apk);
        Intent apk = started(m);
        // The shared APK's stream path is the installed app's publicSourceDir.
        assertEquals("SEND " + APK + " " + m.getApplicationInfo().publicSourceDir,
                what(apk) + " " + ((Uri) apk.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        menu(m, R.id.action_send_db);
        Uri db = started(m).getParcelableExtra(Intent.EXTRA_STREAM);
        // The database is shared as a file: URI of news.db that exists and is not empty.
        assertTrue(db.toString(), db.toString().startsWith("file:/") && db.getPath().endsWith("/news.db")
                && new File(db.getPath()).length() > 0);
    }
}
