package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.pelrovel.hypnosisapp.listen.ListenAlbumListFragment;
import com.pelrovel.hypnosisapp.listen.ListenPlayerFragment;

import org.junit.Test;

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
    }
}
