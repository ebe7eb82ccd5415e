/*
 * Builds the settings screen from values stored through SQLDataSourceSetting and writes each
 * change back through updateSetting, which also tells a bound player service to reload its
 * settings. Each init method checks the radio button that matches the stored value before it
 * attaches its listener, so showing the screen saves nothing. The delayed wake option opens
 * TimePickerFragment, a child dialog that either saves the chosen time and option or, when
 * cancelled, checks the stored option again. The play count is kept in its label and cycles from 1
 * to 10.
 */
package com.pelrovel.hypnosisapp.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelrovel.hypnosisapp.MainFragmentActivity;
import com.pelrovel.hypnosisapp.datasource.Constant;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.model.Setting;
import com.pelrovel.superselfesteemapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingsFragment extends Fragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no place in the layout, so no view is built.
        if (container == null) {
            return null;
        }

        // Inflated without attaching, since the framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        TextView title = (TextView) view.findViewById(R.id.toolbar_title_text_view);
        title.setText(R.string.title_settings_page);
        TextView titleShadow = (TextView) view.findViewById(R.id.toolbar_title_shadow_text_view);
        titleShadow.setText(R.string.title_settings_page);

        SQLDataSourceSetting sqlDataSourceSetting = new SQLDataSourceSetting();

        // Each key's stored value picks the initial button; a value matching neither option leaves
        // that group unchecked.
        initInstructionControl(view, sqlDataSourceSetting.getSetting("instructions"));
        initBeginWithControl(view, sqlDataSourceSetting.getSetting("begin_with"));
        initPlayCountControl(view, sqlDataSourceSetting.getSetting("main_play_count"));
        initEndWithControl(view, sqlDataSourceSetting.getSetting("end_with"));
        initAudioModeControl(view, sqlDataSourceSetting.getSetting("audio_mode"));

        return view;
    }

    private void initInstructionControl(View view, Setting setting) {
        // This runs before the listener is attached below, so checking the button here does not
        // call updateSetting.
        if (setting.value.equals(Constant.SettingInstructionValue.ON.toString())) {
            RadioButton on = (RadioButton) view.findViewById(R.id.settings_fragment_instructions_on);
            on.setChecked(true);
        } else if (setting.value.equals(Constant.SettingInstructionValue.OFF.toString())) {
            RadioButton off = (RadioButton) view.findViewById(R.id.settings_fragment_instructions_off);
            off.setChecked(true);
        }

        RadioGroup instructionsRadioGroup = (RadioGroup) view.findViewById(R.id.settings_fragment_instructions_radio_group);

        instructionsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button; ids outside the two cases are ignored.
                switch (i) {
                    case R.id.settings_fragment_instructions_on: {
                        updateSetting("instructions", Constant.SettingInstructionValue.ON.toString());
                        break;
                    }

                    case R.id.settings_fragment_instructions_off: {
                        updateSetting("instructions", Constant.SettingInstructionValue.OFF.toString());
                        break;
                    }
                }
            }
        });
    }

    private void initBeginWithControl(View view, Setting setting) {
        SQLDataSourceSetting sqlDataSourceSetting = new SQLDataSourceSetting();

        RadioButton shortInduction = (RadioButton) view.findViewById(R.id.settings_fragment_begin_with_short_induction);
        // Button labels come from the stored induction names, while the listener saves only the
        // enum text, so renaming an induction does not change the stored begin_with value.
        shortInduction.setText(sqlDataSourceSetting.getSetting("first_induction").value);

        RadioButton longInduction = (RadioButton) view.findViewById(R.id.settings_fragment_begin_with_long_induction);
        longInduction.setText(sqlDataSourceSetting.getSetting("second_induction").value);

        if (setting.value.equals(Constant.SettingBeginWithValue.SHORT_INDUCTION.toString())) {
            shortInduction.setChecked(true);
        } else if (setting.value.equals(Constant.SettingBeginWithValue.LONG_INDUCTION.toString())) {
            longInduction.setChecked(true);
        }

        RadioGroup beginWithRadioGroup = (RadioGroup) view.findViewById(R.id.settings_fragment_begin_with_radio_group);

        beginWithRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.settings_fragment_begin_with_short_induction: {
                        updateSetting("begin_with", Constant.SettingBeginWithValue.SHORT_INDUCTION.toString());
                        break;
                    }

                    case R.id.settings_fragment_begin_with_long_induction: {
                        updateSetting("begin_with", Constant.SettingBeginWithValue.LONG_INDUCTION.toString());
                        break;
                    }
                }
            }
        });
    }

    /**
     * The label doubles as the current count: each button parses it, steps by one within 1 to 10
     * with wraparound, then shows and saves the result, so the stored value must be an integer
     * string.
     */
    private void initPlayCountControl(View view, Setting setting) {
        final TextView mainPlayCountLabel = (TextView) view.findViewById(R.id.settings_play_count_label);
        mainPlayCountLabel.setText(setting.value);

        ImageButton previousButton = (ImageButton) view.findViewById(R.id.settings_play_count_previous_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int min = 1;
                int max = 10;

                int currentNumber = Integer.parseInt((String) mainPlayCountLabel.getText());

                // Wraps downward: from 1 the decrement gives 0, which is below min, so the count
                // becomes 10.
                if (--currentNumber < min) currentNumber = max;

                mainPlayCountLabel.setText(Integer.toString(currentNumber));
                updateSetting("main_play_count", Integer.toString(currentNumber));
            }
        });

        ImageButton nextButton = (ImageButton) view.findViewById(R.id.settings_play_count_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int min = 1;
                int max = 10;

                int currentNumber = Integer.parseInt((String) mainPlayCountLabel.getText());

                // Wraps upward: from 10 the increment gives 11, which is above max, so the count
                // becomes 1.
                if (++currentNumber > max) currentNumber = min;

                mainPlayCountLabel.setText(Integer.toString(currentNumber));
                updateSetting("main_play_count", Integer.toString(currentNumber));
            }
        });
    }

    /**
     * Besides checking the stored option, a stored delayed wake shows its time in the button
     * label; the listener clears that time when wake or sleep is picked, and leaves saving delayed
     * wake to the time picker.
     */
    private void initEndWithControl(final View view, final Setting setting) {
        final RadioButton endWithDelayedWake = (RadioButton) view.findViewById(R.id.settings_fragment_end_with_delayed_wake);

        if (setting.value.equals(Constant.SettingEndWithValue.WAKE.toString())) {
            RadioButton wake = (RadioButton) view.findViewById(R.id.settings_fragment_end_with_wake);
            wake.setChecked(true);
        } else if (setting.value.equals(Constant.SettingEndWithValue.SLEEP.toString())) {
            RadioButton sleep = (RadioButton) view.findViewById(R.id.settings_fragment_end_with_sleep);
            sleep.setChecked(true);
        } else if (setting.value.equals(Constant.SettingEndWithValue.DELAYED_WAKE.toString())) {
            try {
                SQLDataSourceSetting sqlDataSourceSetting = new SQLDataSourceSetting();
                Setting delayedWakeTime = sqlDataSourceSetting.getSetting("delayed_wake_time");
                // The time is stored as 24-hour HH:mm, and parsing it gives a 1970 date, so only
                // its hour and minute are copied onto today's calendar for display.
                SimpleDateFormat storeDateFormat = new SimpleDateFormat("HH:mm");
                Calendar storeTime = Calendar.getInstance();
                storeTime.setTime(storeDateFormat.parse(delayedWakeTime.value));

                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, storeTime.get(Calendar.HOUR_OF_DAY));
                time.set(Calendar.MINUTE, storeTime.get(Calendar.MINUTE));

                // Shown in 12-hour form, so a stored 21:30 reads 09:30 PM in an English locale.
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("hh:mm a");

                endWithDelayedWake.setText(getString(R.string.settings_end_with_delayed_wake) + " (" + displayDateFormat.format(time.getTime()) + ")");
            } catch (Exception e) {
                Log.e("hypnosis", e.getMessage());
                e.printStackTrace();
            }

            endWithDelayedWake.setChecked(true);
        }

        RadioGroup endWithRadioGroup = (RadioGroup) view.findViewById(R.id.settings_fragment_end_with_radio_group);

        endWithRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.settings_fragment_end_with_wake: {
                        updateSetting("end_with", Constant.SettingEndWithValue.WAKE.toString());
                        // Removes the time shown for an earlier delayed wake, since that option is
                        // no longer selected.
                        endWithDelayedWake.setText(R.string.settings_end_with_delayed_wake);
                        break;
                    }

                    case R.id.settings_fragment_end_with_sleep: {
                        updateSetting("end_with", Constant.SettingEndWithValue.SLEEP.toString());
                        endWithDelayedWake.setText(R.string.settings_end_with_delayed_wake);
                        break;
                    }

                    // Checking delayed wake saves nothing yet; the picker saves both the time and
                    // the option, or puts back the stored option when it is cancelled.
                    case R.id.settings_fragment_end_with_delayed_wake: {
                        // The picker is a child of this fragment, so it is rebuilt with it after a
                        // configuration change, when restoring the buttons checks this one again.
                        if (getChildFragmentManager().findFragmentByTag("timePicker") == null) {
                            DialogFragment newFragment = new TimePickerFragment();
                            newFragment.show(getChildFragmentManager(), "timePicker");
                        }

                        break;
                    }
                }
            }
        });
    }

    /**
     * Picks the delayed wake time; it reaches the settings screen through getParentFragment.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The parent is the settings fragment because the picker is shown through that
            // fragment's child fragment manager.
            SettingsFragment settings = (SettingsFragment) getParentFragment();
            // The label is found in the parent's current view, so that fragment must still have
            // its view when the time is set.
            RadioButton endWithDelayedWake = (RadioButton) settings.getView().findViewById(R.id.settings_fragment_end_with_delayed_wake);
            // Only hour and minute are set on today's calendar, so the formats below see the
            // picked time: 7 and 5 are stored as 07:05 and shown as 07:05 AM.
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hourOfDay);
            time.set(Calendar.MINUTE, minute);

            SimpleDateFormat storeDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("hh:mm a");

            endWithDelayedWake.setText(getString(R.string.settings_end_with_delayed_wake) + " (" + displayDateFormat.format(time.getTime()) + ")");

            // The time is saved before the option, so when the second update pushes settings to
            // the player service last, the stored time already matches the selected option.
            settings.updateSetting("delayed_wake_time", storeDateFormat.format(time.getTime()));
            settings.updateSetting("end_with", Constant.SettingEndWithValue.DELAYED_WAKE.toString());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The picker starts at the current time and follows the device's 12 or 24-hour
            // setting.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));

            // A negative button click dismisses the dialog without cancelling it, so onCancel is
            // called here to put back the stored option, as back or an outside tap would.
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onCancel(dialogInterface);
                }
            });

            return timePickerDialog;
        }

        /**
         * Cancel, back or a tap outside puts the selection back to the stored option.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            View view = getParentFragment().getView();
            // The stored option still holds the choice made before delayed wake was checked,
            // unless delayed wake was already the stored option.
            Setting setting = new SQLDataSourceSetting().getSetting("end_with");
            // Checking wake or sleep again fires the group's listener, which saves the same value
            // once more and clears the delayed wake label; an already checked delayed wake button
            // raises no change.
            if (setting.value.equals(Constant.SettingEndWithValue.WAKE.toString())) {
                RadioButton wake = (RadioButton) view.findViewById(R.id.settings_fragment_end_with_wake);
                wake.setChecked(true);
            } else if (setting.value.equals(Constant.SettingEndWithValue.SLEEP.toString())) {
                RadioButton sleep = (RadioButton) view.findViewById(R.id.settings_fragment_end_with_sleep);
                sleep.setChecked(true);
            } else if (setting.value.equals(Constant.SettingEndWithValue.DELAYED_WAKE.toString())) {
                RadioButton delayedWake = (RadioButton) view.findViewById(R.id.settings_fragment_end_with_delayed_wake);
                delayedWake.setChecked(true);
            }
        }
    }

    /**
     * Same pattern as the instructions control: check the stored option, then save each later
     * change.
     */
    private void initAudioModeControl(View view, Setting setting) {
        if (setting.value.equals(Constant.SettingAudioModeValue.ON.toString())) {
            RadioButton on = (RadioButton) view.findViewById(R.id.settings_fragment_audio_on);
            on.setChecked(true);
        } else if (setting.value.equals(Constant.SettingAudioModeValue.OFF.toString())) {
            RadioButton off = (RadioButton) view.findViewById(R.id.settings_fragment_audio_off);
            off.setChecked(true);
        }

        RadioGroup audioRadioGroup = (RadioGroup) view.findViewById(R.id.settings_fragment_audio_radio_group);

        audioRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.settings_fragment_audio_on: {
                        updateSetting("audio_mode", Constant.SettingAudioModeValue.ON.toString());
                        break;
                    }

                    case R.id.settings_fragment_audio_off: {
                        updateSetting("audio_mode", Constant.SettingAudioModeValue.OFF.toString());
                        break;
                    }
                }
            }
        });
    }

    /**
     * Each change is saved and then pushed to the player service once it is bound (restoring the
     * screen checks its buttons again before that), so the activity must be a
     * MainFragmentActivity.
     */
    private void updateSetting(String key, String value) {
        SQLDataSourceSetting sqlDataSourceSetting = new SQLDataSourceSetting();
        sqlDataSourceSetting.updateSetting(key, value);

        MainFragmentActivity myActivity = (MainFragmentActivity) getActivity();
        // The service may not be bound yet; the change is still saved and only the push to the
        // service is skipped.
        if (myActivity.getAlbumPlayerService() != null) {
            myActivity.getAlbumPlayerService().updatePlayerSettings();
        }
    }
}
