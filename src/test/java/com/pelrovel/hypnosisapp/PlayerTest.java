/*
 * Drives the player service through the Listen tab's player screen. It covers play, pause, skip,
 * seek and both volumes, the media players' states, the notification, the hiding controls, the
 * track list built from settings, and the delayed-wake timer. openPlayer, or a direct assignment,
 * must set player before text, tap or skipTo run, since all three read that view; skipTo presses
 * forward and then waits for the named track.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.listen.ListenPlayerFragment;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayerTest extends AppTest {
    /**
     * The player fragment's root view, which openPlayer or the test itself sets.
     */
    private View player;

    private void openPlayer() {
        tapFirstAlbum();
        player = host.top("listen").getView();
        waitForTrack("Instructions");
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        player.findViewById(id).performClick();
    }

    private void skipTo(String name) {
        tap(R.id.listen_player_fragment_forward_image_button);
        waitForTrack(name);
    }

    @Test
    public void theServicePlaysPausesSkipsSeeksAndSetsBothVolumes() {
        host.start();
        openPlayer();
        assertTrue(host.top("listen") instanceof ListenPlayerFragment);

        tap(R.id.listen_player_fragment_play_image_button);
        AppHost.waitFor(() -> host.service.isPlaying());
        AppHost.waitFor(() -> player.findViewById(R.id.listen_player_fragment_pause_image_button).getVisibility() == View.VISIBLE);
        skipTo("Long Induction");
        skipTo("Super Self Esteem");
        skipTo("Waking");
        tap(R.id.listen_player_fragment_backward_image_button);
        waitForTrack("Super Self Esteem");

        // Waiting for the duration first makes sure the track is loaded before seeking. seekTo
        // takes milliseconds, so 2000 shows as "00:02".
        AppHost.waitFor(() -> text(R.id.listen_player_fragment_duration_text_view).equals("00:03"));
        host.service.seekTo(2000);
        AppHost.waitFor(() -> text(R.id.listen_player_fragment_current_time_text_view).equals("00:02"));

        SeekBar volume = (SeekBar) player.findViewById(R.id.listen_player_fragment_volume_seek_bar);
        SeekBar background = (SeekBar) player.findViewById(R.id.listen_player_fragment_background_volume_seek_bar);
        ListenPlayerFragment fragment = (ListenPlayerFragment) host.top("listen");
        // Each bar goes through a whole touch: start tracking, move, stop tracking. A progress of
        // 80 is expected to store "0.8".
        for (SeekBar bar : new SeekBar[] { volume, background }) {
            fragment.onStartTrackingTouch(bar);
            bar.setProgress(80);
            fragment.onStopTrackingTouch(bar);
        }
        SQLDataSourceSetting settings = new SQLDataSourceSetting();
        assertEquals("0.8", settings.getSetting("volume_audio").value);
        assertEquals("0.8", settings.getSetting("volume_audio_background").value);
        AppHost.waitFor(() -> volume.getProgress() == 80 && background.getProgress() == 80);
        // A volume above 1 must leave the bar at 100, its top, rather than past it.
        host.service.setVolume(1.4f);
        AppHost.waitFor(() -> volume.getProgress() == 100);

        tap(R.id.listen_player_fragment_pause_image_button);
        AppHost.waitFor(() -> !host.service.isPlaying());
        // Pausing is expected to take the service out of the foreground.
        assertTrue(shadowOf(host.service).isForegroundStopped());
    }

    @Test
    public void playStartsAStoppedPlayerAndABackgroundStillPreparing() throws Exception {
        // the players refuse, as Android's do, a call that their state does not allow
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The listener is set before start, so it catches the players created for the first track.
        // The first two recorded are taken as the main and background players, in creation order.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        host.start();
        openPlayer();
        ShadowMediaPlayer main = players.get(0);
        ShadowMediaPlayer background = players.get(1);

        tap(R.id.listen_player_fragment_play_image_button);
        AppHost.waitFor(() -> host.service.isPlaying());
        // Stopping through the service leaves both players stopped, so the next play has to start
        // them from that stopped state.
        host.service.stop();
        tap(R.id.listen_player_fragment_play_image_button);
        AppHost.waitFor(() -> main.getState() == ShadowMediaPlayer.State.STARTED
                && background.getState() == ShadowMediaPlayer.State.STARTED);

        tap(R.id.listen_player_fragment_pause_image_button);
        // Choosing an animation is expected to send the background player back to PREPARING. The
        // loop polls every millisecond for that state for up to ten seconds, and does not fail by
        // itself if the state never comes.
        tap(R.id.listen_player_fragment_animation_list_button);
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        long end = System.currentTimeMillis() + 10000;
        while (background.getState() != ShadowMediaPlayer.State.PREPARING && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        // Play is pressed while the background player is still preparing, and it must still end up
        // started.
        tap(R.id.listen_player_fragment_play_image_button);
        AppHost.waitFor(() -> background.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void theNotificationReopensThePlayer() {
        host.start();
        openPlayer();
        tap(R.id.listen_player_fragment_play_image_button);
        AppHost.waitFor(() -> host.service.isPlaying());
        Notification notification = shadowOf(host.service).getLastForegroundNotification();

        // The notification's content intent is reopened through the host, as tapping the
        // notification would.
        host.open(shadowOf(notification.contentIntent).getSavedIntent());

        assertTrue(host.top("listen") instanceof ListenPlayerFragment);
    }

    @Test
    public void theControlsHideWhilePlayingOnly() {
        host.start();
        openPlayer();
        ViewGroup animation = (ViewGroup) host.main.get().findViewById(R.id.animation_view_stub);
        View toolbar = player.findViewById(R.id.listen_player_fragment_toolbar);

        // While paused, a tap on the animation frame must leave the controls enabled.
        animation.getChildAt(0).performClick();
        assertTrue(toolbar.isEnabled());

        tap(R.id.listen_player_fragment_play_image_button);
        AppHost.waitFor(() -> host.service.isPlaying());
        // While playing, one tap disables the toolbar and the tab bar, and the next tap enables
        // them again.
        animation.getChildAt(0).performClick();
        assertFalse(toolbar.isEnabled());
        assertFalse(host.main.get().findViewById(android.R.id.tabs).isEnabled());

        animation.getChildAt(0).performClick();
        assertTrue(toolbar.isEnabled());
    }

    @Test
    public void theTrackListFollowsTheSettings() {
        SQLDataSourceSetting settings = new SQLDataSourceSetting();
        host.start();
        // The settings change after start but before the album is tapped, so the track list is
        // built from them: Short Induction, Super Self Esteem twice, then Sleep.
        settings.updateSetting("instructions", "OFF");
        settings.updateSetting("begin_with", "SHORT_INDUCTION");
        settings.updateSetting("main_play_count", "2");
        settings.updateSetting("end_with", "SLEEP");
        tapFirstAlbum();
        player = host.top("listen").getView();

        waitForTrack("Short Induction");
        skipTo("Super Self Esteem");
        host.service.seekTo(2000);
        AppHost.waitFor(() -> text(R.id.listen_player_fragment_current_time_text_view).equals("00:02"));
        // Forward from 2 s into the first play goes to the second play of the same track. The time
        // therefore drops to "00:00" while the name stays the same.
        tap(R.id.listen_player_fragment_forward_image_button);
        AppHost.waitFor(() -> text(R.id.listen_player_fragment_current_time_text_view).equals("00:00"));
        waitForTrack("Super Self Esteem");
        skipTo("Sleep");
        // Sleep is the last track, so the forward button is disabled there.
        assertFalse(player.findViewById(R.id.listen_player_fragment_forward_image_button).isEnabled());
    }

    @Test
    public void delayedWakeSchedulesTheWakingTrack() {
        SQLDataSourceSetting settings = new SQLDataSourceSetting();
        host.start();
        Calendar wake = Calendar.getInstance();
        wake.add(Calendar.HOUR_OF_DAY, 2);
        settings.updateSetting("end_with", "DELAYED_WAKE");
        // The wake time is stored in "HH:mm", two hours ahead, while the waking track's name shows
        // it in "hh:mm a". For example, 22:15 is stored and "10:15 PM" is shown.
        settings.updateSetting("delayed_wake_time", new SimpleDateFormat("HH:mm").format(wake.getTime()));
        // Threads alive now are recorded so that newTimers counts only timers created later.
        Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        openPlayer();

        skipTo("Long Induction");
        skipTo("Super Self Esteem");
        skipTo("Waking (scheduled for " + new SimpleDateFormat("hh:mm a").format(wake.getTime()) + ")");

        // one timer waits for the wake: a rebuilt track list replaces it, the service's end cancels it
        assertEquals(1, newTimers(threads));
        host.tab("settings");
        host.top("settings").getView().findViewById(R.id.settings_fragment_instructions_off).performClick();
        AppHost.waitFor(() -> newTimers(threads) == 1);
        host.service.onDestroy();
        AppHost.waitFor(() -> newTimers(threads) == 0);
    }

    /**
     * Counts threads named "Timer-", the default name of java.util.Timer threads, that were not in
     * the snapshot.
     */
    private static int newTimers(Set<Thread> threads) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !threads.contains(thread)) {
                count++;
            }
        }
        return count;
    }
}
