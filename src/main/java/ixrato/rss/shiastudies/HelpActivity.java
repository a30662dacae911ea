/*
 * Shows a swipeable set of help images, chosen by the "type" integer extra, with a line page
 * indicator and Next/Back buttons. onCreate builds the list of image names, hands it to
 * FullScreenImageAdapter behind the ViewPager and links the indicator to the pager; action moves
 * one page at a time.
 */
package ixrato.rss.shiastudies;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.LinePageIndicator;

import ixrato.UControls.BaseActivity;
import ixrato.UControls.FullScreenImageAdapter;
import ixrato.utility.FuncUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import java.util.ArrayList;

import rss.hajizadeh.shiastudies.R;

public class HelpActivity extends BaseActivity {


    private ViewPager viewPager;
    private FullScreenImageAdapter adapter2;
    public static Preference preference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_help);

        SettingUtil.overridePendingTransition(this, false);
        Bundle b = getIntent().getExtras();
        viewPager = (ViewPager) findViewById(R.id.pager);
        ArrayList<String> _imagePaths = new ArrayList<String>();


        // Types 1 to 4 each select a fixed set of image names; any other value leaves the list
        // empty, so the pager shows no pages.
        if (b.getInt("type", 0) == 1) {
            _imagePaths.add("help_start");
            _imagePaths.add("help_cat_a");
            _imagePaths.add("help_cat_b");
        }
        if (b.getInt("type", 0) == 2) {

            _imagePaths.add("help_list_a");
            _imagePaths.add("help_list_b");
            _imagePaths.add("help_list_c");
            _imagePaths.add("help_list_d");
        }
        if (b.getInt("type", 0) == 3) {

            _imagePaths.add("help_show_a");
            _imagePaths.add("help_show_b");
        }
        if (b.getInt("type", 0) == 4) {
            _imagePaths.add("help_share");

        }

        adapter2 = new FullScreenImageAdapter(this, _imagePaths);
        viewPager.setAdapter(adapter2);
        LinePageIndicator mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);


        // Runs last, so the font is applied to every child of the root layout after the pager and
        // indicator are set up.
        QuickUtil.SetFontChilds(this.findViewById(R.id.rlayout));

    }

    public void action(View v) {
        try {

            // Only the Next and Back ids are handled; clicks from other views do nothing.
            switch (v.getId()) {
                case R.id.btnNext:
                    // ViewPager clamps out-of-range indexes, so Next on the last page or Back on
                    // the first leaves the page unchanged.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    break;
                case R.id.btnBack:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    break;
            }

        } catch (Exception e) {
            FuncUtil.log("action", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the pending transition again as the activity leaves, with the flag set to true
        // instead of the false used in onCreate.
        SettingUtil.overridePendingTransition(this, true);
    }

}
