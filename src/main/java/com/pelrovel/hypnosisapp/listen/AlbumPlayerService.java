/*
 * Runs a hypnosis session as a bound Android service: a main MediaPlayer steps through an ordered
 * track list (optional instructions, one induction, each album's audio repeated a set number of
 * times, then an optional waking or sleep track) while a second MediaPlayer loops the chosen
 * animation's sound. Clients bind, call setupService with one album or a list plus an animation,
 * then drive playback with play, pause, stop, forward, backward, seekTo and the volume setters.
 * Track loads, seeks and volume changes run on short-lived threads guarded by mIsLockedForChanges,
 * and onPrepared starts whichever player becomes ready if play was pressed. A thread started in
 * onStartCommand broadcasts the player state every 500 ms under an action suffixed with a random
 * key held in a static field. A delayed-wake setting arms a Timer that jumps to the last track at
 * a given time of day.
 */
package com.pelrovel.hypnosisapp.listen;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelrovel.hypnosisapp.MainFragmentActivity;
import com.pelrovel.hypnosisapp.datasource.Constant;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.hypnosisapp.model.PlayerAnimation;
import com.pelrovel.hypnosisapp.model.Setting;
import com.pelrovel.superselfesteemapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	
	// for status update
	public static final String SERVICE_PLAYER_UPDATE = "SERVICE_PLAYER_UPDATE";
	/**
	 * Extra keys of the state broadcast built by sendPlayerUpdate; receivers read them from
	 * intents whose action is getServicePlayerUpdateKey().
	 */
	public static final String TRACK_NAME_KEY = "ALBUM_SERVICE_TRACK_NAME_KEY";
	public static final String POSITION_KEY = "ALBUM_SERVICE_POSITION_KEY";
	public static final String DURATION_KEY = "ALBUM_SERVICE_DURATION_KEY";
	public static final String VOLUME_KEY = "ALBUM_SERVICE_VOLUME_KEY";
	public static final String BACKGROUND_VOLUME_KEY = "ALBUM_SERVICE_BACKGROUND_VOLUME_KEY";
	public static final String IS_PLAYING_KEY = "ALBUM_SERVICE_IS_PLAYING_KEY";
	public static final String IS_MAIN_PLAYER_ENABLED = "ALBUM_SERVICE_IS_MAIN_PLAYER_ENABLED";
	public static final String IS_PREVIOUS_TRACK_AVAILABLE_KEY = "ALBUM_SERVICE_IS_PREVIOUS_TRACK_AVAILABLE_KEY";
	public static final String IS_NEXT_TRACK_AVAILABLE_KEY = "ALBUM_SERVICE_IS_NEXT_TRACK_AVAILABLE_KEY";
	
	// parameters
	private Album mAlbum;
	/**
	 * updatePlayerSettings checks this to pick which setupTrackList overload rebuilds the list.
	 */
	private ArrayList<Album> mAlbumList; // the albums of a session set up from a list, else null
	/**
	 * Animation whose audioResource the background player loops; setupAnimation skips reloading
	 * when the id matches.
	 */
	private PlayerAnimation mAnimation;
	
	// player parameters
	private ArrayList<AlbumPlayerTrack> mTrackList = new ArrayList<AlbumPlayerTrack>();
	/**
	 * Index into mTrackList; setupTrack clamps it to 0..size-1 before storing it.
	 */
	private int mCurrentTrackPosition = 0;
	/**
	 * Kept across tracks: setupTrack applies it to each newly loaded track, and setVolume clamps
	 * it.
	 */
	private float mVolume = 0; // 0..1
	private float mBackgroundVolume = 0; // 0..1
	/**
	 * The user's wish to play, separate from whether a player is sounding: onPrepared auto-starts
	 * a ready player only when it is set, onCompletion advances only when it is set, and isPlaying
	 * requires it.
	 */
	private boolean mIsPlayButtonPressed = false;
	/**
	 * Copied from the audio_mode setting; when false only the background loop plays and broadcasts
	 * carry no track position or duration.
	 */
	private boolean mIsMainAudioEnabled = false;
	/**
	 * Cleared whenever a track load or stop begins and set again by onPrepared for the main
	 * player.
	 */
	private boolean mIsMainPlayerPrepared = false;
	private boolean mIsBackgroundPlayerPrepared = false;
	
	// player control
	private boolean mIsLockedForChanges = false;
	/**
	 * The broadcast loop; onStartCommand interrupts the previous one before replacing it.
	 */
	private Thread mUpdateProgressThread;
	
	// timer for delayed wake
	private Timer mDelayedWakeTimer;
	
	// foreground
	public static final int SERVICE_FOREGROUND_ID = 12345;
	/**
	 * Non-null exactly while the service is in the foreground, so play() creates it only once per
	 * play run.
	 */
	private Notification mNotification;
	
	// media players
	private MediaPlayer mMediaPlayer;
	/**
	 * Loops the animation audio; both players are created together in onStartCommand, and play and
	 * stop return early until they exist.
	 */
	private MediaPlayer mBackgroundMediaPlayer;
	
	/* Service */
	
	// extend Binder to provide reference to Service instance
	public class ServiceBinder extends Binder {
		/**
		 * Hands bound clients the service object itself, so they call its public methods directly
		 * on the same instance.
		 */
		public AlbumPlayerService getServiceInstance() {
			return AlbumPlayerService.this;
		}
	}
	
	private IBinder mBinder = new ServiceBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/* Intent */
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// prepare players
		if (mMediaPlayer == null || mBackgroundMediaPlayer == null) {
			// Players are built once per service instance; a later start command reuses them and
			// only restarts the progress thread.
			mIsMainPlayerPrepared = false;

			// is main audio enabled?
			SQLDataSourceSetting dataSource = new SQLDataSourceSetting();
			// A missing audio_mode setting counts as main audio off.
			Setting audioMode = dataSource.getSetting("audio_mode");
			if (audioMode != null && audioMode.value.equals(Constant.SettingAudioModeValue.ON.toString())) {
				mIsMainAudioEnabled = true;
			} else {
				mIsMainAudioEnabled = false;
			}

			// main Player
			mMediaPlayer = new MediaPlayer();
			// Only the main player gets the completion listener because it advances tracks; the
			// background player loops and never completes.
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);

			// background Player
			mBackgroundMediaPlayer = new MediaPlayer();
			mBackgroundMediaPlayer.setOnPreparedListener(this);
		}

		// update progress in new thread
		interruptProgressThread();
		// Interrupting the old thread first keeps a single broadcaster when a start command
		// repeats; the loop leaves only when sleep is interrupted, and an interrupt that arrives
		// during sendPlayerUpdate makes the next sleep throw at once.
		mUpdateProgressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					sendPlayerUpdate();
					try { Thread.sleep(500); }
					catch (InterruptedException e) { break; }
				}				
			}
		});
		mUpdateProgressThread.start();

		// Show servicePlayerUpdate
		Log.e("hypnosis", getServicePlayerUpdateKey());
		
		// Returns the default start mode chosen by the base Service.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/* Public */
	
	public void setupService(Album album, PlayerAnimation animation) {
		try {
			// Failures, including a missing file found while building the list, are logged and
			// swallowed, so the caller gets no return signal.
			if (album == null || !album.isDownloaded) {
				throw new Exception("Player couldn't be launched. Audio file for album is not downloaded.");
			}
			
			// An album with the current id is ignored, so position and animation stay; a different
			// album pauses playback, rebuilds the list and loads its first track.
			if (mAlbum == null || mAlbum.id != album.id) {
				if (isPlaying()) pause();
				mIsMainPlayerPrepared = false;
				mAlbum = album;
				// Null marks a single-album session for later rebuilds in updatePlayerSettings.
				mAlbumList = null;
				setupTrackList();
				// setupTrack returns without loading if another load still holds the lock.
				setupTrack(0);
				setupAnimation(animation);
			}
		} catch (Exception e) {
			Log.e("hypnosis", e.getMessage());
			e.printStackTrace();
		}
	}

    public void setupService(ArrayList<Album> albumList, PlayerAnimation animation) {
        try {
            // A null or empty list returns without touching the current session.
            if (albumList == null || albumList.size()<=0) {
                return;
            }

            // The first album stands for the session: its id decides whether to rebuild, and as
            // mAlbum its name and id feed the notification; only it is checked for isDownloaded,
            // the others only for file existence.
            Album album = albumList.get(0);

            if (album == null || !album.isDownloaded) {
                throw new Exception("Player couldn't be launched. Audio file for album is not downloaded.");
            }

            if (mAlbum == null || mAlbum.id != album.id) {
                if (isPlaying()) pause();
                mIsMainPlayerPrepared = false;
                mAlbum = album;
                mAlbumList = albumList;
                setupTrackList(albumList);
                setupTrack(0);
                setupAnimation(animation);
            }
        } catch (Exception e) {
            Log.e("hypnosis", e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * Builds the track list for mAlbum from stored settings. Example: instructions ON, begin_with
	 * short, main_play_count "2", end_with WAKE gives [Instructions, first_induction value, album,
	 * album, Waking], five entries. Short resource names such as "waking" are resolved as raw
	 * resources by setupTrack; album entries carry a file path.
	 */
	private void setupTrackList() throws Exception {
		mTrackList.clear();
		SQLDataSourceSetting dataSource = new SQLDataSourceSetting();
		Setting setting;
		
		// add instructions if available
		setting = dataSource.getSetting("instructions");
		if (setting.value.equals(Constant.SettingInstructionValue.ON.toString())) {
			AlbumPlayerTrack track = new AlbumPlayerTrack("Instructions", "instructions");
			mTrackList.add(track);
		}
		
		// add short/long induction
		setting = dataSource.getSetting("begin_with");
		if (setting.value.equals(Constant.SettingBeginWithValue.LONG_INDUCTION.toString())) {
			setting = dataSource.getSetting("second_induction");
			// The displayed name is the second_induction setting value, while the resource is
			// fixed to "long_induction".
			AlbumPlayerTrack track = new AlbumPlayerTrack(setting.value, "long_induction");
			mTrackList.add(track);
		} else {
			setting = dataSource.getSetting("first_induction");
			AlbumPlayerTrack track = new AlbumPlayerTrack(setting.value, "short_induction");
			mTrackList.add(track);
		}
		
		// add album track/s
		File file = new File(mAlbum.audioFilePath);
		if (file.exists()) {
			// Opening and closing the stream makes an unreadable file throw here and abort the
			// rebuild, leaving only the tracks added so far.
			FileInputStream fs = new FileInputStream(file);
			// add album track
			AlbumPlayerTrack track = new AlbumPlayerTrack(mAlbum.name, mAlbum.audioFilePath);
			fs.close();
			
			setting = dataSource.getSetting("main_play_count");
			// The same track object is added main_play_count times; "0" adds none and a
			// non-numeric value throws NumberFormatException.
			for (int i=0; i < Integer.parseInt(setting.value); i++) {
				mTrackList.add(track);
			}
		} else {
			// Thrown after instructions and induction were already added, so the list is left
			// partly built.
			throw new Exception("File "+mAlbum.audioFilePath+" for album "+mAlbum.name+" ("+mAlbum.internalId+") doesn't exist.");
		}
		
		// add end of session
		cancelDelayedWakeTimer();
		// The cancel just above ensures a rebuild leaves at most one pending wake timer.
		setting = dataSource.getSetting("end_with");
		if (setting.value.equals(Constant.SettingEndWithValue.WAKE.toString()) || setting.value.equals(Constant.SettingEndWithValue.DELAYED_WAKE.toString())) {
			AlbumPlayerTrack track = new AlbumPlayerTrack("Waking", "waking");
			if (setting.value.equals(Constant.SettingEndWithValue.DELAYED_WAKE.toString())) {
				String timeString = dataSource.getSetting("delayed_wake_time").value;
				// Only hour and minute of the parsed time are copied onto today. Example: "06:30"
				// at 23:10 gives today 06:30:00, which is past, so one day is added, giving
				// tomorrow 06:30; at 05:00 it stays today.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				Calendar cal = Calendar.getInstance();
				cal.setTime(format.parse(timeString));
				Calendar scheduledDate = Calendar.getInstance();
				scheduledDate.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
				scheduledDate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
				scheduledDate.set(Calendar.SECOND, 0);
				if (scheduledDate.before(Calendar.getInstance())) {
					scheduledDate.add(Calendar.DATE, 1);
				}
				// A scheduled date keeps the waking track from auto-starting in onPrepared; play()
				// clears it first.
				track.setScheduledDate(scheduledDate.getTime());
				
				// at the scheduled time, switch to the waking track
				TimerTask task = new TimerTask() {
					// Runs on the Timer's thread at the scheduled moment; if nothing is playing it
					// does nothing, otherwise it pauses, unschedules and loads the waking track,
					// and the flag set after pause lets onPrepared start it.
					@Override
					public void run() {
						if (isPlaying()) {
							pause();
							mIsPlayButtonPressed = true; // set to true so that play() will be called in onPrepared()
							// The waking track is always added last, so size-1 finds it.
							mTrackList.get(mTrackList.size() - 1).setScheduledDate(null); // remove schedule
							setupTrack(mTrackList.size()-1); // last item
							cancelDelayedWakeTimer();
						}
					}
				};
				mDelayedWakeTimer = new Timer();
				mDelayedWakeTimer.schedule(task, scheduledDate.getTime());
			}
			mTrackList.add(track);
		} else if (setting.value.equals(Constant.SettingEndWithValue.SLEEP.toString())) {
			AlbumPlayerTrack track = new AlbumPlayerTrack("Sleep", "sleep");
			mTrackList.add(track);
		}
		mTrackList.trimToSize();
	}

    /**
     * Same build as the single-album version, but album entries follow list order, each repeated
     * main_play_count times; two albums A and B with count 2 give A, A, B, B between the induction
     * and the ending.
     */
    private void setupTrackList(ArrayList<Album> albumList) throws Exception {
        mTrackList.clear();
        SQLDataSourceSetting dataSource = new SQLDataSourceSetting();
        Setting setting;

        // add instructions if available
        setting = dataSource.getSetting("instructions");
        if (setting.value.equals(Constant.SettingInstructionValue.ON.toString())) {
            AlbumPlayerTrack track = new AlbumPlayerTrack("Instructions", "instructions");
            mTrackList.add(track);
        }

        // add short/long induction
        setting = dataSource.getSetting("begin_with");
        if (setting.value.equals(Constant.SettingBeginWithValue.LONG_INDUCTION.toString())) {
            setting = dataSource.getSetting("second_induction");
            AlbumPlayerTrack track = new AlbumPlayerTrack(setting.value, "long_induction");
            mTrackList.add(track);
        } else {
            setting = dataSource.getSetting("first_induction");
            AlbumPlayerTrack track = new AlbumPlayerTrack(setting.value, "short_induction");
            mTrackList.add(track);
        }

        // add album track/s
        for (int h=0;h<albumList.size();h++) {
            Album album=albumList.get(h);

            File file = new File(album.audioFilePath);
            if (file.exists()) {
                FileInputStream fs = new FileInputStream(file);
                // add album track
                AlbumPlayerTrack track = new AlbumPlayerTrack(album.name, album.audioFilePath);

                fs.close();

                setting = dataSource.getSetting("main_play_count");
                for (int i=0; i < Integer.parseInt(setting.value); i++) {
                    mTrackList.add(track);
                }
            } else {
                throw new Exception("File "+album.audioFilePath+" for album "+album.name+" ("+album.internalId+") doesn't exist.");
            }
        }

        // add end of session
        cancelDelayedWakeTimer();
        // The cancel just above clears any earlier schedule before a new one may be armed.
        setting = dataSource.getSetting("end_with");
        if (setting.value.equals(Constant.SettingEndWithValue.WAKE.toString()) || setting.value.equals(Constant.SettingEndWithValue.DELAYED_WAKE.toString())) {
            AlbumPlayerTrack track = new AlbumPlayerTrack("Waking", "waking");
            if (setting.value.equals(Constant.SettingEndWithValue.DELAYED_WAKE.toString())) {
                String timeString = dataSource.getSetting("delayed_wake_time").value;
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Calendar cal = Calendar.getInstance();
                cal.setTime(format.parse(timeString));
                Calendar scheduledDate = Calendar.getInstance();
                scheduledDate.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                scheduledDate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                scheduledDate.set(Calendar.SECOND, 0);
                if (scheduledDate.before(Calendar.getInstance())) {
                    scheduledDate.add(Calendar.DATE, 1);
                }
                track.setScheduledDate(scheduledDate.getTime());

                // at the scheduled time, switch to the waking track
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
                            pause();
                            mIsPlayButtonPressed = true; // set to true so that play() will be called in onPrepared()
                            mTrackList.get(mTrackList.size() - 1).setScheduledDate(null); // remove schedule
                            setupTrack(mTrackList.size() - 1); // last item
                            cancelDelayedWakeTimer();
                        }
                    }
                };
                mDelayedWakeTimer = new Timer();
                mDelayedWakeTimer.schedule(task, scheduledDate.getTime());
            }
            mTrackList.add(track);
        } else if (setting.value.equals(Constant.SettingEndWithValue.SLEEP.toString())) {
            AlbumPlayerTrack track = new AlbumPlayerTrack("Sleep", "sleep");
            mTrackList.add(track);
        }
        mTrackList.trimToSize();
    }
	
	/**
	 * Clamps the index, marks the player unprepared and locked, then loads on a worker thread; a
	 * call while locked or with an empty list is dropped. Example: 7 on a 5-track list becomes 4,
	 * -1 becomes 0.
	 */
	private void setupTrack(int trackPosition) {
		// don't continue if track is being setup
		if (mIsLockedForChanges || mTrackList.size() == 0) return;
		
		// track position
		if (trackPosition >= mTrackList.size()) {
			trackPosition = mTrackList.size() - 1;
		}
		if (trackPosition < 0) {
			trackPosition = 0;
		}
		mCurrentTrackPosition = trackPosition;
		// The lock stays on until the worker finishes, so seekTo, both volume setters,
		// updatePlayerSettings and further setupTrack calls return early meanwhile.
		mIsLockedForChanges = true;
		mIsMainPlayerPrepared = false;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// load audio resource from track list
					final AlbumPlayerTrack track = mTrackList.get(mCurrentTrackPosition);
					
					// check if resource is a raw resource or a local file
					Context context = getApplicationContext();
					final Resources resources = context.getResources();
					String packageName = resources.getResourcePackageName(R.string.app_tag);
					// getIdentifier returns 0 when no raw resource has that name, so album file
					// paths fall through to the file branch.
					int identifier = resources.getIdentifier(track.getResource(), "raw", packageName);
					if (identifier != 0) {
						// Raw resources sit inside the app package, so the player is given the
						// descriptor with its start offset and length.
						AssetFileDescriptor fd = resources.openRawResourceFd(identifier);
						mMediaPlayer.reset(); //should be called even when first used
						mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
						fd.close();
					    // Blocks only this worker thread, not the caller.
					    mMediaPlayer.prepare();  // blocking method
					} else {
						// A resource that is neither a raw name nor an existing file leaves the
						// player as it was and the prepared flag false.
						File file = new File(track.getResource());
						if (file.exists()) {
							// try to load local file
							mMediaPlayer.reset(); //should be called even when first track is setup
							mMediaPlayer.setDataSource(track.getResource());
							mMediaPlayer.prepare();  // blocking method
						}
					}
					
					// setup and prepare current track
					mMediaPlayer.setVolume(mVolume, mVolume);
					// Broadcasts right away so the name and duration of the new track show without
					// waiting for the polling loop.
					sendPlayerUpdate();
				} catch (Exception e) {
					// String.valueOf turns a null message into "null" instead of failing inside
					// the log call.
					Log.e("hypnosis", String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
				// Placed after the catch, so a failed load also releases the lock.
				mIsLockedForChanges = false;
			}
		}).start();
	}
	
	/**
	 * Background audio comes from the app's assets, not raw resources; loading happens on a worker
	 * thread and readiness arrives through onPrepared.
	 */
	public void setupAnimation(PlayerAnimation animation) {
		// don't continue if there is no player or the animation is already set up
		if (mBackgroundMediaPlayer == null) return;
		if (mAnimation != null && mAnimation.id == animation.id) return;
		mAnimation = animation;
		
		// load background media on secondary thread so as not to ANR
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Cleared before the reset so play() does not start the player while it
					// reloads.
					mIsBackgroundPlayerPrepared = false;
					mBackgroundMediaPlayer.reset(); //should be called even when first animation is setup
					AssetFileDescriptor fd = getAssets().openFd(animation.audioResource);
					mBackgroundMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					fd.close();
					// Returns at once; onPrepared later sets the prepared flag and starts playback
					// if play was pressed.
					mBackgroundMediaPlayer.prepareAsync(); // does NOT block current thread
					
					// setup and prepare current animation
					mBackgroundMediaPlayer.setVolume(mBackgroundVolume, mBackgroundVolume);
					// Looping repeats the sound until paused or stopped, which is why no
					// completion listener is set.
					mBackgroundMediaPlayer.setLooping(true);
					// note: onPrepared() will be called once the player is prepared
				} catch (Exception e) {
					Log.e("hypnosis", e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();		
	}
	
	/**
	 * Reapplies settings. With audio on, rebuilds the current session's list and keeps the
	 * position on a track of the same name, skipping the restart; since the loop does not stop at
	 * a match, the last match wins, e.g. current index 2 named X in [Instructions, Induction, X,
	 * X, Waking] ends at 3. Dropped while a load holds the lock.
	 */
	public void updatePlayerSettings() {
		if (mIsLockedForChanges) return;
		boolean restartTrack = true;
		
		// is main audio enabled?
		SQLDataSourceSetting dataSource = new SQLDataSourceSetting();
		Setting audioMode = dataSource.getSetting("audio_mode");
		if (audioMode.value.equals(Constant.SettingAudioModeValue.ON.toString())) {
			// rebuild player using current state
			if (mAlbum != null && mAnimation != null) {
				// save current track (if there is currently a track playing)
				String trackName = "";
				// isMainPlayerEnabled still reflects the previous mode here; switching from off to
				// on leaves the name empty, the matching loop is skipped, and the first track is
				// reloaded.
				if (isMainPlayerEnabled() && mTrackList.size() > 0) {
					AlbumPlayerTrack track = mTrackList.get(mCurrentTrackPosition);
					trackName = track.getName();
				}

				// rebuild track list, of every album of the session
				try { if (mAlbumList == null) setupTrackList(); else setupTrackList(mAlbumList); } catch (Exception e) { Log.e("hypnosis", e.getMessage()); e.printStackTrace(); }
				
				// cycle through track list to keep playing in place (if possible)
				if (isMainPlayerEnabled()) {
					for (AlbumPlayerTrack track : mTrackList) {
						if (trackName.equals(track.getName())) {
							mCurrentTrackPosition = mTrackList.indexOf(track);
							restartTrack= false;
						}
					}
				}
			}
			mIsMainAudioEnabled = true;
		} else {
			// use background track until player service is stopped
			if (!isMainPlayerEnabled()) {restartTrack = false; }
			// With audio off, the restart is skipped when main audio was already off; otherwise
			// pause and reload of track 0 follow.
			mIsMainAudioEnabled = false;
			mCurrentTrackPosition = 0;
		}
		
		// Also runs when audio is on but no album or animation is set; setupTrack then returns on
		// an empty list.
		if (restartTrack) {
			pause();
			setupTrack(0);
		}
	}
	
	/* OnPreparedListener */
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Both players share this listener, so the player object decides which flag to set.
		if (mp.equals(mMediaPlayer)) {
			mIsMainPlayerPrepared = true;
		} else if (mp.equals(mBackgroundMediaPlayer)) {
			mIsBackgroundPlayerPrepared = true;
		}
		
		// Goes through play() so the background player and notification are handled too; a
		// scheduled waking track waits for its timer or an explicit play().
		if (mp.equals(mMediaPlayer) && mIsPlayButtonPressed && mTrackList.get(mCurrentTrackPosition).getScheduledDate() == null) {
			play();
		} else if (mp.equals(mBackgroundMediaPlayer) && mIsPlayButtonPressed) {
			mBackgroundMediaPlayer.start();
		}
	}
	
	/* OnCompletionListener */

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With play pressed and a next track, forward loads it and onPrepared starts it; after the
		// last track the session pauses and rewinds to track 0 without playing. Example: index 4
		// of 5 finishing takes the second branch.
		if (mp.equals(mMediaPlayer)) {
			if (mIsPlayButtonPressed && isNextTrackAvailable()) {
				forward();
			} else if (mIsPlayButtonPressed && !isNextTrackAvailable()) {
				// last track was playing and finished, go back to first track and pause
				pause();
				setupTrack(0);
			}
		}
	}
	
	/* Foreground */
	
	private void createForegroundNotification() {
		// Needs mAlbum and mAnimation set; tapping opens MainFragmentActivity with both ids as
		// extras, single-top so an instance already on top receives the intent.
		mNotification = new Notification(R.drawable.ic_launcher, mAlbum.name, System.currentTimeMillis());
		Intent notificationIntent = new Intent(getApplicationContext(), MainFragmentActivity.class);
		notificationIntent.putExtra("intent_extra_album_id_key", mAlbum.id);
		notificationIntent.putExtra("intent_extra_animation_id_key", mAnimation.id);		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
	    mNotification.setLatestEventInfo(this, "Hypnosis", mAlbum.name, pendingIntent);
		startForeground(SERVICE_FOREGROUND_ID, mNotification);
	}
	
	private void removeForegroundNotification() {
		// true removes the notification together with leaving the foreground.
		stopForeground(true);
		mNotification = null;
	}
	
	/* Public Commands */
	
	public void play() {
		// don't continue if the players are not created
		if (mMediaPlayer == null || mBackgroundMediaPlayer == null) return;
		
		// before playing, check schedule
		if (mTrackList.get(mCurrentTrackPosition).getScheduledDate() != null) {
			mTrackList.get(mCurrentTrackPosition).setScheduledDate(null);
			cancelDelayedWakeTimer();
			setupTrack(mCurrentTrackPosition); // reload track without scheduling it
		}
		
		// Either player that is not ready yet is started by onPrepared later, because the play flag
		// is set below.
		if (isMainPlayerPrepared()) { 
			mMediaPlayer.start();
		}
		if (mIsBackgroundPlayerPrepared) {
			mBackgroundMediaPlayer.start();
		}
		mIsPlayButtonPressed = true;
		// start foreground
		if (mNotification == null) {
			createForegroundNotification();
		}
		sendPlayerUpdate();
	}
	
	public void stop() {
		// don't continue if the players are not created
		if (mMediaPlayer == null || mBackgroundMediaPlayer == null) return;
		
		// before stopping, check schedule
		if (mTrackList.get(mCurrentTrackPosition).getScheduledDate() != null) {
			// Same unscheduling as in play(), so stop also disarms a pending delayed wake.
			mTrackList.get(mCurrentTrackPosition).setScheduledDate(null);
			cancelDelayedWakeTimer();
			setupTrack(mCurrentTrackPosition); // reload track without scheduling it
		}
		
		// A stopped player must be prepared again before it can start.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			// Only a sounding player is stopped and re-prepared; a paused one keeps its position.
			mMediaPlayer.stop();
			mIsMainPlayerPrepared = false;
			mMediaPlayer.prepareAsync();
		}
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.stop();
			mIsBackgroundPlayerPrepared = false;
			mBackgroundMediaPlayer.prepareAsync();
		}
		mIsPlayButtonPressed = false;
		if (mNotification != null) {
			removeForegroundNotification();
		}
		sendPlayerUpdate();
	}
	
	public void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
		}
		// Clearing the flag keeps onPrepared from auto-starting a track that finishes loading
		// after the pause.
		mIsPlayButtonPressed = false;
		if (mNotification != null) {
			removeForegroundNotification();
		}
		sendPlayerUpdate();
	}
	
	public void forward() {
		// Loads the neighbour without pausing; reset in setupTrack silences the old track and
		// onPrepared resumes if play is pressed.
		if (isMainPlayerEnabled() && isNextTrackAvailable()) {
			setupTrack(mCurrentTrackPosition+1);
		}
	}

	public void backward() {
		if (isMainPlayerEnabled() && isPreviousTrackAvailable()) {
			setupTrack(mCurrentTrackPosition-1);
		}
	}
	
	public void seekTo(final int position) {
		// Ignored while no track is ready or another change holds the lock; position is in
		// milliseconds.
		if (!isMainPlayerPrepared() || mIsLockedForChanges) return;
		
		mIsLockedForChanges = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mMediaPlayer.seekTo(position);
				// resume playback if the player is paused after seeking
				if (mIsPlayButtonPressed && !mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
				}
				mIsLockedForChanges = false;
			}
		}).start();
	}
	
	public void setVolume(float volume) {
		// Clamps, e.g. 1.4 becomes 1 and -0.2 becomes 0; the value is kept even when applying it
		// is skipped below.
		if (volume > 1f) { volume = 1f; }
		if (volume < 0f) { volume = 0f; }
		mVolume = volume;
		
		// Skipped changes are not lost: setupTrack applies mVolume after each load.
		if (!isMainPlayerEnabled() || mIsLockedForChanges) return;
		
		mIsLockedForChanges = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mMediaPlayer.setVolume(mVolume, mVolume);
				mIsLockedForChanges = false;
			}
		}).start();
	}
	
	public void setBackgroundVolume(float volume) {
		if (volume > 1f) { volume = 1f; }
		if (volume < 0f) { volume = 0f; }
		mBackgroundVolume = volume;
		
		// Shares the lock with track loads, so during a load the new value is only stored and
		// reaches the player at the next setupAnimation.
		if (mBackgroundMediaPlayer == null || mIsLockedForChanges) return;
		
		mIsLockedForChanges = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mBackgroundMediaPlayer.setVolume(mBackgroundVolume, mBackgroundVolume);
				mIsLockedForChanges = false;
			}
		}).start();
	}
	
	/* Private */
	private static String SERVICE_PLAYER_KEY = null;
	
	/**
	 * Generated once and kept in a static field, so every instance in the process uses the same
	 * key: 15 characters drawn from a 36-character alphabet.
	 */
	private String getServicePlayerKey() {
		if (SERVICE_PLAYER_KEY == null) {
			// generate random string of 15 characters.
			StringBuilder sb = new StringBuilder();
			String allowedCharacters = "0123456789qwertyuiopasdfghjklzxcvbnm";
			Random random = new Random();
			for (int i = 0; i < 15; i++) {
				sb.append(allowedCharacters.charAt(random.nextInt(allowedCharacters.length())));
			}
			SERVICE_PLAYER_KEY = sb.toString();
		}
		return SERVICE_PLAYER_KEY;
	}

	/**
	 * Clients register their receiver for this action to get the state broadcasts.
	 */
	public String getServicePlayerUpdateKey() {
		return SERVICE_PLAYER_UPDATE + getServicePlayerKey();
	}
	
	/**
	 * Called from the polling thread, the track-loading worker and the public commands, so it
	 * reads shared state without locking.
	 */
	private void sendPlayerUpdate() {
		Intent intent = new Intent(SERVICE_PLAYER_UPDATE + getServicePlayerKey());
		intent.putExtra(IS_PLAYING_KEY, isPlaying());
		
		// send track name, position and duration (position and duration only if main player is enabled)
		if (isMainPlayerEnabled() && mTrackList.size() != 0 && mCurrentTrackPosition < mTrackList.size()) {
			// The checks above keep the list index in range before the track is read.
			intent.putExtra(IS_MAIN_PLAYER_ENABLED, true);
			
			AlbumPlayerTrack currentTrack = mTrackList.get(mCurrentTrackPosition);
			String trackName = currentTrack.getName();

			// if track is scheduled, show scheduled time
			if (currentTrack.getScheduledDate() != null && currentTrack.getScheduledDate().after(new Date())) {
				// A future scheduled time is appended, e.g. "Waking (scheduled for 06:30 AM)"; a
				// past one is not shown.
				SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
				trackName += " (scheduled for " + format.format(currentTrack.getScheduledDate()) + ")";
			}
			intent.putExtra(TRACK_NAME_KEY, trackName);
			
			if (isMainPlayerPrepared()) {
				intent.putExtra(POSITION_KEY, mMediaPlayer.getCurrentPosition());
			} else {
				// Reports 0 while a track loads, because position is only read from a prepared
				// player.
				intent.putExtra(POSITION_KEY, 0);
			}
			
			// we may choose to use a duration that is known before the track becomes prepared
			if (currentTrack.getDuration() != 0) {
				// A non-zero duration stored on the track wins; otherwise the player's is sent,
				// and while loading with no stored value the extra is omitted.
				intent.putExtra(DURATION_KEY, currentTrack.getDuration());
			} else if (isMainPlayerPrepared()) {
				intent.putExtra(DURATION_KEY, mMediaPlayer.getDuration());
			}
		} else {
			intent.putExtra(IS_MAIN_PLAYER_ENABLED, false);
			// With main audio off, only a generic name from resources is sent, with no position or
			// duration.
			intent.putExtra(TRACK_NAME_KEY, getString(R.string.title_background_track));
		}
		
		intent.putExtra(VOLUME_KEY, mVolume);
		intent.putExtra(BACKGROUND_VOLUME_KEY, mBackgroundVolume);
		
		intent.putExtra(IS_PREVIOUS_TRACK_AVAILABLE_KEY, isPreviousTrackAvailable());
		intent.putExtra(IS_NEXT_TRACK_AVAILABLE_KEY, isNextTrackAvailable());
		// Sent through the application context to every receiver registered for this action.
		getApplicationContext().sendBroadcast(intent);
	}
	
	public boolean isMainPlayerEnabled() {
		// Both the setting and an existing main player are required.
		return mIsMainAudioEnabled && mMediaPlayer != null;
	}
	
	public boolean isMainPlayerPrepared() {
		return isMainPlayerEnabled() && mIsMainPlayerPrepared;
	}
	
	private boolean isNextTrackAvailable() {
		// Example: index 3 of 5 gives true, index 4 gives false.
		return isMainPlayerEnabled() && mCurrentTrackPosition+1 < mTrackList.size();
	}
	
	private boolean isPreviousTrackAvailable() {
		return isMainPlayerEnabled() && mCurrentTrackPosition > 0;
	}
	
	public boolean isPlaying() {
		// play button should have been clicked and at least one media player should be playing
		return mIsPlayButtonPressed && (mMediaPlayer.isPlaying() || mBackgroundMediaPlayer.isPlaying());
	}
	
	public void interruptProgressThread() {
		if (mUpdateProgressThread != null) {
			mUpdateProgressThread.interrupt();
			// Waits at most one second for the loop to end before going on.
			try { mUpdateProgressThread.join(1000); }
			catch (InterruptedException e) { Log.e("hypnosis", e.getMessage()); }
		}
	}
	
	private void cancelDelayedWakeTimer() {
		// Timer.cancel discards any pending task; clearing the field lets the next list build arm
		// a fresh timer.
		if (mDelayedWakeTimer != null) { mDelayedWakeTimer.cancel(); }
		mDelayedWakeTimer = null;
	}
	
	@Override
	public void onDestroy() {
		// The update thread and the delayed wake stop before the players are released, so
		// neither acts on released players.
		interruptProgressThread();
		cancelDelayedWakeTimer();
		if (mMediaPlayer != null) { mMediaPlayer.release(); }
		if (mBackgroundMediaPlayer != null) { mBackgroundMediaPlayer.release(); }
		// Leaves the foreground even when no notification is shown.
		removeForegroundNotification();
		super.onDestroy();
	}
	
}
