/*
 * Follows the feedback row of the support tab into the email screen and out again. The screen
 * opens with a fixed recipient and an editable subject. Sending wraps a mail intent as
 * EXTRA_INTENT of the started intent, then finishes the screen.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrovel.hypnosisapp.viewer.EmailActiity;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportTest extends AppTest {

    @Test
    public void feedbackOpensTheEmailScreenWhichHandsTheMailOn() {
        MainFragmentActivity main = host.start();
        host.tab("support");
        ListView rows = (ListView) host.top("support").getView().findViewById(R.id.support_list_fragment_list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is used to build the email screen by hand.
        EmailActiity email = Robolectric.buildActivity(EmailActiity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        EditText to = (EditText) email.findViewById(R.id.email_activity_to_edit_text);
        EditText subject = (EditText) email.findViewById(R.id.email_activity_subject_edit_text);
        assertEquals("support@feedback.example", to.getText().toString());
        assertFalse(to.isEnabled());
        assertEquals("Feedback", subject.getText().toString());
        assertTrue(subject.isEnabled());
        subject.setText("Great app");
        ((EditText) email.findViewById(R.id.email_activity_desription_edit_text)).setText("Thanks!");

        email.findViewById(R.id.email_activity_send_button).performClick();
        // The mail intent sits inside the started intent as EXTRA_INTENT, the way a chooser
        // carries it, so the fields are read from the inner one.
        Intent mail = shadowOf(email).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "support@feedback.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Thanks!", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(email.isFinishing());
    }
}
