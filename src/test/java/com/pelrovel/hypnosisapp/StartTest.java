package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartRegistersAndDownloadsTheAppAlbum() {
        MainFragmentActivity main = host.start();
        System.out.println(AppHost.visibleTexts(main.getWindow().getDecorView()));
        assertEquals(1, new SQLDataSourceAlbum().getAllAlbums().size());
        assertTrue(new SQLDataSourceSetting().getSetting("device_token").value.length() > 0);
    }
}
