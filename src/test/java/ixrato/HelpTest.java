/*
 * Robolectric tests for the first-start help: the offer dialog MenuList shows, the category tour
 * of tips, the one-time tours on the news list, reading and share screens, and the paged help
 * screen HelpActivity. Tips are found by scanning the window's decor view for a TextView with a
 * given string. The main looper's clock is moved by hand with idle, so timed steps run on demand.
 * Each tour's seen state lives in default shared preferences, which the tests read, and which they
 * seed to choose which tours run.
 */
package ixrato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import ixrato.rss.shiastudies.HelpActivity;
import ixrato.rss.shiastudies.MainActivity;
import ixrato.rss.shiastudies.MenuList;
import ixrato.rss.shiastudies.ProviderUtil;
import ixrato.rss.shiastudies.Settings;
import ixrato.rss.shiastudies.ShareContent;
import ixrato.rss.shiastudies.ShowNews;
import ixrato.rss.shiastudies.starter;
import rss.hajizadeh.shiastudies.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AppTest {
    /**
     * Preference keys of the four tours; declining the offer must set every one of them to true.
     */
    static final String[] FLAGS = {"is_show_help_catV2", "is_show_help_listV2", "is_show_help_showV2", "is_help_shareV2"};

    static SharedPreferences prefs() {
        // The default preferences of Robolectric's application, the same store the tours read and
        // write.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock ahead by ms and runs each task due by then; idle(0)
        // runs only what is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MenuList firstStart() throws Exception {
        // starter opens MenuList itself, so the test waits for that start and then takes the
        // MenuList through AppTest's next.
        starter s = Robolectric.buildActivity(starter.class).setup().get();
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        return next(s, MenuList.class);
    }

    /** Answers the help offer. */
    static void answer(MenuList m, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest alert dialog is the help offer before clicking, so a different
        // dialog fails here instead of being answered.
        assertEquals(m.getString(R.string.start_app), shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        // The click's follow-up work is posted to the main looper; idle(0) runs it before the
        // caller checks preferences or tips.
        idle(0);
    }

    /** The shown tip with this text (tips are views added to the window's decor view), or null. */
    static View tip(Activity a, int text) {
        // Only direct children of the decor view are checked, so a tip nested deeper is reported
        // as null.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TextView
                    && a.getString(text).equals(((TextView) decor.getChildAt(i)).getText().toString()))
                return decor.getChildAt(i);
        return null;
    }

    /** Waits until the category tour shows its first tip (and the close tip). */
    static void tourStarts(MenuList m) throws Exception {
        waitForImports();
        waitFor(() -> tip(m, R.string.help_cat_action_refresh) != null);
        // The refresh tip comes with the close tip, and by then the category tour is already
        // marked seen.
        assertNotNull(tip(m, R.string.cancel_help));
        assertTrue(prefs().getBoolean("is_show_help_catV2", false));
    }

    @Test
    public void decliningTheOfferMarksEveryTourSeen() throws Exception {
        MenuList m = firstStart();
        answer(m, AlertDialog.BUTTON_NEGATIVE);
        // Passing the key as the message names the flag that was left unset.
        for (String k : FLAGS) assertTrue(k, prefs().getBoolean(k, false));
        waitForImports();
        // Three seconds on the clock give a delayed tour time to appear, so the null checks below
        // show that none was scheduled.
        idle(3000);
        assertNull(tip(m, R.string.cancel_help));
        assertNull(tip(m, R.string.help_cat_action_refresh));
    }

    @Test
    public void acceptingWaitsForTheCategoriesThenRunsTheTourTipByTip() throws Exception {
        MenuList m = firstStart();
        answer(m, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the wait for the categories
        // While the waiting dialog is up, no tip of the tour has been shown.
        assertNull(tip(m, R.string.help_cat_action_refresh));
        tourStarts(m);
        // Once the tour starts, the waiting dialog is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The tips that follow the refresh tip, in the order they must replace each other.
        int[] tips = {R.string.help_cat_title, R.string.help_cat_last_title, R.string.help_cat_settingcat,
                R.string.help_cat_refrashcat, R.string.help_cat_lcounter};
        // the first tip closes on its timeout, the next ones on a click
        waitFor(() -> tip(m, tips[0]) != null);
        // By the time the title tip shows, the refresh tip has closed by itself.
        assertNull(tip(m, R.string.help_cat_action_refresh));
        // Each click on tip i-1 must remove it and show tip i within the same idle step, e.g.
        // clicking help_cat_title brings help_cat_last_title.
        for (int i = 1; i < tips.length; i++) {
            tip(m, tips[i - 1]).performClick();
            idle(0);
            assertNull(tip(m, tips[i - 1]));
            assertNotNull(tip(m, tips[i]));
        }
        tip(m, tips[4]).performClick();
        idle(0);
        assertNull(tip(m, tips[4]));
        assertNull(tip(m, R.string.cancel_help)); // the end takes the close tip away too
    }

    @Test
    public void theCloseTipEndsTheTour() throws Exception {
        MenuList m = firstStart();
        answer(m, AlertDialog.BUTTON_POSITIVE);
        tourStarts(m);
        // Clicking the refresh tip moves on to the title tip; the close tip is then clicked in the
        // middle of the tour.
        tip(m, R.string.help_cat_action_refresh).performClick();
        idle(0);
        assertNotNull(tip(m, R.string.help_cat_title));
        tip(m, R.string.cancel_help).performClick();
        idle(0);
        assertNull(tip(m, R.string.cancel_help));
        assertNull(tip(m, R.string.help_cat_title));
        // Thirty seconds on the clock show that no later tip comes back on a timeout after the
        // close.
        idle(30000);
        assertNull(tip(m, R.string.help_cat_last_title));
    }

    @Test
    public void newsListReadingAndShareToursRunOnceAndComeBackAfterResetHelp() throws Exception {
        // Marks the category tour seen, so only the news list, reading and share tours are under
        // test.
        prefs().edit().putBoolean("is_show_help_catV2", true).commit();
        MenuList m = firstStart();
        waitForImports();
        ListView cats = (ListView) m.findViewById(R.id.list_category);
        for (int round = 0; round < 3; round++) { // first open, second open, after "reset help"
            // Round 0 shows the tours, round 1 finds them seen, and round 2 shows them again after
            // the reset.
            boolean tour = round != 1;
            // Clicks the first category, then the first news row, then the share action, checking
            // each screen for its tour's tip after a second on the clock.
            cats.performItemClick(cats.getChildAt(0), 0, 0);
            MainActivity news = next(m, MainActivity.class);
            idle(1000);
            assertEquals(tour, tip(news, R.string.help_list_action_view) != null);
            ListView list = (ListView) news.findViewById(R.id.list);
            list.performItemClick(list.getChildAt(0), 0, 0);
            ShowNews show = next(news, ShowNews.class);
            idle(1000);
            assertEquals(tour, tip(show, R.string.help_show_action_Shared) != null);
            // The share action is chosen by passing the toolbar's menu item straight to
            // onOptionsItemSelected, which starts ShareContent.
            show.onOptionsItemSelected(((Toolbar) show.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_Shared));
            ShareContent share = next(show, ShareContent.class);
            idle(1000);
            assertEquals(tour, tip(share, R.string.help_share_copytext) != null);
            // Between rounds 1 and 2 the reset help button in Settings clears the seen flags, so
            // round 2 expects the tours again.
            if (round == 1)
                Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.btn_reset_help).performClick();
        }
    }

    @Test
    public void helpScreenPagesThroughItsTypesImagesOnce() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks for help type 2 under the key help_list; the start is delayed, with nothing started
        // at 2400 ms and HelpActivity started by 2500 ms.
        ProviderUtil.ShowHelpActivity(host, "help_list", 2);
        idle(2400);
        assertNull(shadowOf(host).peekNextStartedActivity());
        idle(100);
        HelpActivity h = next(host, HelpActivity.class);
        // The key is set in preferences once the screen is started, and this is what blocks the
        // second call below.
        assertTrue(prefs().getBoolean("help_list", false));
        ViewPager pager = (ViewPager) h.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        View bNext = h.findViewById(R.id.btnNext), bBack = h.findViewById(R.id.btnBack);
        // Four next clicks from page 0 end on the last page, 3, since one back click then gives
        // page 2; next stops at the last page instead of running past it.
        for (int i = 0; i < 4; i++) bNext.performClick();
        bBack.performClick();
        idle(1000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.help_list_c, page(pager));
        // The indicator's page is read by reflection from its private mCurrentPage field and must
        // follow the pager to page 2.
        Field f = h.findViewById(R.id.indicator).getClass().getDeclaredField("mCurrentPage");
        f.setAccessible(true);
        assertEquals(2, f.getInt(h.findViewById(R.id.indicator)));
        // Three back clicks from page 2 stop at page 0 instead of going below it.
        bBack.performClick();
        bBack.performClick();
        bBack.performClick();
        idle(1000);
        assertEquals(0, pager.getCurrentItem());

        ProviderUtil.ShowHelpActivity(host, "help_list", 2); // once per key
        // Three seconds is longer than the delay seen above, so the lack of any start shows the
        // repeated key is refused.
        idle(3000);
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    /** The image resource of the current page (the one laid out at its index). */
    static int page(ViewPager pager) {
        // The pager keeps several pages as children; the current one is the child whose left edge
        // sits at currentItem times the pager width, e.g. page 2 at 2 * width.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
                return shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId();
        // When no child sits at that position, the result is 0, which matches no drawable.
        return 0;
    }

    @Test
    public void eachHelpTypeHasItsImagesAndAnOtherTypeNone() {
        // Expected page count for each help type from 0 to 5: types 0 and 5 have none, and type 2
        // has four, as in the paging test.
        int[] pages = {0, 3, 4, 2, 1, 0};
        for (int type = 0; type < pages.length; type++) {
            // Each type is passed as the int extra "type" of the intent that HelpActivity is built
            // with.
            Intent i = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("type", type);
            HelpActivity h = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
            assertEquals(pages[type], ((ViewPager) h.findViewById(R.id.pager)).getAdapter().getCount());
        }
    }
}
