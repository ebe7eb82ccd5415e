/*
 * Exercises the Listen tab's downloads: queued store albums downloading in turn, and a missing
 * server file raising the error dialog and the feedback email. It also covers a download without
 * its length, a deleted audio file being fetched again, and a device with no network. New albums
 * are added through HypnosisApplication or SQLDataSourceAlbum, and showListenTab then shows the
 * tab again so the downloads begin.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.datasource.Constant;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.listen.ListenAlbumListFragment;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.hypnosisapp.model.StoreAlbum;
import com.pelrovel.hypnosisapp.viewer.EmailActiity;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ListenTest extends AppTest {

    /**
     * Builds a store album with only its id, product ID and name set. Package access lets
     * PlaylistTest reuse it.
     */
    static StoreAlbum storeAlbum(int id, String productId, String name) {
        StoreAlbum storeAlbum = new StoreAlbum();
        storeAlbum.id = id;
        storeAlbum.productId = productId;
        storeAlbum.name = name;
        return storeAlbum;
    }

    /** Shows the Listen tab again, which starts the downloads. */
    private void showListenTab() {
        host.tab("settings");
        host.tab("listen");
    }

    @Test
    public void queuedAlbumsDownloadOneAfterAnotherWithTheirRowProgress() throws Exception {
        MainFragmentActivity main = host.start();
        HypnosisApplication.addStoreAlbum(storeAlbum(2, "album.deep_sleep", "Deep Sleep"));
        HypnosisApplication.addStoreAlbum(storeAlbum(3, "album.confidence", "Confidence"));
        showListenTab();

        ListView list = (ListView) main.findViewById(R.id.listen_list_fragment_album_list_view);
        // The first album plus the two added ones gives three rows.
        assertEquals(3, list.getChildCount());
        AppHost.waitFor(AppHost::isDownloaded);
        // Once everything is downloaded, every row must have swapped its progress bar for its
        // image.
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(View.GONE, row.findViewById(R.id.listen_list_row_progress_bar).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.listen_list_row_image_view).getVisibility());
        }
        for (Album album : new SQLDataSourceAlbum().getAllAlbums()) {
            // Each album in the database must have a non-empty file at its audio path, not just a
            // downloaded flag.
            assertTrue(new File(album.audioFilePath).length() > 0);
        }
    }

    @Test
    public void aFailedDownloadShowsItsDialogWhoseOkOpensTheFeedbackEmail() {
        MainFragmentActivity main = host.start();
        Album lost = new Album();
        lost.albumId = "99";
        lost.name = "Lost Album";
        lost.urlDownload = Constant.getServerUrl() + "files/lost.wav";
        // The missing file is given a path in the same folder as the first album's audio file.
        lost.audioFilePath = new File(new File(new SQLDataSourceAlbum().getAllAlbums().get(0).audioFilePath).getParent(), "lost.wav").getPath();
        new SQLDataSourceAlbum().addAlbum(lost);
        showListenTab();

        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sorry, Lost Album does not exist. Please contact Hypnosis team.",
                ((TextView) dialog.findViewById(R.id.start_alert_message_text_view)).getText().toString());
        dialog.findViewById(R.id.start_alert_ok_button).performClick();

        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(EmailActiity.class.getName(), email.getComponent().getClassName());
        // The email screen is expected to receive two extras: a description built from the album
        // name, and the subject "Feedback".
        assertEquals("Lost Album does not exist", email.getStringExtra("EMAIL_DESCRIPTION"));
        assertEquals("Feedback", email.getStringExtra("EMAIL_SUBJECT"));
    }

    @Test
    public void anAlbumSentWithoutItsLengthDownloads() {
        host.start();
        Album album = new Album();
        album.albumId = "2";
        album.name = "Deep Sleep";
        album.urlDownload = Constant.getServerUrl() + "files/deep_sleep.wav?length=none";
        album.audioFilePath = new File(new File(new SQLDataSourceAlbum().getAllAlbums().get(0).audioFilePath).getParent(), "deep_sleep.wav").getPath();
        new SQLDataSourceAlbum().addAlbum(album);
        showListenTab();

        AppHost.waitFor(AppHost::isDownloaded);
        // Even when the download comes without its length, the saved file must reach exactly 16044
        // bytes.
        assertEquals(16044, new File(album.audioFilePath).length());
    }

    @Test
    public void aDownloadedAlbumWhoseFileIsGoneDownloadsAgainInsteadOfPlaying() {
        host.start();
        File audio = new File(new SQLDataSourceAlbum().getAllAlbums().get(0).audioFilePath);
        // The album is still recorded in the database while its file is deleted. The tap must then
        // start a download and keep the album list showing instead of opening the player.
        audio.delete();
        tapFirstAlbum();

        assertTrue(host.top("listen") instanceof ListenAlbumListFragment);
        AppHost.waitFor(AppHost::isDownloaded);
        assertTrue(audio.exists());
    }

    @Test
    public void withoutNetworkNoDownloadStartsAndAToastSaysSo() throws Exception {
        host.start();
        HypnosisApplication.addStoreAlbum(storeAlbum(2, "album.deep_sleep", "Deep Sleep"));
        ConnectivityManager cm = (ConnectivityManager) host.main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        showListenTab();

        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(!new SQLDataSourceAlbum().getAlbumByAlbumId(2).isDownloaded);
    }
}
