/*
 * Activity that edits one integer preference with a seek bar. The bar's max, the value meaning
 * disabled, the texts and the preference key come from intent extras, and the start value is the
 * stored preference or the "default" extra when none is stored. The static preference must be set
 * before launch because onCreate reads its title and summary. Plus and minus step by one, and
 * onPause saves the value unless cancel was pressed, so leaving by back also saves.
 */
package ixrato.UControls;

import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import ixrato.utility.SettingUtil;

import rss.hajizadeh.shiastudies.R;

public class SettingSeekBar extends BaseActivity{

	SeekBar SeekBar1;
	int min=0;
	int max=100;
	int disable=0;
	String comment="";
	String KeyPref="";
	String valtitle="";
	int Sval=0;
	int addVal=0;
	Boolean okbt=true;


	public static Preference preference;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_seekbar);

		SettingUtil.overridePendingTransition(this, false);

		Bundle extras = getIntent().getExtras();
		min=extras.getInt("min");
		max=extras.getInt("max");
		disable=extras.getInt("disable");
		comment=extras.getString("comment");
		KeyPref=extras.getString("KeyPref");
		valtitle=extras.getString("valtitle");


		Sval=extras.getInt("default");
		// A stored value takes priority over the default extra.
		Sval=SettingUtil.GetShPre(this).getInt(KeyPref, Sval);



		TextView title=(TextView) findViewById(R.id.title);
		title.setText(preference.getTitle());


		TextView tcomment=(TextView) findViewById(R.id.comment);
		// A comment extra needs more than one character; otherwise the preference summary is
		// shown.
		if (comment!=null && comment.length()>1 )
		{tcomment.setText(comment);}
		else
		{	tcomment.setText(preference.getSummary());}


		final TextView val=(TextView) findViewById(R.id.val);
		val.setText(String.valueOf(Sval));

		if (valtitle!=null)
		{
			final TextView Valtitle=(TextView) findViewById(R.id.valtitle);
			Valtitle.setText(valtitle);}
		
		

		this.SeekBar1= (SeekBar) findViewById(R.id.seekBar1);
		this.SeekBar1.setMax(max);

		// Every progress change, including the start value and button steps, updates Sval and the
		// value label.
		this.SeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			boolean alertVisble=false;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {


				Sval=progress;

				val.setText(String.valueOf(Sval));

				// warn when the chosen value means "disabled"
				if (progress==disable 
						&& alertVisble==false)
				{
					TextView alert=(TextView) findViewById(R.id.alert);
					alert.setText("این مقدار یعنی غیر فعال باشد");
					alertVisble=true;
				}
				else if (alertVisble)
				{
					TextView alert=(TextView) findViewById(R.id.alert);
					alert.setText("");
					alertVisble=false;
				}



			}
		});

		// Called after the listener is set so the label and alert reflect the starting value.
		this.SeekBar1.setProgress(Sval);



	}

	public void buttons(View v)
	{

		switch (v.getId()) {
		
		case R.id.minus:
			// Example: at 0, minus makes Sval -1, the bar stays at 0 and Sval is read back as 0.
			Sval--;
			this.SeekBar1.setProgress(Sval);
			// the bar stops at 0 without a change callback: keep the value it shows
			Sval=this.SeekBar1.getProgress();
			break;

		case R.id.plus:
		
			Sval++;
			this.SeekBar1.setProgress(Sval);
			// likewise at max
			Sval=this.SeekBar1.getProgress();
			break;


		case R.id.cancel:
			// Clearing okbt stops onPause from saving the value.
			okbt=false;
			finish();
			break;



		case R.id.ok:
			finish();
			break;


		}		  


	}


	@Override
	protected void onPause() {
		super.onPause();
		SettingUtil.overridePendingTransition(this, true);

		// The value is written only when not cancelled; ok just finishes and lets this save
		// happen.
		if (okbt)

		{ SettingUtil.PutSetting(KeyPref, Sval);}
	}


}
