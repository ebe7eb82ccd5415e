package com.pelrovel.hypnosisapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.datasource.DownloadAlbum;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.listen.AlbumPlayerService;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.superselfesteemapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Android's part in running the app under Robolectric: the stub server, the player service as
 * Android would create and bind it, media info for the players, and the main looper.
 */
public class AppHost {
    /**
     * One server per JVM, shared by every AppHost.
     */
    private static Process sServer;

    public AlbumPlayerService service;
    public ActivityController<MainFragmentActivity> main;
    private ServiceController<AlbumPlayerService> mServiceController;

    /** Starts the stub server unless the system property hypnosis.server names one. */
    public static synchronized void startServer() throws Exception {
        // Once a server has started, the property is set, so later calls return here.
        if (System.getProperty("hypnosis.server") != null) {
            return;
        }
        File script = new File(System.getProperty("stubs.dir", "stubs"), "server.py");
        sServer = new ProcessBuilder("python3", script.getPath(), "0").redirectErrorStream(true).start();
        // The script's first output line is taken as the address. It must end with "/", as the
        // request paths are appended to it.
        String address = new BufferedReader(new InputStreamReader(sServer.getInputStream())).readLine();
        System.setProperty("hypnosis.server", address);
        // Kills the server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                sServer.destroy();
            }
        }));
    }

    public AppHost() throws Exception {
        startServer();
        // a device that has been up for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Every media source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // a new process: no failed downloads remembered
        DownloadAlbum.clearErrorIndexDownloadAlbum();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AlbumPlayerService.class);
        // Created once. Every bindService for this intent gets this same instance.
        mServiceController = Robolectric.buildService(AlbumPlayerService.class, intent).create();
        service = mServiceController.get();
        // Activities binding with this intent receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AlbumPlayerService.class), service.onBind(intent));
    }

    /** Runs the launcher, then the screen it opens, until the album downloads have ended. */
    public MainFragmentActivity start() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash finishes only in the registration task's onPostExecute, so the main looper
        // must keep running meanwhile.
        waitFor(() -> splash.isFinishing());
        // The main screen intent, carrying SHOW_MESSAGE.
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /** Opens the main screen for an intent, as the only one, until the album downloads have ended. */
    public MainFragmentActivity open(Intent intent) {
        if (main != null) {
            // The previous main screen is torn down, so only one exists at a time.
            main.pause().stop().destroy();
        }
        main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        // each startService call reaches the service's onStartCommand
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // Each started service is delivered as one onStartCommand with flags 0 and startId 1.
            mServiceController.startCommand(0, 1);
        }
        // isDownloaded is also true when no album is stored.
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("listen") != null && isDownloaded());
        return main.get();
    }

    public static boolean isDownloaded() {
        // An empty album table counts as downloaded.
        for (Album album : new SQLDataSourceAlbum().getAllAlbums()) {
            if (!album.isDownloaded) {
                return false;
            }
        }
        return true;
    }

    /** Taps a tab. */
    public void tab(String tag) {
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // Lets the tab's fragment transactions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment on top of a tab's stack. */
    public Fragment top(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // The tag must name a tab already created, or findFragmentByTag returns null here.
        return main.get().getSupportFragmentManager().findFragmentByTag(tag).getChildFragmentManager()
                .findFragmentById(R.id.listen_container_fragment_main_layout);
    }

    public void stop() {
        // The activity goes first so it unbinds before the service is destroyed.
        if (main != null) {
            main.pause().stop().destroy();
        }
        service.onDestroy();
    }

    /** Runs the main looper until the condition holds, while background threads go on. */
    public static void waitFor(Callable<Boolean> condition) {
        // A 10-second wall-clock limit. The 10 ms sleeps let AsyncTask threads make progress
        // between idles.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // An AssertionError is not an Exception, so the catch below lets it through.
                    throw new AssertionError("timed out");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition surface wrapped.
            throw new RuntimeException(e);
        }
    }

    /** The texts that the views show, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        // Hidden and gone views are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out. A view's own text comes before its children's, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static String currentTab(Activity activity) {
        return ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }
}
