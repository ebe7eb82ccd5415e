/*
 * Checks Back navigation. Inside the Listen tab it pops the player back to the album list, and at
 * the tab's root it finishes the activity. It must also finish an activity that was only created
 * and started.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.pelrovel.hypnosisapp.listen.ListenAlbumListFragment;
import com.pelrovel.hypnosisapp.listen.ListenPlayerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BackTest extends AppTest {

    @Test
    public void backPopsWithinTheTabAndLeavesAtItsRoot() {
        MainFragmentActivity main = host.start();
        tapFirstAlbum();
        assertTrue(host.top("listen") instanceof ListenPlayerFragment);

        main.onBackPressed();
        assertTrue(host.top("listen") instanceof ListenAlbumListFragment);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());

        // before the player service has connected, no tab is shown yet
        ActivityController<MainFragmentActivity> early = Robolectric.buildActivity(MainFragmentActivity.class).create().start();
        early.get().onBackPressed();
        assertTrue(early.get().isFinishing());
        // The extra activity lives outside the host, so the test stops and destroys it itself.
        early.stop().destroy();
    }
}
