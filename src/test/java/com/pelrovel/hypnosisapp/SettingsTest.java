/*
 * Presses each settings control and checks the value stored in SQLDataSourceSetting, including the
 * delayed-wake time picker, which must also come back after the activity is rebuilt. The first
 * test opens the player beforehand, so the service's rebuilt track list can be checked at the end.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.listen.ListenPlayerFragment;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    @Test
    public void eachControlStoresItsValueAndUpdatesTheService() {
        SQLDataSourceSetting settings = new SQLDataSourceSetting();
        MainFragmentActivity main = host.start();
        tapFirstAlbum();
        waitForTrack("Instructions");

        host.tab("settings");
        View view = host.top("settings").getView();
        view.findViewById(R.id.settings_fragment_instructions_off).performClick();
        assertEquals("OFF", settings.getSetting("instructions").value);
        view.findViewById(R.id.settings_fragment_begin_with_short_induction).performClick();
        assertEquals("SHORT_INDUCTION", settings.getSetting("begin_with").value);
        view.findViewById(R.id.settings_fragment_audio_off).performClick();
        assertEquals("OFF", settings.getSetting("audio_mode").value);
        view.findViewById(R.id.settings_fragment_audio_on).performClick();

        TextView playCount = (TextView) view.findViewById(R.id.settings_play_count_label);
        // Next gives 2, and two presses of previous then give 10, so going below 1 is expected to
        // wrap around to 10.
        view.findViewById(R.id.settings_play_count_next_button).performClick();
        assertEquals("2", settings.getSetting("main_play_count").value);
        view.findViewById(R.id.settings_play_count_previous_button).performClick();
        view.findViewById(R.id.settings_play_count_previous_button).performClick();
        assertEquals("10", playCount.getText().toString());
        assertEquals("10", settings.getSetting("main_play_count").value);

        view.findViewById(R.id.settings_fragment_end_with_sleep).performClick();
        assertEquals("SLEEP", settings.getSetting("end_with").value);
        view.findViewById(R.id.settings_fragment_end_with_delayed_wake).performClick();
        // The time picker opens from the delayed-wake button, so the test waits for it instead of
        // reading it at once.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        // Confirming the picker stores the 24-hour time and sets end_with, while the button label
        // shows the 12-hour time: 21:30 becomes "09:30 PM".
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:30", settings.getSetting("delayed_wake_time").value);
        assertEquals("DELAYED_WAKE", settings.getSetting("end_with").value);
        assertEquals("Delayed wake (09:30 PM)",
                ((TextView) view.findViewById(R.id.settings_fragment_end_with_delayed_wake)).getText().toString());

        // the service rebuilt the player's tracks: without instructions, the short induction
        host.tab("listen");
        assertTrue(host.top("listen") instanceof ListenPlayerFragment);
        waitForTrack("Short Induction");
    }

    @Test
    public void theTimePickerComesBackWhenTheScreenIsRebuilt() {
        SQLDataSourceSetting settings = new SQLDataSourceSetting();
        host.start();
        host.tab("settings");
        host.top("settings").getView().findViewById(R.id.settings_fragment_end_with_delayed_wake).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog first = (TimePickerDialog) ShadowDialog.getLatestDialog();

        host.main.recreate();
        // The wait needs a dialog other than the first one, and showing, to prove the rebuilt
        // activity opened its own picker.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hours are zero-padded when stored, so 6:15 becomes "06:15".
        assertEquals("06:15", settings.getSetting("delayed_wake_time").value);
        assertEquals("DELAYED_WAKE", settings.getSetting("end_with").value);
    }
}
