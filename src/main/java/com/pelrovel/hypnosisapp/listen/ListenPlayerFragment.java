/*
 * Runs the audio player screen. It shows the player service's state in buttons, times and seek
 * bars, and sends user actions back to that service. It also hosts a full-screen animation view
 * behind the controls. State comes in as broadcasts from the service, handled by a receiver
 * registered in onCreate and removed in onDestroy. State goes out as direct calls on the service
 * from click and seek-bar callbacks. While audio plays, a six-second timer hides the toolbar, tab
 * bar and player panel, and taps on the animation toggle them back. The chosen animation and both
 * volume levels are stored as settings.
 */
package com.pelrovel.hypnosisapp.listen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.MainFragmentActivity;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourcePlayerAnimation;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.hypnosisapp.model.PlayerAnimation;
import com.pelrovel.hypnosisapp.model.Setting;
import com.pelrovel.superselfesteemapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@SuppressLint("ValidFragment")
public class ListenPlayerFragment extends Fragment implements OnClickListener,
        OnSeekBarChangeListener {
    private ImageButton mPlayImageButton;
    private ImageButton mPauseImageButton;
    private TextView mTrackNameTextView;
    private TextView mCurrentTimeTextView;
    private TextView mDurationTextView;
    private ImageButton mBackwardImageButton;
    private ImageButton mForwardImageButton;
    private TabWidget mTabWidget;
    private Button mAnimationListButton;
    private SeekBar mProgressSeekBar;
    private SeekBar mVolumeSeekBar;
    private SeekBar mBackgroundVolumeSeekBar;
    private AlbumPlayerService mAlbumPlayerService;
    private BroadcastReceiver mPlayerUpdateReceiver;
    private LinearLayout mPlayerContainer;
    private LinearLayout mToolbar;
    /**
     * Public so it can be assigned before onCreate; when it is still null there, it is loaded from
     * the stored "animation" setting.
     */
    public PlayerAnimation animation;
    private ListenPlayerAnimationView mAnimationImageView;
    /**
     * Set true by hideControlElements and false by displayControlElements; the animation tap
     * handler, the hide timer and the receiver all read it to decide which way to switch.
     */
    private boolean mIsControlElementsHidden = false;
    /**
     * True only while the user drags a seek bar. It makes onProgressChanged apply volume changes,
     * and it stops the receiver from overwriting the bars mid-drag.
     */
    private boolean mIsSeekBarTracking = false;
    /**
     * Holds the timer for the pending hide; restartHidingTimer creates a new one each time and
     * clearHidingTimer cancels it.
     */
    private Timer mHideTimer;
    public Album album;

    private View cachedView;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting value is parsed as an integer animation id, so a non-numeric value throws
        // NumberFormatException here.
        if (this.animation == null) {
            SQLDataSourceSetting setting = new SQLDataSourceSetting();
            Setting animationSetting = setting.getSetting("animation");
            SQLDataSourcePlayerAnimation datasource = new SQLDataSourcePlayerAnimation();
            animation = datasource.getAnimation(Integer
                    .parseInt(animationSetting.value));
        }

        // The service reference is taken once; every later use checks it for null, so a null
        // service only disables playback actions.
        mAlbumPlayerService = ((MainFragmentActivity) getActivity())
                .getAlbumPlayerService();
        mPlayerUpdateReceiver = new PlayerUpdateReceiver();
        try {

            // Registered on the application context and removed in onDestroy. A non-null return is
            // the last sticky broadcast for this key, and it is passed straight to onReceive so
            // the controls start from the service's current state instead of waiting for the next
            // update.
            Intent playerIntent = getActivity().getApplicationContext()
                    .registerReceiver(
                            mPlayerUpdateReceiver,
                            new IntentFilter(mAlbumPlayerService
                                    .getServicePlayerUpdateKey()));
            if (playerIntent != null) {
                mPlayerUpdateReceiver.onReceive(getActivity()
                        .getApplicationContext(), playerIntent);
            }
        } catch (Exception e) {
            Log.e("hypnosis", "Error create playerIntent: ", e);
            // not registered, e.g. when restored before the service is bound
            mPlayerUpdateReceiver = null;
        }

        mAnimationImageView = new ListenPlayerAnimationView(getActivity());
        mAnimationImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Tapping the animation shows hidden controls and restarts the countdown. When the
        // controls are visible, a tap hides them at once, but only while audio is playing; paused
        // playback keeps the controls on screen.
        mAnimationImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mIsControlElementsHidden) { // Show elements
                    displayControlElements(true);
                    restartHidingTimer();
                } else { // Hide elements
                    if (mAlbumPlayerService != null
                            && mAlbumPlayerService.isPlaying()) {
                        hideControlElements(true);
                        clearHidingTimer();
                    }
                }
            }
        });

        try {
            // A failure to load the animation is only logged, so the fragment still opens without
            // it.
            this.mAnimationImageView.setAnimation(this.animation);
        } catch (Exception e) {
            Log.e("hypnosis", e.getMessage());
            e.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached so controls and listeners are set up only once; on later
        // calls it must first be detached from any old parent, or adding it to the new container
        // throws.
        if (cachedView == null) {

            View view = inflater.inflate(R.layout.listen_player_fragment,
                    container, false);
            cachedView = view;

        // Taps on the toolbar or player panel postpone hiding: the pending hide is cancelled and,
        // if audio is playing, a fresh six-second countdown starts.
        View.OnClickListener delayHidingTimer = new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                clearHidingTimer();
                if (mAlbumPlayerService != null
                        && mAlbumPlayerService.isPlaying()) {

                    restartHidingTimer();
                }
            }
        };
        mToolbar = (LinearLayout) view
                .findViewById(R.id.listen_player_fragment_toolbar);
        mToolbar.setOnClickListener(delayHidingTimer);

        mAnimationListButton = (Button) view
                .findViewById(R.id.listen_player_fragment_animation_list_button);
        mAnimationListButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
               
                // Made unclickable so a second tap cannot open another dialog;
                // AnimationListDialogFragment.onDestroyView makes it clickable again.
                mAnimationListButton.setClickable(false);
                showAnimationListDialog(view);
                restartHidingTimer();
            }
        });

        mPlayerContainer = (LinearLayout) view
                .findViewById(R.id.listen_player_fragment_container);
        mPlayerContainer.setOnClickListener(delayHidingTimer);
        TextView title = (TextView) view
                .findViewById(R.id.toolbar_title_text_view);
        title.setText(R.string.title_listen_page);
        TextView titleShadow = (TextView) view
                .findViewById(R.id.toolbar_title_shadow_text_view);
        titleShadow.setText(R.string.title_listen_page);

        mPlayImageButton = (ImageButton) view
                .findViewById(R.id.listen_player_fragment_play_image_button);
        mPauseImageButton = (ImageButton) view
                .findViewById(R.id.listen_player_fragment_pause_image_button);
        mBackwardImageButton = (ImageButton) view
                .findViewById(R.id.listen_player_fragment_backward_image_button);
        mForwardImageButton = (ImageButton) view
                .findViewById(R.id.listen_player_fragment_forward_image_button);

        mPlayImageButton.setOnClickListener(this);
        mPauseImageButton.setOnClickListener(this);
        mBackwardImageButton.setOnClickListener(this);
        mForwardImageButton.setOnClickListener(this);

        mTrackNameTextView = (TextView) view
                .findViewById(R.id.listen_player_fragment_track_text_view);
        mCurrentTimeTextView = (TextView) view
                .findViewById(R.id.listen_player_fragment_current_time_text_view);
        mDurationTextView = (TextView) view
                .findViewById(R.id.listen_player_fragment_duration_text_view);
        mProgressSeekBar = (SeekBar) view
                .findViewById(R.id.listen_player_fragment_track_progress_seek_bar);
        mVolumeSeekBar = (SeekBar) view
                .findViewById(R.id.listen_player_fragment_volume_seek_bar);
        mBackgroundVolumeSeekBar = (SeekBar) view
                .findViewById(R.id.listen_player_fragment_background_volume_seek_bar);

        mProgressSeekBar.setOnSeekBarChangeListener(this);
        // Times start at "00:00" and progress at 0 until the first broadcast gives real values.
        mProgressSeekBar.setProgress(0);
        mVolumeSeekBar.setOnSeekBarChangeListener(this);
        mBackgroundVolumeSeekBar.setOnSeekBarChangeListener(this);
        TimeFormatter formatter = new TimeFormatter();
        mCurrentTimeTextView.setText(formatter.formatTimeFromMilliseconds(0));
        mDurationTextView.setText(formatter.formatTimeFromMilliseconds(0));
        // The tab bar belongs to the hosting activity, not this layout, so it is looked up there;
        // it may be null if the activity has no tabs.
        mTabWidget = (TabWidget) getActivity().findViewById(
                android.R.id.tabs);
        } else if (cachedView.getParent() != null) {
            ((ViewGroup) cachedView.getParent()).removeView(cachedView);
        }

        return cachedView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // The animation view goes into the activity's stub frame, not this fragment's layout.
        // onStop clears that frame, so the parent check re-adds it after each stop without adding
        // it twice.
        if (mAnimationImageView.getParent() == null) {
            FrameLayout mainLayout = (FrameLayout) getActivity().findViewById(
                    R.id.animation_view_stub);
            LayoutParams mainLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mainLayout.addView(mAnimationImageView, mainLayoutParams);
        }

        // Resuming during playback starts the auto-hide countdown again, since onStop cancelled
        // it.
        if (mAlbumPlayerService != null && mAlbumPlayerService.isPlaying()) {
            restartHidingTimer();
        }

    }

    @Override
    public void onClick(View view) {
        // With no service, all four buttons do nothing. Pause cancels the countdown so the
        // controls stay up while stopped; the other actions restart it.
        if (mAlbumPlayerService != null)

            switch (view.getId()) {
                case R.id.listen_player_fragment_play_image_button:
                    mAlbumPlayerService.play();
                    restartHidingTimer();
                    break;
                case R.id.listen_player_fragment_pause_image_button:
                    mAlbumPlayerService.pause();
                    clearHidingTimer();
                    break;
                case R.id.listen_player_fragment_backward_image_button:
                    mAlbumPlayerService.backward();
                    restartHidingTimer();
                    break;
                case R.id.listen_player_fragment_forward_image_button:
                    mAlbumPlayerService.forward();
                    restartHidingTimer();
                    break;
            }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user drags change volume. Progress set by the receiver arrives while tracking is
        // false and is ignored, so the broadcast value is not sent back to the service. Progress
        // is read as hundredths, e.g. 75 becomes 0.75. Track seeking is left to
        // onStopTrackingTouch.
        if (mIsSeekBarTracking && mAlbumPlayerService != null)
            switch (seekBar.getId()) {
                case R.id.listen_player_fragment_volume_seek_bar:
                    mAlbumPlayerService.setVolume(progress / 100f);

                    break;
                case R.id.listen_player_fragment_background_volume_seek_bar:
                    mAlbumPlayerService.setBackgroundVolume(progress / 100f);
                    break;
            }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeekBarTracking = true;
        restartHidingTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsSeekBarTracking = false;
        if (mAlbumPlayerService != null) {
            
            SQLDataSourceSetting datasource = new SQLDataSourceSetting();
            switch (seekBar.getId()) {
                case R.id.listen_player_fragment_track_progress_seek_bar:
                    // The progress bar's maximum is the track duration in milliseconds, set by the
                    // receiver, so progress is a millisecond position.
                    mAlbumPlayerService.seekTo(seekBar.getProgress());
                    break;
                case R.id.listen_player_fragment_volume_seek_bar:
                    // Volume is applied live in onProgressChanged; only the final value is saved,
                    // as a string, e.g. progress 75 is stored as "0.75".
                    datasource.updateSetting("volume_audio", Float
                            .toString(seekBar.getProgress() / 100f));
                    break;
                case R.id.listen_player_fragment_background_volume_seek_bar:
                    datasource.updateSetting("volume_audio_background", Float
                            .toString(seekBar.getProgress() / 100f));
                    break;
            }
        }
        // Runs even without a service; restartHidingTimer itself does nothing unless audio is
        // playing.
        restartHidingTimer();
    }

    public void showAnimationListDialog(View view) {
        AnimationListDialogFragment dialog = new AnimationListDialogFragment();
        // Shown through the child fragment manager so the dialog's getParentFragment returns this
        // player.
        dialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * The animation list; it reaches the player through getParentFragment, so the framework can
     * re-create it.
     */
    public static class AnimationListDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Each list position matches the animation at the same index, because the names are
            // added in list order; the tapped index selects the animation directly.
            final ListenPlayerFragment player = (ListenPlayerFragment) getParentFragment();
            final SQLDataSourcePlayerAnimation datasource = new SQLDataSourcePlayerAnimation();
            final List<PlayerAnimation> playerAnimationList = datasource
                    .getAllPlayerAnimations();

            ArrayList<String> list = new ArrayList<String>();
            for (PlayerAnimation anim : playerAnimationList) {
                list.add(anim.name);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.select_dialog_item,
                    list);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        // The new animation is applied to the service and the view and saved under
                        // the "animation" setting, which onCreate reads back next time. Any
                        // failure is logged, and the countdown restarts either way.
                        player.animation = playerAnimationList.get(which);

                        if (player.mAlbumPlayerService != null) {
                            player.mAlbumPlayerService.setupAnimation(player.animation);
                        }
                        SQLDataSourceSetting setting = new SQLDataSourceSetting();
                        setting.updateSetting(
                                "animation",
                                Integer.toString(player.animation.id));

                        player.mAnimationImageView.setAnimation(player.animation);
                    } catch (Exception e) {
                        Log.e("hypnosis", e.getMessage());
                        e.printStackTrace();
                    }
                    player.restartHidingTimer();
                }
            });

            return builder.create();
        }

        @Override
        public void onDestroyView() {
            // Re-enables the animation list button that was made unclickable when this dialog was
            // opened.
            super.onDestroyView();
            ((ListenPlayerFragment) getParentFragment()).mAnimationListButton.setClickable(true);
        }

    }

    @SuppressLint("NewApi")
    private void hideControlElements(boolean animated) {
        mIsControlElementsHidden = true;
        if (getView() != null) {
            if (mToolbar != null) {
                // Moves the toolbar up by its height plus its top offset, so it ends fully above
                // the top edge. For example, height 56 at top 0 gives -56.
                TranslateAnimation translateAnimation = new TranslateAnimation(0,
                        0, 0, -mToolbar.getHeight() - mToolbar.getTop());
                // Without a set duration the animation has length zero, so the non-animated case
                // jumps straight to the end position. setFillAfter keeps that position afterwards.
                if (animated) {
                    translateAnimation.setDuration(700);

                }
                
                mAnimationListButton.setEnabled(false);
                mToolbar.setEnabled(false);
                translateAnimation.setFillAfter(true);
                mToolbar.startAnimation(translateAnimation);
            }
            if (mTabWidget != null && getView() != null) {
                // Moves the tab bar downward past the bottom of this fragment's view; the delta
                // adds the tab height twice plus the view height, minus the tab bar's bottom.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0,
                        0,
                        0,
                        mTabWidget.getHeight()
                                + getView().getHeight()
                                - mTabWidget.getBottom()
                                + mTabWidget.getHeight());
                if (animated) {
                    translateAnimation.setDuration(700);
                }
                mTabWidget.setEnabled(false);
                translateAnimation.setFillAfter(true);
                mTabWidget.startAnimation(translateAnimation);
            }
            if (mPlayerContainer != null) {
                // Any running resize on the panel is cleared first, so the new one starts from the
                // panel's current state. Its target arguments here are 0, 0, 0.
                mPlayerContainer.clearAnimation();
                ResizeAlphaAnimation anim = new ResizeAlphaAnimation(
                        mPlayerContainer, 0, 0, 0);

                
                if (animated) {
                    anim.setDuration(500);
                }
                mPlayerContainer.startAnimation(anim);
            }
        }
    }

    @SuppressLint("NewApi")
    private void displayControlElements(boolean animated) {
        // Clears the fill-after translations from hideControlElements, so the toolbar and tab bar
        // return to their layout positions at once. Only the panel is animated back.
        mTabWidget.setEnabled(true);
        mAnimationListButton.setEnabled(true);
        mToolbar.setEnabled(true);
        mIsControlElementsHidden = false;
        mToolbar.clearAnimation();
        mTabWidget.clearAnimation();
        mPlayerContainer.clearAnimation();

        DisplayMetrics metrics = getActivity().getResources()
                .getDisplayMetrics();
        // Converts 295 by 230 dp to pixels and rounds: at density 2.0, 590.5 truncates to 590 and
        // 460.5 to 460.
        int width = (int) (metrics.density * 295f + 0.5);
        int height = (int) (metrics.density * 230f + 0.5);
        ResizeAlphaAnimation anim = new ResizeAlphaAnimation(mPlayerContainer,
                width, height, 1);
        if (animated) {
            anim.setDuration(100);
        }
        mPlayerContainer.startAnimation(anim);
    }

    private void restartHidingTimer() {
        clearHidingTimer();
        // Nothing is scheduled while paused or without a service, so the controls stay visible.
        if (mAlbumPlayerService != null && mAlbumPlayerService.isPlaying()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the hide is posted to the main
                    // looper where views may be changed. The hidden and playing state are checked
                    // again because either can change during the six seconds.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsControlElementsHidden
                                    && mAlbumPlayerService.isPlaying()) {
                                hideControlElements(true);
                            }
                        }
                    });
                }
            };
            mHideTimer = new Timer();
            Calendar calendar = Calendar.getInstance();
            // The hide is scheduled for an absolute time six seconds from now.
            calendar.add(Calendar.SECOND, 6);
            mHideTimer.schedule(timerTask, calendar.getTime());
        }
    }

    private void clearHidingTimer() {
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the animation view from the stub is what lets onResume add it back. Controls
        // are shown without animation, so the screen is complete when it returns.
        FrameLayout mainLayout = (FrameLayout) getActivity().findViewById(
                R.id.animation_view_stub);
        mainLayout.removeAllViews();
        clearHidingTimer();
        displayControlElements(false);
    }

    /**
     * Turns each player broadcast into control state. Missing boolean extras count as false, which
     * disables the previous and next buttons and the main-player bars. Any exception, such as
     * views not yet inflated, is logged and the update is dropped.
     */
    private class PlayerUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getBooleanExtra(
                        AlbumPlayerService.IS_PLAYING_KEY, false)) {
                    mPlayImageButton.setVisibility(View.INVISIBLE);
                    mPauseImageButton.setVisibility(View.VISIBLE);
                } else {
                    mPlayImageButton.setVisibility(View.VISIBLE);
                    mPauseImageButton.setVisibility(View.INVISIBLE);
                    // Stopping playback while the controls are hidden brings them back and cancels
                    // the countdown, so a paused screen never stays empty.
                    if (mIsControlElementsHidden) {
                        displayControlElements(true);
                        clearHidingTimer();
                    }
                }
                mTrackNameTextView.setText(intent
                        .getStringExtra(AlbumPlayerService.TRACK_NAME_KEY));

                if (intent.getBooleanExtra(
                        AlbumPlayerService.IS_MAIN_PLAYER_ENABLED, false)) {

                    TimeFormatter formatter = new TimeFormatter();

                    // Duration is updated only when sent. It sets both the label and the progress
                    // maximum, so progress and position share millisecond units.
                    if (intent.hasExtra(AlbumPlayerService.DURATION_KEY)) {
                        mDurationTextView
                                .setText(formatter.formatTimeFromMilliseconds(intent
                                        .getIntExtra(
                                                AlbumPlayerService.DURATION_KEY,
                                                0)));
                        mProgressSeekBar.setMax(intent.getIntExtra(
                                AlbumPlayerService.DURATION_KEY, 0));
                    }

                    mCurrentTimeTextView.setText(formatter
                            .formatTimeFromMilliseconds(intent.getIntExtra(
                                    AlbumPlayerService.POSITION_KEY, 0)));
                    if (!mIsSeekBarTracking) {
                        mProgressSeekBar.setProgress(intent.getIntExtra(
                                AlbumPlayerService.POSITION_KEY, 0));
                        // Volume arrives as a fraction and is shown in hundredths, e.g. 0.75
                        // becomes 75.
                        mVolumeSeekBar.setProgress(Math.round(intent
                                .getFloatExtra(
                                        AlbumPlayerService.VOLUME_KEY,
                                        0f) * 100));
                        mCurrentTimeTextView.setVisibility(View.VISIBLE);
                    }
                    mDurationTextView.setVisibility(View.VISIBLE);
                    mProgressSeekBar.setClickable(true);
                    mProgressSeekBar.setEnabled(true);
                    mVolumeSeekBar.setClickable(true);
                    mVolumeSeekBar.setEnabled(true);
                } else {
                    // Without a main player, the times are hidden and both the progress and volume
                    // bars are zeroed and disabled; the background volume bar stays active.
                    mCurrentTimeTextView.setVisibility(View.GONE);
                    mDurationTextView.setVisibility(View.GONE);
                    mProgressSeekBar.setProgress(0);
                    mProgressSeekBar.setClickable(false);
                    mProgressSeekBar.setEnabled(false);
                    mVolumeSeekBar.setProgress(0);
                    mVolumeSeekBar.setClickable(false);
                    mVolumeSeekBar.setEnabled(false);
                }
                if (!mIsSeekBarTracking) {
                    mBackgroundVolumeSeekBar.setProgress(Math.round(intent
                            .getFloatExtra(
                                    AlbumPlayerService.BACKGROUND_VOLUME_KEY,
                                    0f) * 100));
                }

                if (intent.getBooleanExtra(
                        AlbumPlayerService.IS_PREVIOUS_TRACK_AVAILABLE_KEY,
                        false)) {
                    mBackwardImageButton.setEnabled(true);
                    mBackwardImageButton.setClickable(true);
                } else {
                    mBackwardImageButton.setEnabled(false);
                    mBackwardImageButton.setClickable(false);
                }

                if (intent.getBooleanExtra(
                        AlbumPlayerService.IS_NEXT_TRACK_AVAILABLE_KEY, false)) {
                    mForwardImageButton.setEnabled(true);
                    mForwardImageButton.setClickable(true);
                } else {
                    mForwardImageButton.setEnabled(false);
                    mForwardImageButton.setClickable(false);
                }
            } catch (Exception e) {
                Log.e("hypnosis", "Error: ", e);
            }
        }
    }

    class TimeFormatter {
        public String formatTimeFromMilliseconds(int milliseconds) {
            // Shows minutes and seconds, each within 0 to 59, and drops whole hours. For example,
            // 3,725,000 ms is 1 h 2 min 5 s and formats as "02:05".
            return String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                    .toHours(milliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(milliseconds)));
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is null when registration failed in onCreate, so it is only unregistered if
        // it was registered.
        if (mPlayerUpdateReceiver != null)
            getActivity().getApplicationContext().unregisterReceiver(
                    mPlayerUpdateReceiver);
        mPlayerUpdateReceiver = null;
        if (this.mAnimationImageView != null)
            this.mAnimationImageView.interruptProcessing();
        super.onDestroy();
    }
}
