package ixrato;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import ixrato.ORM.SugarContext;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.utility.SettingUtil;
import ixrato.utility.rss.AsyncImport;
import portal.PortalStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test of the app needs: the portal stand-in, fresh app statics, and waiting. */
public abstract class AppTest {
    protected PortalStub portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start();
        // The app keeps these in statics, which outlive one test's application.
        Field prefs = SettingUtil.class.getDeclaredField("sharedPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        SugarContext.context = RuntimeEnvironment.getApplication();
        SugarContext.init(RuntimeEnvironment.getApplication());
        CatUtil.needRefr = true;
        synchronized (AsyncImport.AsyncTaskList) {
            AsyncImport.AsyncTaskList.clear();
        }
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper (its clock too) until the condition holds, at most 20 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no feed import runs. */
    public static void waitForImports() throws Exception {
        // The import threads write the list while it is read here: a torn read counts as busy.
        waitFor(() -> {
            try {
                for (int i = 0; i < AsyncImport.AsyncTaskList.size(); i++)
                    if (AsyncImport.AsyncTaskList.valueAt(i).State != 5) return false;
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        });
    }

    /** The activity that the given one started next, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", i != null);
        assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        return c.get();
    }
}
