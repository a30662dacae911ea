package ixrato;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.List;

import ixrato.UControls.*;
import ixrato.rss.shiastudies.*;
import ixrato.rss.shiastudies.MainActivity;
import ixrato.utility.IOUtil;
import ixrato.utility.SettingUtil;
import rss.hajizadeh.shiastudies.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    /**
     * Each constant is the full tag of one Settings control, which findViewWithTag matches with
     * equals, so every character counts. The parts read as Setting, the stored type, the
     * preference key and the value shown when the key is unset. The first test confirms that last
     * part for TITLE (17.0), IMG (1), CHECK (true) and WAIT (10). WAIT carries one more trailing
     * field.
     */
    static final String TITLE = "Setting:Float:news_item_font_size_title:17", DESC = "Setting:Float:news_item_font_size_description:15",
            ANIM = "Setting:String:anim_news_item:news_item", ZOOM = "Setting:Int:font_size_news_show:0",
            IMG = "Setting:Int:show_img:1", CHECK = "Setting:Bool:check_site:true", WAIT = "Setting:Int:check_site_wifi_time:10:10";

    /**
     * Every test seeds and checks state through this file, so a value put here before an activity
     * is built is what that screen shows, and a read after leave() sees what the screen wrote.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The activity that `from` started, created and resumed, with its controller. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Takes the intent off Robolectric's queue of started activities, so a second call gives
        // the next one. If nothing was started, i is null and getComponent throws instead of
        // failing an assertion.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Building from the same intent passes its extras to the new screen. setup() runs create,
        // start, post-create, resume and visible.
        return Robolectric.buildActivity(type, i).setup();
    }

    /**
     * Acts as a tap on the item by looking it up in the Toolbar with id action_bar, so the menu
     * must already be inflated there by setup time; a missing id gives a null item.
     */
    static void menu(Activity a, int id) {
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(id));
    }

    /**
     * Requires that the screen finished itself before it is walked through pause, stop and
     * destroy. Values are asserted after destroy, so anything the screen writes on the way down is
     * included.
     */
    static void leave(ActivityController<?> c) {
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    /**
     * Searches only under main_layout_setting. The unchecked cast lets each caller choose the view
     * type, so a wrong type fails there with ClassCastException, and a missing tag gives null.
     */
    static <V extends View> V tagged(Activity a, String tag) {
        return (V) a.findViewById(R.id.main_layout_setting).findViewWithTag(tag);
    }

    /**
     * The selected value is turned into text, so a Float reads as "17.0" and an Int as "1", which
     * is why the expected values are written that way.
     */
    static String value(Activity a, String tag) {
        return String.valueOf(((UcSpinner) tagged(a, tag)).getSelectedItemValue());
    }

    /**
     * Requires a non-negative return from setSelectedItemValue, so a value the spinner does not
     * accept stops the test here instead of leaving the old choice in place.
     */
    static void choose(Activity a, String tag, String v) {
        assertTrue(((UcSpinner) tagged(a, tag)).setSelectedItemValue(v) >= 0);
    }

    /**
     * Clicks a button of the newest dialog, then idles the main looper so that whatever the click
     * posted to the main thread has run before the caller asserts.
     */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MenuList menuList() throws Exception {
        // Static fields outlive each test within one JVM, so this flag is cleared by hand.
        GetLastNewsIService.IsinitService = false; // a new process
        prefs().edit().putBoolean("is_show_help_catV2", true).commit();
        starter s = Robolectric.buildActivity(starter.class).setup().get();
        // starter opens the next screen later, not during setup, so the test polls until an intent
        // is queued. Peeking leaves that intent in place for next() to take.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        return next(s, MenuList.class);
    }

    static long interval() {
        List<ShadowAlarmManager.ScheduledAlarm> l =
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
        // The last entry is the most recent schedule. With no alarm set, get(-1) throws. Intervals
        // are in milliseconds.
        return l.get(l.size() - 1).interval;
    }

    @Test
    public void settingsFromTheSlideMenuShowsDefaultsAndLeavingAppliesTheValues() throws Exception {
        MenuList m = menuList();
        waitForImports();
        ListView cats = (ListView) m.findViewById(R.id.list_category);
        // Taps the first category so that MainActivity opens for it, as the open() check that
        // follows requires.
        cats.performItemClick(cats.getChildAt(0), 0, 0);
        ActivityController<MainActivity> mc = open(m, MainActivity.class);
        MainActivity news = mc.get();
        ((DrawerLayout) news.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        ListView menu2 = (ListView) news.findViewById(R.id.list_slidermenu2);
        // The third entry of the second slide menu must start Settings, or open() fails.
        menu2.performItemClick(menu2.getChildAt(2), 2, 2);
        // MainActivity is paused while Settings is in front, and later resumed, as it would be
        // when Settings closes.
        mc.pause();
        ActivityController<Settings> c = open(news, Settings.class);
        Settings st = c.get();
        assertEquals("17.0", value(st, TITLE));
        assertEquals("1", value(st, IMG));
        assertTrue(((CheckBox) tagged(st, CHECK)).isChecked());
        assertEquals(10, ((SeekBar) tagged(st, WAIT)).getProgress());

        choose(st, TITLE, "21.0");
        choose(st, IMG, "0");
        ((SeekBar) tagged(st, WAIT)).setProgress(30);
        menu(st, R.id.action_save);
        leave(c);
        // Choosing "21.0" on a Float tag stores 21f. The delta of 0 demands exact equality.
        assertEquals(21f, prefs().getFloat("news_item_font_size_title", 0), 0);
        assertEquals(0, prefs().getInt("show_img", -1));
        assertEquals(30, prefs().getInt("check_site_wifi_time", -1));
        mc.resume();
        ListView list = (ListView) news.findViewById(R.id.list);
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        // The title size is given in sp, and getTextSize returns pixels: 21 × scaledDensity, for
        // example 21.0 at a scaledDensity of 1. The 0.01 tolerance covers float rounding.
        assertEquals(21 * news.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
        // A WebViewNews built after the save reads show_img=0 and does not load images on its own.
        assertFalse(new WebViewNews(news).getSettings().getLoadsImagesAutomatically());
        // The stored wait of 30 is in minutes: 30 × 60 × 1000 = 1,800,000 ms between alarms.
        assertEquals(30 * 60 * 1000, interval());
    }

    @Test
    public void cancelLeavesTheValuesAndResetAsksThenShowsTheDefaults() throws Exception {
        // Seeded before the app starts, so Settings must show the stored 0 and not the tag's 1.
        prefs().edit().putInt("show_img", 0).commit();
        MenuList m = menuList();
        menu(m, R.id.action_setting);
        ActivityController<Settings> c = open(m, Settings.class);
        assertEquals("0", value(c.get(), IMG));
        choose(c.get(), IMG, "1");
        choose(c.get(), TITLE, "13.0");
        // Cancel must finish without writing anything: show_img keeps 0, and the title size key is
        // never created.
        menu(c.get(), R.id.action_cancel);
        leave(c);
        assertEquals(0, prefs().getInt("show_img", -1));
        assertFalse(prefs().contains("news_item_font_size_title"));

        c = Robolectric.buildActivity(Settings.class).setup();
        // The reset button asks first. The negative answer must leave the stored 0 alone.
        c.get().findViewById(R.id.btn_reset_setting).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, prefs().getInt("show_img", -1));
        // The toolbar refresh action also asks. Confirming removes the keys and finishes the
        // screen.
        menu(c.get(), R.id.action_refresh);
        answer(AlertDialog.BUTTON_POSITIVE);
        leave(c);
        // Reset removes the key instead of writing a default value into it.
        assertFalse(prefs().contains("show_img"));
        // The Settings that the reset starts shows IMG's tag value of 1, since the key is gone.
        assertEquals("1", value(next(c.get(), Settings.class), IMG));
    }

    @Test
    public void resetHelpAndClearCache() throws Exception {
        String[] flags = {"is_show_help_catV2", "is_show_help_listV2", "is_show_help_showV2", "is_help_shareV2"};
        for (String k : flags) prefs().edit().putBoolean(k, true).commit();
        Settings st = Robolectric.buildActivity(Settings.class).setup().get();
        // Reading with a default of true and getting false shows that each flag is stored as
        // false, not removed.
        st.findViewById(R.id.btn_reset_help).performClick();
        for (String k : flags) assertFalse(k, prefs().getBoolean(k, true));

        // Set again so that the end of the test can show that clearing the cache leaves
        // preferences alone.
        prefs().edit().putBoolean("is_show_help_catV2", true).commit();
        File cached = new File(st.getCacheDir(), "page.html"), file = new File(st.getFilesDir(), "saved.txt");
        // createNewFile returns false for a file that already exists, so both files must be new
        // here for the existence checks below to mean anything.
        assertTrue(cached.createNewFile() && file.createNewFile());
        // the weekly check (no stamp yet: due) empties the cache folder, not the app's data
        IOUtil.ChackCacheSize(st);
        assertTrue(!cached.exists() && file.exists());
        assertTrue(new File(st.getCacheDir(), "page.html").createNewFile());
        // The button removes more than the weekly check does: the file in the files folder goes
        // too, and a toast with the cach_clear text confirms.
        st.findViewById(R.id.btn_cach_clear).performClick();
        assertFalse(cached.exists() || file.exists());
        assertEquals(st.getString(R.string.cach_clear), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("is_show_help_catV2", false));

        // the older settings screen's reset clears the flags that the tours read
        for (String k : flags) prefs().edit().putBoolean(k, true).commit();
        // ACSettings is a preference screen, so its items are reached by key through tap() rather
        // than by view id.
        tap(Robolectric.buildActivity(ACSettings.class).setup(), "reset_help");
        for (String k : flags) assertFalse(k, prefs().getBoolean(k, true));
    }

    /** Taps the preference screen's item of the given key. */
    static void tap(ActivityController<ACSettings> ac, String key) {
        ListView l = ac.get().getListView();
        // Walks the adapter until the item is the very Preference object for that key; the
        // comparison is by identity. A key not on the screen runs past the end and throws.
        int pos = 0;
        while (l.getAdapter().getItem(pos) != ac.get().findPreference(key)) pos++;
        // The preference list handles the click by position, so no child view is passed.
        l.performItemClick(null, pos, pos);
    }

    /** Taps the interval preference: the preference screen pauses and the seek bar screen opens. */
    static ActivityController<SettingSeekBar> seekBar(ActivityController<ACSettings> ac) {
        tap(ac, "check_site_wifi_time");
        // The preference screen is paused while the seek bar screen is in front, and back()
        // resumes it.
        ac.pause();
        return open(ac.get(), SettingSeekBar.class);
    }

    static void back(ActivityController<SettingSeekBar> c, ActivityController<ACSettings> ac) {
        leave(c);
        ac.resume();
    }

    @Test
    public void intervalPreferenceOpensTheSeekBarWhichStoresOnOkAndBackNotOnCancel() throws Exception {
        GetLastNewsIService.IsinitService = false;
        ActivityController<ACSettings> ac = Robolectric.buildActivity(ACSettings.class).setup();
        ListAdapter items = ac.get().getListView().getAdapter();
        // Comparing the exact class leaves out subclasses such as CheckBoxPreference.
        for (int i = 0; i < items.getCount(); i++)     // every plain item answers a tap
            if (items.getItem(i).getClass() == Preference.class)
                assertNotNull(((Preference) items.getItem(i)).getOnPreferenceClickListener());
        ActivityController<SettingSeekBar> c = seekBar(ac);
        Activity sb = c.get();
        TextView val = (TextView) sb.findViewById(R.id.val), alert = (TextView) sb.findViewById(R.id.alert);
        SeekBar bar = (SeekBar) sb.findViewById(R.id.seekBar1);
        assertEquals(ac.get().findPreference("check_site_wifi_time").getTitle(),
                ((TextView) sb.findViewById(R.id.title)).getText().toString());
        // The seek bar starts at 10, the value WAIT shows when nothing is stored.
        assertEquals("10", val.getText().toString());
        // Each step is one minute, so 720 caps the interval at 12 hours.
        assertEquals(720, bar.getMax());
        // Two plus taps and one minus from 10 give 10 + 1 + 1 − 1 = 11, so each tap moves by one.
        sb.findViewById(R.id.plus).performClick();
        sb.findViewById(R.id.plus).performClick();
        sb.findViewById(R.id.minus).performClick();
        assertEquals("11", val.getText().toString());
        bar.setProgress(0);
        // A progress of 0 shows this warning, and any other progress clears it.
        assertEquals("این مقدار یعنی غیر فعال باشد", alert.getText().toString());
        bar.setProgress(45);
        assertEquals("", alert.getText().toString());
        sb.findViewById(R.id.ok).performClick();
        back(c, ac);
        assertEquals(45, prefs().getInt("check_site_wifi_time", -1));

        c = seekBar(ac);
        assertEquals(45, ((SeekBar) c.get().findViewById(R.id.seekBar1)).getProgress());
        c.get().findViewById(R.id.plus).performClick();
        // Plus moves the bar to 46, but cancel finishes without storing, so 45 stays.
        c.get().findViewById(R.id.cancel).performClick();
        back(c, ac);
        assertEquals(45, prefs().getInt("check_site_wifi_time", -1));

        c = seekBar(ac);
        c.get().findViewById(R.id.minus).performClick();
        // Minus makes 44, and the back key stores it the way OK does.
        c.get().onBackPressed();
        back(c, ac);
        assertEquals(44, prefs().getInt("check_site_wifi_time", -1));
        ac.pause();
        // The alarm scheduled last now uses 44 × 60 × 1000 = 2,640,000 ms.
        assertEquals(44 * 60 * 1000, interval());

        ac.resume();
        c = seekBar(ac);       // minus at 0: the bar and the stored value stay 0
        ((SeekBar) c.get().findViewById(R.id.seekBar1)).setProgress(0);
        c.get().findViewById(R.id.minus).performClick();
        c.get().findViewById(R.id.ok).performClick();
        back(c, ac);
        assertEquals(0, prefs().getInt("check_site_wifi_time", -1));
    }

    /** Opens the link as Android would: the intent resolves to UriHandlerActivity. */
    static boolean link(String query) {
        // Builds the VIEW intent a tapped link gives. k holds one or more comma-separated keys, v
        // the value and t the type name.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("shiastudies://setting?" + query));
        // Resolving through the package manager checks that the app's manifest routes this scheme
        // to UriHandlerActivity.
        assertEquals(UriHandlerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name);
        // The result is whether the handler finished itself during setup.
        return Robolectric.buildActivity(UriHandlerActivity.class, i).setup().get().isFinishing();
    }

    @Test
    public void settingLinksStoreTheValueUnderEachKeyAndClose() {
        // One link with two comma-separated keys stores 19f under both of them.
        assertTrue(link("k=news_item_font_size_title,news_item_font_size_description&v=19&t=Float"));
        assertEquals(19f, prefs().getFloat("news_item_font_size_title", 0), 0);
        assertEquals(19f, prefs().getFloat("news_item_font_size_description", 0), 0);
        link("k=anim_news_item&v=fade_in&t=String");
        link("k=font_size_news_show&v=-5&t=Int");
        link("k=check_site&v=false&t=Bool");
        assertEquals("fade_in", prefs().getString("anim_news_item", null));
        assertEquals(-5, prefs().getInt("font_size_news_show", 0));
        assertFalse(prefs().getBoolean("check_site", true));
        // a key that the settings screen does not show, or not as that type, a value that does not
        // parse for its type, or an unknown type: nothing stored, still closes
        assertTrue(link("k=" + ProviderUtil.CheckShowCommenKey + "&v=1000&t=Long") && link("k=check_site_wifi_time&v=5&t=Long")
                && link("k=show_img&v=abc&t=Int") && link("k=check_site_play_sound&v=1&t=Double"));
        assertFalse(prefs().contains(ProviderUtil.CheckShowCommenKey) || prefs().contains("check_site_wifi_time")
                || prefs().contains("show_img") || prefs().contains("check_site_play_sound"));
    }

    @Test
    public void eachTaggedTypeIsReadAndWrittenBackAndAnUnlistedValueFallsToTheFirstItem() {
        // Seeds a value of each tagged type (String, Float, Int, Bool) plus the seek bar's, all
        // different from the tags' values, so each shown value proves it was read.
        prefs().edit().putString("anim_news_item", "fade_in").putFloat("news_item_font_size_title", 19f)
                .putInt("font_size_news_show", 20).putBoolean("check_site", false).putInt("check_site_wifi_time", 45)
                .putFloat("news_item_font_size_description", 16f).commit();
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
        Settings st = c.get();
        assertEquals("fade_in", value(st, ANIM));
        assertEquals("19.0", value(st, TITLE));
        assertEquals("20", value(st, ZOOM));
        assertFalse(((CheckBox) tagged(st, CHECK)).isChecked());
        assertEquals(45, ((SeekBar) tagged(st, WAIT)).getProgress());
        assertEquals("11.0", value(st, DESC)); // 16 is not among the items: the first one shows
        menu(st, R.id.action_save);
        leave(c);
        assertEquals("fade_in", prefs().getString("anim_news_item", null));
        assertEquals(19f, prefs().getFloat("news_item_font_size_title", 0), 0);
        assertEquals(20, prefs().getInt("font_size_news_show", 0));
        assertFalse(prefs().getBoolean("check_site", true));
        assertEquals(45, prefs().getInt("check_site_wifi_time", 0));
        // Saving writes back what the screen shows, so the unlisted 16 becomes the first item's
        // 11.
        assertEquals(11f, prefs().getFloat("news_item_font_size_description", 0), 0);
        // Saving also sets the static SettingUtil.Rss_anim_id to the animation resource named by
        // the chosen "fade_in".
        assertEquals(R.anim.fade_in, SettingUtil.Rss_anim_id);
    }
}
