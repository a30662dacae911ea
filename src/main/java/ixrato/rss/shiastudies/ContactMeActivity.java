/*
 * Collects a contact message and posts it, with device details, to the URL in
 * R.string.contact_me_url. The message holds a name, email, phone, text and a feedback type.
 * onCreate preselects the type from the TypeContact extra and fills the three contact fields from
 * shared preferences. action saves those fields back, requires an email or a phone, and starts a
 * PostDataAsyncTask whose callback reports the server's answer.
 */
package ixrato.rss.shiastudies;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import ixrato.UControls.BaseActivity;
import ixrato.utility.FuncUtil;
import ixrato.utility.ICallBackS;
import ixrato.utility.QuickUtil;
import ixrato.utility.SettingUtil;
import ixrato.utility.net.NetProvider;
import ixrato.utility.net.NetUtil;
import ixrato.utility.net.PostDataAsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import rss.hajizadeh.shiastudies.R;

public class ContactMeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_contact_me);

		// preselect the feedback type from the caller's TypeContact extra
		feedbackSpinner = (Spinner) findViewById(R.id.SpinnerFeedbackType);
		try {
			// "reperror" selects spinner position 2 and "feedback" position 1; any other value
			// leaves the layout's default. A missing extras bundle or TypeContact string throws,
			// and the empty catch then leaves the default as well.
			if (getIntent().getExtras().getString("TypeContact")
					.equals("reperror")) {
				feedbackSpinner.setSelection(2);
			} else if (getIntent().getExtras().getString("TypeContact")
					.equals("feedback")) {
				feedbackSpinner.setSelection(1);
			}
		} catch (Exception ex) {

		}

		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_translate);
		EditText fullNameField = (EditText) findViewById(R.id.reg_fullname);
		// Fills the fields from the values a previous send stored under UserFullName, UserEmail
		// and UserTell, or with empty text when none were saved.
		fullNameField.setText(SettingUtil.GetShPre(ContactMeActivity.this)
				.getString("UserFullName", ""));
		EditText emailField = (EditText) findViewById(R.id.reg_email);
		emailField.setText(SettingUtil.GetShPre(ContactMeActivity.this)
				.getString("UserEmail", ""));
		EditText tellField = (EditText) findViewById(R.id.tell);
		tellField.setText(SettingUtil.GetShPre(ContactMeActivity.this)
				.getString("UserTell", ""));

	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_translate);
	}

	/**
	 * Assigned in onCreate and read by action for ContentType, so action relies on onCreate having
	 * run.
	 */
	Spinner feedbackSpinner;

	@SuppressLint("NewApi")
	public void action(View v) {
		switch (v.getId()) {

		case R.id.btnRegister:

			// Runs when the post finishes. A reply of exactly "1" counts as success; anything else
			// shows an error toast followed by the raw reply. Exceptions in here, such as a null
			// result, are swallowed.
			ICallBackS callback = new ICallBackS() {
				@Override
				public void FB(String result) {
					try {

						if (result.equals("1"))
							QuickUtil.ToastL(getBaseContext(),
									"ارسال انجام شد. از اینکه ما را برای ارائه خدمات بهتر یاری می کنید سپاسگزاریم");
						else {
							QuickUtil.ToastS(getBaseContext(), "خطای رخ داد");
							QuickUtil.ToastL(getBaseContext(), result);
						}

						// The checkbox is read when the reply arrives, not when the button was
						// pressed, and SendErrorApp runs whether or not the send succeeded.
						CheckBox responseCheckbox = (CheckBox) findViewById(R.id.CheckBoxResponse);
						if (responseCheckbox.isChecked())
							NetProvider.SendErrorApp(getBaseContext());

					} catch (Exception ex) {

					}

				}

			};

			SharedPreferences.Editor et = SettingUtil.GetShPre(this).edit();

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The same device id goes out as both DId and DeviceSn.
			params.add(new BasicNameValuePair("DId", FuncUtil
					.getDeviceId(this)));
			params.add(new BasicNameValuePair("DeviceBrand", Build.BRAND));
			params.add(new BasicNameValuePair("DeviceName", Build.MODEL));
			params.add(new BasicNameValuePair("DeviceSn", FuncUtil
					.getDeviceId(this)));
			params.add(new BasicNameValuePair("NeedQuery", NetUtil
					.NeedQuery(this)));

			EditText fullNameField = (EditText) findViewById(R.id.reg_fullname);
			params.add(new BasicNameValuePair("FullName", fullNameField.getText()
					.toString()));

			// The name is saved only when longer than 2 characters, and email and phone only when
			// longer than 3, each with its own commit. Saving happens before the check below, so
			// the details are stored even when the send is refused.
			if (fullNameField.getText().toString().length() > 2)
				et.putString("UserFullName", fullNameField.getText().toString())
						.commit();
			EditText emailField = (EditText) findViewById(R.id.reg_email);
			params.add(new BasicNameValuePair("Email", emailField.getText()
					.toString()));

			String e = emailField.getText().toString();

			if (emailField.getText().toString().length() > 3)
				et.putString("UserEmail", e).commit();

			EditText tellField = (EditText) findViewById(R.id.tell);
			params.add(new BasicNameValuePair("Tell", tellField.getText()
					.toString()));
			String m = tellField.getText().toString();

			if (tellField.getText().toString().length() > 3)
				et.putString("UserTell", tellField.getText().toString())
						.commit();

			EditText msgField = (EditText) findViewById(R.id.msg);
			params.add(new BasicNameValuePair("Msg", msgField.getText()
					.toString()));

			params.add(new BasicNameValuePair("ContentType", feedbackSpinner
					.getSelectedItem().toString()));

			// The send is blocked only when both email and phone are empty. For example, a phone
			// of "0912" with no email is accepted, and the name and message may both be empty.
			if (m.equals("") && e.equals("")) {
				ToastL("لطفا ایمیل  یا  شماره تماس خود را  وارد نمایید");
			} else {
				QuickUtil.ToastS(getBaseContext(), "در حال ارسال");

				PostDataAsyncTask pdat = new PostDataAsyncTask(QuickUtil
						.GetResStr(this, R.string.contact_me_url), params,
						true, callback);

				// From Honeycomb on, executeOnExecutor with the thread pool lets this post run
				// alongside other AsyncTasks instead of queueing on the default serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					pdat.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[0]);
				else
					pdat.execute(new String[0]);

			}

			break;
		}

	}

}
