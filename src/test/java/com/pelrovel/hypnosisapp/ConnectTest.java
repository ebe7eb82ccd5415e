/*
 * Walks the Connect tab's SMS row. It opens the SMS screen from the intent the row started, checks
 * each input-error toast, fills the number from a contact picked through the nested provider, and
 * sends. The send helper fills both fields and presses Send on the activity held in sms, so sms
 * must be built before send is called.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.viewer.SmsActivity;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends AppTest {

    /** The device's contacts: one contact with one phone number. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
                phones.addRow(new Object[] { "+15551234567" });
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
            contact.addRow(new Object[] { "7", "1" });
            return contact;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private SmsActivity sms;

    private void send(String phone, String message) {
        ((EditText) sms.findViewById(R.id.sms_activity_phone_edit_text)).setText(phone);
        ((EditText) sms.findViewById(R.id.sms_activity_message_edit_text)).setText(message);
        sms.findViewById(R.id.sms_activity_send_button).performClick();
    }

    @Test
    public void smsAFriendChecksPicksAContactAndSends() {
        MainFragmentActivity main = host.start();
        host.tab("connect");
        ListView rows = (ListView) host.top("connect").getView().findViewById(R.id.connect_list_fragment_list_view);
        assertEquals("SMS", ((TextView) rows.getChildAt(0).findViewById(R.id.viewer_listing_row_name_text_view)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // setup() takes the SMS activity through create, start and resume, using the exact intent
        // that the row click started.
        sms = Robolectric.buildActivity(SmsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("SMS a friend", ((TextView) sms.findViewById(R.id.toolbar_title_text_view)).getText().toString());

        // Each case breaks one rule while the other field stays valid: a blank phone, then a blank
        // message, then text that isn't a number.
        send(" ", "Hello");
        assertEquals("Please enter a phone number", ShadowToast.getTextOfLatestToast());
        send("555 1234", " ");
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        send("call me", "Hello");
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());

        // The provider has to be registered before the contact button is pressed, because the
        // picked contact's number is looked up through it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        sms.findViewById(R.id.sms_activity_add_contac_image_button).performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the contact URI ending in "7" as the pick result; the screen is expected to
        // resolve it to "+15551234567".
        shadowOf(sms).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        EditText phone = (EditText) sms.findViewById(R.id.sms_activity_phone_edit_text);
        assertEquals("+15551234567", phone.getText().toString());

        // Checked first, so that the later assertion proves the successful send is what finishes
        // the activity.
        assertFalse(sms.isFinishing());
        send(phone.getText().toString(), "Try this app");
        // The shadow SmsManager records the last message, so the destination and text can be
        // checked without anything being sent.
        assertEquals("+15551234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Try this app", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());
    }
}
