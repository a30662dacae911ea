/*
 * A second about screen. onCreate animates the logo and applies the BKOODKBD font to eight views
 * inside one try block, logging any failure. action() routes clicks by view id to the portal site,
 * a phone call, an email, the other about screen or the contact screen. The same slide transition
 * is set on create and on pause.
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

public class AboutCuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.ac_about_cu);
			ImageView logo_m=(ImageView)findViewById(R.id.logo_m);
			Animation logo_ma = AnimationUtils.loadAnimation(this, R.anim.about_logo);
			logo_m.startAnimation(logo_ma);
			ProviderUtil.SetFontfont(this,R.id.title_about,ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this,R.id.comment_about,ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this,R.id.title_about2,ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this,R.id.comment_about2,ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this,R.id.comment_me,ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this,R.id.bt,ProviderUtil.GetFontBKOODKBD(this));
			ProviderUtil.SetFontfont(this,R.id.bt2,ProviderUtil.GetFontBKOODKBD(this));
			// The font calls repeat one pattern per view id; a new text view on this layout needs
			// its own call here to get the font.
			ProviderUtil.SetFontfont(this,R.id.bt5,ProviderUtil.GetFontBKOODKBD(this));
			
			
			
			overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_translate);
		} catch (Exception e) {
			FuncUtil.log("AboutCuActivity", e);
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Overriding the transition after super.onPause makes leaving this screen use the same
		// slide as opening it.
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_translate);
	}

	public void action(View v) {
		switch (v.getId()) {
		// The logo and the site button open the same portal address.
		case R.id.logo_m:
			QuickUtil.openUrl(this,  "http://news-portal.example");
			break;
		case R.id.bt2:
			ProviderUtil.ShowAboutMe(this);
			break;
		case R.id.tell:
			QuickUtil.tellShow(AboutCuActivity.this,"tel:02100000000");
			break;
		case R.id.site:
			QuickUtil.openUrl(this,  "http://news-portal.example");
			break;
		case R.id.email:
			// The first argument is passed empty, as in AboutActivity.
			NetUtil.SendEmail(this,"", "info@news-portal.example", "تماس با ما -موبایل");
			break;
		case R.id.bt5:
			// bt5 opens the contact screen through ProviderUtil, while bt2 returns to the
			// developer about screen.
			ProviderUtil.ShowContactCuActivity(this);
			break;
			

		default:
			break;
		}
	}

}
