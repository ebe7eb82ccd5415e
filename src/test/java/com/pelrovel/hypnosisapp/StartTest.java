/*
 * Starts the main activity through the shared host and checks what a start leaves in the settings,
 * player animation and album tables, on screen and in the banner. The first test depends on its
 * own order: the first start registers, and the second start in the same test works on the data
 * stored by the first, so its checks compare against counts taken after the first. The second test
 * cuts the network before starting, so the same start has to do without registration and the
 * banner.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdView;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourcePlayerAnimation;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void firstStartRegistersDownloadsTheAppAlbumAndLaterStartsOnlyRefresh() {
        MainFragmentActivity main = host.start();

        SQLDataSourceSetting settings = new SQLDataSourceSetting();
        assertEquals(40, settings.getSetting("device_token").value.length());
        assertEquals("Long Induction", settings.getSetting("second_induction").value);
        assertEquals(8, new SQLDataSourcePlayerAnimation().getAllPlayerAnimations().size());
        List<Album> albums = new SQLDataSourceAlbum().getAllAlbums();
        assertEquals(1, albums.size());
        assertEquals("Super Self Esteem", albums.get(0).name);
        File audio = new File(albums.get(0).audioFilePath);
        assertTrue(audio.exists());
        assertEquals("hypnosis", audio.getParentFile().getName());

        // The first dialog shown is the start message; by the time start returns it has been
        // closed again, so only its text can still be checked.
        Dialog startDialog = ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.message_start_dialog_message),
                ((TextView) startDialog.findViewById(R.id.start_alert_message_text_view)).getText().toString());
        assertFalse(startDialog.isShowing());

        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] captions = { "Listen", "Settings", "Store", "Connect", "Support" };
        for (String caption : captions) {
            // Tabs are looked up by tag, which is the caption in lower case, so "Store" is found
            // under "store"; each indicator holds the caption text and an icon background.
            ViewGroup tab = (ViewGroup) shadowOf(shadowOf(tabHost).getSpecByTag(caption.toLowerCase())).getIndicatorAsView();
            assertEquals(caption, ((TextView) tab.findViewById(R.id.tabs_bg_name_text_view)).getText().toString());
            assertNotNull(((ImageView) tab.findViewById(R.id.tabs_bg_image_view)).getBackground());
        }
        assertEquals("listen", AppHost.currentTab(main));
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.banner_layout);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // a later start refreshes the banner code only
        int settingCount = settings.getAllSettings().size();
        // Blanking the stored banner code means the value "banner-1" can only come from the second
        // start fetching it again.
        settings.updateSetting("android_banner_code", "");
        main = host.start();
        // The extra defaults to true in this call, so passing needs it present and false: the
        // second start is told not to show the start message.
        assertFalse(main.getIntent().getBooleanExtra("SHOW_MESSAGE", true));
        assertEquals("banner-1", settings.getSetting("android_banner_code").value);
        // An unchanged setting count, together with the unchanged animation and album counts
        // below, shows the second start added no rows.
        assertEquals(settingCount, settings.getAllSettings().size());
        assertEquals(8, new SQLDataSourcePlayerAnimation().getAllPlayerAnimations().size());
        assertEquals(1, new SQLDataSourceAlbum().getAllAlbums().size());
    }

    @Test
    public void offlineStartOpensTheMainScreenWithoutRegistering() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        MainFragmentActivity main = host.start();

        assertEquals(main.getString(R.string.toast_no_network_connection), ShadowToast.getTextOfLatestToast());
        // The token row exists, since its value is read without failing, but it is left empty.
        assertEquals("", new SQLDataSourceSetting().getSetting("device_token").value);
        assertTrue(new SQLDataSourceAlbum().getAllAlbums().isEmpty());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner_layout)).getChildCount());
    }
}
