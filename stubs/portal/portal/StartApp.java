/*
 * The start command (README): runs the launcher screen under Robolectric, the Android host here,
 * with the portal stand-in serving, and prints what the category list then shows.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package portal;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ixrato.rss.shiastudies.MenuList;
import ixrato.rss.shiastudies.starter;
import ixrato.utility.rss.AsyncImport;
import rss.hajizadeh.shiastudies.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalStub portal = PortalStub.start();
        try {
            starter splash = Robolectric.buildActivity(starter.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                run();
                next = shadowOf(splash).getNextStartedActivity();
            }
            System.out.println("starter opened " + next.getComponent().getShortClassName());
            MenuList menu = Robolectric.buildActivity(MenuList.class, next).setup().get();
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) menu.findViewById(R.id.swipeRefreshLayout);
            for (int i = 0; i < 200 && (importing() || refresh.isRefreshing()); i++)
                run();
            ListView list = (ListView) menu.findViewById(R.id.list_category);
            ListAdapter rows = list.getAdapter();
            System.out.println("MenuList shows " + rows.getCount() + " rows:");
            for (int i = 0; i < rows.getCount(); i++) {
                View row = rows.getView(i, null, list);
                TextView title = (TextView) row.findViewById(R.id.title);
                TextView counter = (TextView) row.findViewById(R.id.counter);
                if (title == null)
                    System.out.println("  (hidden row)");
                else
                    System.out.println("  " + title.getText() + "  [" + counter.getText() + "]");
            }
        } finally {
            portal.stop();
        }
    }

    static boolean importing() {
        for (int i = 0; i < AsyncImport.AsyncTaskList.size(); i++)
            if (AsyncImport.AsyncTaskList.valueAt(i).State != 5) return true;
        return false;
    }

    static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
