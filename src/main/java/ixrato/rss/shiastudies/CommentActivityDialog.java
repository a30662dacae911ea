/*
 * Asks the user to rate or give feedback. onCreate animates the logo and applies the app font to
 * every view under linearlayout1, logging any setup failure. action opens the Bazaar comment page,
 * shares text or the APK, opens the in-app contact form set to feedback, or opens an external
 * feedback page. Pressing back shows a toast and then closes normally.
 */
package ixrato.rss.shiastudies;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ixrato.UControls.BaseActivity;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.MarketUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;

import rss.hajizadeh.shiastudies.R;

public class CommentActivityDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.ac_comment);

			ImageView logo_m = (ImageView) findViewById(R.id.logo_m);
			Animation logo_ma = AnimationUtils.loadAnimation(this,
					R.anim.about_logo);
			logo_m.startAnimation(logo_ma);

			LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.linearlayout1);

			QuickUtil.SetFontChilds(LinearLayout1);
			overridePendingTransition(R.anim.activity_open_translate,
					R.anim.activity_close_translate);
		} catch (Exception ex) {
			// Logged under the tag "AboutActivity", not this class's name.
			FuncUtil.log("AboutActivity", ex);
		}

	}

	public void action(View v) {
		switch (v.getId()) {

		case R.id.bazar:

			// After opening the Bazaar comment page, stores 1000 as a long under
			// ProviderUtil.CheckShowCommenKey and commits synchronously; no other code shown here
			// writes that key.
			MarketUtil.bazaarComment(CommentActivityDialog.this);
			SettingUtil.GetShPre(CommentActivityDialog.this).edit()
					.putLong(ProviderUtil.CheckShowCommenKey, 1000).commit();
			break;

		case R.id.share:
			ProviderUtil.share_app_text(CommentActivityDialog.this);
			break;
		case R.id.action_share_apk:
			IOUtil.ShareApp(CommentActivityDialog.this);
			break;

		case R.id.action_send_comment_me:
			ProviderUtil
			.ShowContactMeActivity(CommentActivityDialog.this, "feedback");
			break;
		case R.id.action_send_comment_cu:
			QuickUtil.openUrl(
					CommentActivityDialog.this,
					"http://portal.example/portal/android/contact.php?type=Feedback");
		break;

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_translate);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs after the toast, so back still closes the screen.
		ToastL(" از طریق منوی امتیاز دادن به ما می توانید این صفحه را مشاهده کنید");
		super.onBackPressed();
	}

}
