/*
 * Screen where the user types or picks a phone number, writes a message, and sends it as one SMS
 * through the platform SmsManager. onCreate wires the three buttons to this activity's onClick,
 * which dispatches on view id. The add-contact button opens the contact picker with request code
 * PICK_CONTACT, and onActivityResult looks up that contact's numbers and fills the phone field.
 * Sending finishes the activity only after the checks pass and the send call does not throw.
 */
package com.pelrovel.hypnosisapp.viewer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrovel.superselfesteemapp.R;

public class SmsActivity extends Activity implements View.OnClickListener {

	private ImageButton mAddContactImgBtn;
	private Button mSendMessageBtn, mCancelBtn;
	private EditText mPhoneEdt, mSmsMessageEdt;
	/**
	 * Request code that onActivityResult matches to recognise the picker's reply.
	 */
	private int PICK_CONTACT = 1001; // Contacts

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_activity);

		mPhoneEdt = (EditText) findViewById(R.id.sms_activity_phone_edit_text);
		mSmsMessageEdt = (EditText) findViewById(R.id.sms_activity_message_edit_text);

		mAddContactImgBtn = (ImageButton) findViewById(R.id.sms_activity_add_contac_image_button);
		mAddContactImgBtn.setOnClickListener(this);

		mSendMessageBtn = (Button) findViewById(R.id.sms_activity_send_button);
		mSendMessageBtn.setOnClickListener(this);
		
		mCancelBtn = (Button) findViewById(R.id.sms_activity_cancel_button);
		mCancelBtn.setOnClickListener(this);
		
		Bundle b = getIntent().getExtras();
		// The title is only set when the launching intent carries extras; with extras but no
		// TITLE_NAME key, "Hypnosis" is used.
		if (b != null) {
			TextView title = (TextView) findViewById(R.id.toolbar_title_text_view);
			TextView titleShadow = (TextView) findViewById(R.id.toolbar_title_shadow_text_view);
			if (b.containsKey("TITLE_NAME")) {
				// get Title and set on toolbar
				title.setText(b.getString("TITLE_NAME"));
				titleShadow.setText(b.getString("TITLE_NAME"));

			} else {
				// if bundle wasn't set send default name
				title.setText("Hypnosis");
				titleShadow.setText("Hypnosis");
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sms_activity_add_contac_image_button:
			Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
			pickContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE); // type of contacts
			startActivityForResult(pickContactIntent, PICK_CONTACT);
			break;
		case R.id.sms_activity_send_button:

			// Checks run in this order, so an empty phone is reported before an empty message and
			// the format is checked last; the trimmed phone is sent, while the message is sent
			// untrimmed.
			if (mPhoneEdt.getText().toString().trim().isEmpty()) {
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.toast_phone_is_empty),
						Toast.LENGTH_LONG).show();

			} else if (mSmsMessageEdt.getText().toString().trim().isEmpty()) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getText(R.string.toast_message_is_empty),
						Toast.LENGTH_LONG).show();
			} else if (!isPhoneNumber(mPhoneEdt.getText().toString().trim())) {
				Toast.makeText(
						this,
						getResources().getText(
								R.string.toast_sms_no_valid_phone),
						Toast.LENGTH_LONG).show();
			} else {
				// finally send the message

				try {
					// Both pending-intent arguments are null, so no sent or delivery report comes
					// back; the success toast only means the call did not throw.
					SmsManager smsManager = SmsManager.getDefault();
					smsManager
							.sendTextMessage(mPhoneEdt.getText().toString()
									.trim(), null, mSmsMessageEdt.getText()
									.toString(), null, null);
					Toast.makeText(getApplicationContext(),
							getResources().getText(R.string.toast_sms_send),
							Toast.LENGTH_LONG).show();
					this.finish(); // finish activity after we send the
									// message
				} catch (Exception e) {
					// On any exception the activity stays open with its fields intact, so the user
					// can try again.
					Toast.makeText(getApplicationContext(),
							getResources().getText(R.string.toast_sms_failed),
							Toast.LENGTH_LONG).show();

					e.printStackTrace();
				}
			}

			break;
		case R.id.sms_activity_cancel_button:
			finish();
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The result code is not read here; if data is null, the dereference throws and the
			// catch shows the no-contact toast.
			if (requestCode == PICK_CONTACT) {
				Uri result = data.getData();

				Cursor cursor = getContentResolver().query(result, null, null,
						null, null);
				if (cursor.moveToFirst()) {

					String phone = "";
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));

					String hasNumber = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER is read as a string; "1" becomes "true" and anything else
					// "false", so parseBoolean accepts it.
					if (hasNumber.equalsIgnoreCase("1"))
						hasNumber = "true";
					else
						hasNumber = "false";

					if (Boolean.parseBoolean(hasNumber)) {

						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + id, null, null);
						// Each row overwrites phone, so with several numbers the last row read
						// wins, and zero rows leave it empty.
						while (phones.moveToNext()) {

							phone = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						}
						phones.close();
					}

					// With no number found, the field is cleared rather than keeping an earlier
					// number.
					if (phone.isEmpty()) {
						mPhoneEdt.setText("");
						Toast.makeText(
								this,
								getResources().getText(
										R.string.toast_sms_no_valid_phone),
								Toast.LENGTH_LONG).show();
					} else {
						mPhoneEdt.setText(phone);

					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Toast.makeText(this,
					getResources().getText(R.string.toast_sms_no_contact),
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean isPhoneNumber(String str) {
		// Empty input is rejected before matching, and matches() requires the whole string to fit
		// Patterns.PHONE, not just a part of it.
		return TextUtils.isEmpty(str) ? false : Patterns.PHONE
				.matcher(str).matches();
	}

}
