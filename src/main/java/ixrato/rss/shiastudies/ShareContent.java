/*
 * Lets the user build and share a text version of the Content passed in the intent extras under
 * "content". Checkboxes choose which parts Content.ToText puts into an editable box. Every change
 * to that box rebuilds a plain-text ACTION_SEND intent, which feeds both the toolbar share
 * provider and a chooser started by the share button. On first use a chain of tooltips walks
 * through the screen: closing each tip opens the next, and a separate close tip stops the chain.
 */
package ixrato.rss.shiastudies;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import ixrato.UControls.BaseActionBarActivity;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import it.sephiroth.android.library.tooltip.TooltipManager;

import rss.hajizadeh.shiastudies.R;

public class ShareContent extends BaseActionBarActivity implements TooltipManager.onTooltipClosingCallback {

    EditText EditText1;
    CheckBox title, summary, link, linkapp, time, maintext;
    Intent shareIntent;
    Intent chooserIntent;
    public Content cont;
    /**
     * Plain text of the content body, converted from HTML once in onCreate and passed to
     * Content.ToText on each rebuild.
     */
    String maintextstr = null;
    /**
     * Share provider from the toolbar item, looked up once and cached by createshareIntent.
     */
    ShareActionProvider SAP = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_share_content);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        try {
            cont = getIntent().getExtras().getParcelable("content");
            if (cont == null)
                finish();
            EditText1 = (EditText) findViewById(R.id.editText1);
            title = (CheckBox) findViewById(R.id.title);
            maintext = (CheckBox) findViewById(R.id.maintext);
            link = (CheckBox) findViewById(R.id.link);
            linkapp = (CheckBox) findViewById(R.id.linkapp);
            time = (CheckBox) findViewById(R.id.time);
            summary = (CheckBox) findViewById(R.id.summary);
            // Every text change, whether typed or set by refrash, rebuilds the share intent, so
            // what is shared is always the box's current text.
            EditText1.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    createshareIntent();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            QuickUtil.SetFontChilds(findViewById(R.id.ScrollView1));

            try {
                // Converts only when no text is held yet, using FuncUtil.htmlToTextByJsoup with
                // the "#content" selector.
                if (maintextstr == null || maintextstr.equals(""))
                    maintextstr = FuncUtil.htmlToTextByJsoup(cont.maintext, "#content");
                // Short texts are shared whole; long ones as title and summary
                if (maintextstr.length() < 700) {
                    // For example, a 650-character text checks only main text, while a
                    // 1200-character one checks title and summary with main text off.
                    maintext.setChecked(true);
                    summary.setChecked(false);
                    title.setChecked(false);
                } else {
                    maintext.setChecked(false);
                    summary.setChecked(true);
                    title.setChecked(true);
                }
                // Filling the box fires the text watcher, which builds the first share intent.
                refrash();
            } catch (Exception ex) {
            }

            // A false result means the share help has not been shown yet.
            if(!ProviderUtil.IsShowHelpActivity(this,"is_help_shareV2")) {
                Handler mHandler = new Handler();
                // The delay lets the views be laid out first; showhelp reads EditText1's getRight
                // and getBottom, which are zero before layout.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showhelp();
                    }
                }, 500);
            }

        } catch (Exception ex) {
        }

    }

    /**
     * Rebuilds the box from the current checkbox states, replacing any manual edits. Through the
     * watcher this also rebuilds the share intent.
     */
    void refrash() {
        EditText1.setText(Content.ToText(this, cont, maintextstr, title.isChecked(), time.isChecked(),
                summary.isChecked(), maintext.isChecked(), link.isChecked(), linkapp.isChecked()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void action(View view) {
        try {
            switch (view.getId()) {
                // Each of these checkboxes rebuilds the text when clicked.
                case R.id.title:
                case R.id.summary:
                case R.id.maintext:
                case R.id.link:
                case R.id.time:
                case R.id.linkapp:
                    refrash();
                    break;
                case R.id.action_share:

                    // Starts the chooser built by the most recent createshareIntent call.
                    startActivity(chooserIntent);
                    break;

            }
        } catch (Exception ex) {
            FuncUtil.log("action", ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the same zoom animation when leaving as when entering.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    void createshareIntent() {
        try{
            // While mMenuItem is unset, a failure here is logged and leaves the earlier intents in
            // place.
            if(SAP==null)
            SAP = (ShareActionProvider) MenuItemCompat.getActionProvider(mMenuItem);
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, EditText1.getText().toString());
        // The chooser is kept for the share button whether or not the toolbar provider was found.
        chooserIntent = Intent.createChooser(shareIntent, "اشتراک  گذاری مطلب");

        if(SAP!=null)
            SAP.setShareIntent(shareIntent);
        }catch(Exception ex){FuncUtil.log("createshareIntent", ex);}
    }

    Menu mMenu;

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            mMenu = menu;
            getMenuInflater().inflate(R.menu.share_content, menu);

            try {
                // Locate MenuItem with ShareActionProvider
                mMenuItem = menu.findItem(R.id.action_Shared);

                createshareIntent();
            } catch (Exception ex) {
                FuncUtil.log("onCreateOptionsMenu SHARE", ex);
            }

        } catch (Exception ex) {
            FuncUtil.log("", ex);
        }
        return super.onCreateOptionsMenu(menu);
    }

    MenuItem mMenuItem;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_setting:
                // move to start up
                    ((ScrollView) findViewById(R.id.ScrollView1)).fullScroll(ScrollView.FOCUS_UP);
                return true;
            case R.id.action_copy_text:
                    // Copies the box's current text, including manual edits, to the clipboard.
                    IOUtil.SetClipboard(this, EditText1.getText().toString(), GetResStr(R.string.action_copy_text_msg));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Tooltip manager bound to this activity, created when the activity object is constructed.
	 */
	final TooltipManager TTI = TooltipManager.getInstance(this);
    final int closePolicy=3000;
    /**
     * Id of the help tip currently open. It is static and is read by the close tip's callback to
     * remove that tip.
     */
    static int curentHelpId=0;
    @Override
    @SuppressLint("NewApi")
    public void onClosing(int tooltipId, boolean fromUser, boolean containsTouch) {
        // Each closed help tip opens the next one
        curentHelpId=tooltipId+1;
        if (tooltipId== 1) {
                // Below Honeycomb the action-view tip is skipped by acting as if tip 2 had closed,
                // which shows tip 3 directly.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                    View civ = mMenuItem.getActionView();
                    Tip(TTI, 2, civ, TooltipManager.Gravity.BOTTOM, closePolicy, 0, R.string.help_share_action_Shared)
                            .withCallback(this)
                            .show();
                }else
                    this.onClosing(2,false,false);
        } else if (tooltipId ==2) {
            Tip(TTI, 3, findViewById(R.id.title), TooltipManager.Gravity.RIGHT, closePolicy, 0, R.string.help_share_option)
                    .withCallback(this)
                    .show();
        } else if (tooltipId ==3) {
            Tip(TTI, 4, EditText1, TooltipManager.Gravity.CENTER, closePolicy, 0, R.string.help_share_edite)
                    .withCallback(this)
                    .show();
        }else if (tooltipId ==4) {
            // After the last tip, the close tip 0 is removed and a toast marks the end.
            TTI.remove(0);
            ToastL("راهنمای این بخش به اتمام رسید");
        }
    }
    Boolean okToRunHelp=true;
    void showhelp(){
        try{
            // The flag is stored before any tip is shown, so the help runs only once even if it is
            // stopped early.
            SettingUtil.GetEditor(this).putBoolean("is_help_shareV2", true).commit();
                                // Tip 0 is the close tip, with its own callback instead of this
                                // activity. Closing it sets okToRunHelp to false and removes the
                                // tip named by curentHelpId.
                                Tip(TTI, 0, new Point(EditText1.getRight() / 2, EditText1.getBottom()), TooltipManager.Gravity.BOTTOM, closePolicy, 0, R.string.cancel_help).closePolicy(TooltipManager.ClosePolicy.TouchInsideExclusive, 100000).withCallback(new TooltipManager.onTooltipClosingCallback() {
                                    @Override
                                    public void onClosing(int tooltipId, boolean fromUser, boolean containsTouch) {
                                        okToRunHelp = false;
                                        TTI.remove(curentHelpId);
                                    }
                                }).withCustomView(R.layout.tooltip_textview_close)

                                        .show();

                                // Tip 1 is anchored on the copy-text menu item and starts the
                                // chain that onClosing continues.
                                View vv = findViewById(R.id.action_copy_text);
                                Tip(TTI, 1, vv, TooltipManager.Gravity.BOTTOM, closePolicy, 0, R.string.help_share_copytext)
                                        .withCallback(this)
                                        .show();
                                curentHelpId=1;
        }catch (Exception ex){}
    }
}
