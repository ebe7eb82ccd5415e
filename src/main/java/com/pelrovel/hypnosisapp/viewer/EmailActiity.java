/*
 * Fills the to, subject and body fields from the launching intent's extras; each field stays
 * editable unless its _ACTIVE extra is false. Send hands the three texts to a chooser of apps that
 * take mail, and both buttons then close the form.
 */
package com.pelrovel.hypnosisapp.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrovel.superselfesteemapp.R;

/**
 * An email form filled from the extras, handed to the device's mail app on send.
 */
public class EmailActiity extends Activity implements View.OnClickListener {

	private EditText mToEdt, mSubjectEdt, mDescriptionEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.toolbar_title_text_view)).setText(intent.getStringExtra("TITLE_NAME"));
		((TextView) findViewById(R.id.toolbar_title_shadow_text_view)).setText(intent.getStringExtra("TITLE_NAME"));

		mToEdt = (EditText) findViewById(R.id.email_activity_to_edit_text);
		mToEdt.setText(intent.getStringExtra("EMAIL_TO"));
		// getBooleanExtra defaults to true, so a caller that omits the extra gets an editable
		// field.
		mToEdt.setEnabled(intent.getBooleanExtra("EMAIL_TO_ACTIVE", true));
		mSubjectEdt = (EditText) findViewById(R.id.email_activity_subject_edit_text);
		mSubjectEdt.setText(intent.getStringExtra("EMAIL_SUBJECT"));
		mSubjectEdt.setEnabled(intent.getBooleanExtra("EMAIL_SUBJECT_ACTIVE", true));
		mDescriptionEdt = (EditText) findViewById(R.id.email_activity_desription_edit_text);
		mDescriptionEdt.setText(intent.getStringExtra("EMAIL_DESCRIPTION"));

		findViewById(R.id.email_activity_send_button).setOnClickListener(this);
		findViewById(R.id.email_activity_cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.email_activity_send_button) {
			// The message/rfc822 type narrows the chooser to mail apps, and EXTRA_EMAIL takes an
			// array of recipients, here holding only the to field.
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { mToEdt.getText().toString() });
			email.putExtra(Intent.EXTRA_SUBJECT, mSubjectEdt.getText().toString());
			email.putExtra(Intent.EXTRA_TEXT, mDescriptionEdt.getText().toString());
			startActivity(Intent.createChooser(email, getString(R.string.email_activity_send_button)));
		}
		// This runs for send and cancel alike; after send the chooser has already started, so the
		// form closes behind it.
		finish();
	}
}
