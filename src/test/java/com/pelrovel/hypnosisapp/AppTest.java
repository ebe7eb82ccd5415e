package com.pelrovel.hypnosisapp;

import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.superselfesteemapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against the app under the host, from a fresh install. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppHost host;

    @Before
    public void setUpHost() throws Exception {
        host = new AppHost();
    }

    /** Taps the first album of the Listen tab, which opens the player when it is downloaded. */
    protected void tapFirstAlbum() {
        ListView list = (ListView) host.main.get().findViewById(R.id.listen_list_fragment_album_list_view);
        // Needs the list to have laid out at least one row; getChildAt(0) is null before layout.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    /** Waits until the player shows the track, and the service is unlocked just after loading it. */
    protected void waitForTrack(String name) {
        AppHost.waitFor(() -> ((TextView) host.top("listen").getView().findViewById(R.id.listen_player_fragment_track_text_view))
                .getText().toString().equals(name));
        // Sleeps 50 ms once after the name appears, giving the service time to unlock after
        // loading the track before the caller acts.
        AppHost.waitFor(() -> {
            Thread.sleep(50);
            return true;
        });
    }

    @After
    public void stopHost() {
        // Runs after every test, failed ones too, so no host state reaches the next test.
        host.stop();
    }
}
