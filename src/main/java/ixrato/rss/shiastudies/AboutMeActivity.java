/*
 * Shows a static about screen. onCreate inflates the layout, starts the about_logo animation on
 * the logo image and gives each listed text and button view the typeface from
 * ProviderUtil.GetFontBKOODKBD. Any failure during that setup is logged instead of crashing the
 * activity. Taps reach action, which dispatches on the view id to open a web address, pass a tel:
 * URI to QuickUtil.tellShow, start an email through NetUtil, or open the other about or contact
 * screens.
 */
package ixrato.rss.shiastudies;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import ixrato.UControls.BaseActivity;
import ixrato.utility.FuncUtil;
import ixrato.utility.QuickUtil;
import ixrato.utility.net.NetUtil;

import rss.hajizadeh.shiastudies.R;

public class AboutMeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflating, fonts and the transition share one try, so an exception part-way leaves the
		// later fonts unset and is only logged.
		try {
			setContentView(R.layout.ac_about_me);

			ImageView logo_m = (ImageView) findViewById(R.id.logo_m);
			Animation logo_ma = AnimationUtils.loadAnimation(this,
					R.anim.about_logo);
			logo_m.startAnimation(logo_ma);

			ProviderUtil.SetFontfont(this, R.id.title_about,
					ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this, R.id.comment_about,
					ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this, R.id.title_about2,
					ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this, R.id.comment_about2,
					ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this, R.id.comment_me,
					ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this, R.id.bt, ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this, R.id.bt2,
					ProviderUtil.GetFontBKOODKBD(this));

			// Requests the open/close slide pair for the transition into this screen; onPause
			// requests the same pair when the screen is left.
			overridePendingTransition(R.anim.activity_open_translate,
					R.anim.activity_close_translate);
		} catch (Exception ex) {
			FuncUtil.log("AboutMeActivity", ex);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_translate);
	}
	
	/**
	 * Dispatches on the tapped view's id; an id with no case does nothing.
	 */
	public void action(View v) {
		switch (v.getId()) {
		// The logo and the site entry open the same web address.
		case R.id.logo_m:
			QuickUtil.openUrl(AboutMeActivity.this, "http://www.company.example");

			break;
		case R.id.tell_me:
			QuickUtil.tellShow(AboutMeActivity.this, "tel:09000000000");
			break;

		case R.id.email_me:
			// The first argument to SendEmail is empty here and in the other email case.
			NetUtil.SendEmail(AboutMeActivity.this, "", "developer@mail.example", "تماس با ما -موبایل");
		break;

		case R.id.bt2:
			ProviderUtil.ShowAboutCu(AboutMeActivity.this);
			break;
		case R.id.tell:
			QuickUtil.tellShow(AboutMeActivity.this, "tel:07700000000");
			break;

		case R.id.site:
			QuickUtil.openUrl(AboutMeActivity.this, "http://www.company.example");
			break;

		case R.id.email:
			NetUtil.SendEmail(AboutMeActivity.this, "", "info@company.example", "تماس با ما -موبایل");
		break;
		case R.id.bt5:
			ProviderUtil.ShowContactMeActivity(AboutMeActivity.this, "");
			break;

		}

	}

}
