/*
 * A Robolectric test of the launch path: starter is set up, the test polls until it queues
 * MenuList, takes that screen, waits for imports, and checks that the category list has 11 rows
 * and shows the seeded title first. It also checks that QuickUtil.GetInt returns the given default
 * when the bundle lacks the key.
 */
package ixrato;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixrato.rss.shiastudies.MenuList;
import ixrato.rss.shiastudies.starter;
import ixrato.utility.QuickUtil;
import rss.hajizadeh.shiastudies.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void starterOpensMenuListWithTheSeededCategories() throws Exception {
        starter s = Robolectric.buildActivity(starter.class).setup().get();
        // Peeking leaves the intent queued for next() to take.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        MenuList m = next(s, MenuList.class);
        waitForImports();
        ListView list = (ListView) m.findViewById(R.id.list_category);
        assertEquals(11, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("مطالب ویژه", first.getText().toString());
        Bundle other = new Bundle();   // extras without the start flag: MenuList's default (1) holds
        other.putInt("CatPo", 2);
        assertEquals(1, QuickUtil.GetInt(other, "notstartnormal", 1));
    }
}
