/*
 * Splash screen: it animates the logo while a background task loads settings, initialises the
 * Sugar ORM, loads categories, marks the first start and schedules the repeating refresh. When
 * that work ends, it opens MenuList, waiting first when needed so the splash shows for about 1.2
 * seconds in total.
 */
package ixrato.rss.shiastudies;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import ixrato.ORM.SugarContext;
import ixrato.UControls.BaseActivity;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.utility.FuncUtil;
import ixrato.utility.SettingUtil;

import rss.hajizadeh.shiastudies.R;

public class starter extends BaseActivity {
    Context cx = null;
    Handler mHandler = null;
    long time = 0;

    /**
     * The logo fades in while sliding up from one of its own heights below its place, over 800 ms
     * after a 50 ms delay.
     */
    public void anim() {
        try {
            ImageView logo = (ImageView) findViewById(R.id.imageView1);
            AnimationSet anim = new AnimationSet(true);
            Animation transformation = new AlphaAnimation(0f, 1f);
            transformation.setDuration(800);
            anim.addAnimation(transformation);
            Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            trans.setDuration(800);
            anim.addAnimation(trans);
            anim.setStartOffset(50);
            logo.startAnimation(anim);
        } catch (Exception e) {
            FuncUtil.log("anim", e);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_starter);
        cx = this;
        anim();
        // Start time; onPostExecute turns it into elapsed time, then into the remaining delay.
        time = System.currentTimeMillis();
        new init().execute("");
    }

    private class init extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            try {
                // These steps run in order, and an exception skips the ones after it but still
                // returns "ok", so the menu opens anyway.
                SettingUtil.LoadSettings(getBaseContext());
                SugarContext.init(cx);
                CatUtil.GetCategory(getBaseContext(), true);
                SettingUtil.FirstStart(true, cx);
                GetLastNewsIService.RefreshRepeating(cx);
            } catch (Exception e) {

                log("init", e);
            }

            return "ok";
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // Keep the splash screen up for about 1.2 seconds in total
                time = System.currentTimeMillis() - time;
                // Example: if init took 500 ms, 700 ms remain, which is above 400, so the start is
                // posted with a 700 ms delay; if it took 900 ms, only 300 ms remain and the menu
                // opens at once.
                time = 1200L - time;
                if (time > 400) {
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(getApplicationContext(), MenuList.class);
                            i.putExtra("notstartnormal", 0);
                            startActivity(i);
                        }
                    }, time);
                } else {
                    Intent i = new Intent(getApplicationContext(), MenuList.class);
                    i.putExtra("notstartnormal", 0);
                    startActivity(i);
                }
            } catch (Exception e) {
                log("init onPostExecute", e);
            }
        }
    }
}
