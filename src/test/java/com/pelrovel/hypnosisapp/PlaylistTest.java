/*
 * Builds a two-album playlist on the edit screen, plays it through, checks that it survives a
 * settings change, and removes an album. The playlist helper reads the stored playlist's album
 * names in order, and text reads a label on the Listen tab's top fragment.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourcePlayList;
import com.pelrovel.hypnosisapp.listen.EditPlayListFragment;
import com.pelrovel.hypnosisapp.listen.ListenPlayerFragment;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistTest extends AppTest {

    private static List<String> playlist() {
        List<String> names = new ArrayList<String>();
        for (Album album : new SQLDataSourcePlayList().getAllAlbums()) {
            names.add(album.name);
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) host.top("listen").getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theEditScreenAddsReordersAndRemovesAndThePlaylistPlaysWhole() throws Exception {
        host.start();
        HypnosisApplication.addStoreAlbum(ListenTest.storeAlbum(2, "album.deep_sleep", "Deep Sleep"));
        host.tab("settings");
        host.tab("listen");
        AppHost.waitFor(AppHost::isDownloaded);
        assertEquals("Hypnosis Playlist(0)", text(R.id.textPlayListCount));

        host.top("listen").getView().findViewById(R.id.textEditPlayList).performClick();
        EditPlayListFragment edit = (EditPlayListFragment) host.top("listen");
        ListView albums = (ListView) edit.getView().findViewById(R.id.album_list_view);
        // Clicking position 0 twice takes whichever album is first each time. This moves both
        // albums into the playlist, Super Self Esteem first, and empties the source list.
        albums.performItemClick(null, 0, 0);
        albums.performItemClick(null, 0, 0);
        assertEquals(0, albums.getAdapter().getCount());
        assertEquals(2, edit.getListView().getAdapter().getCount());
        // Dropping item 0 at position 1 swaps the two, giving Deep Sleep and then Super Self
        // Esteem.
        edit.onDrop.drop(0, 1);
        assertEquals(Arrays.asList("Deep Sleep", "Super Self Esteem"), playlist());

        host.main.get().onBackPressed();
        // Back returns to the album list, whose label now counts two.
        assertEquals("Hypnosis Playlist(2)", text(R.id.textPlayListCount));
        host.top("listen").getView().findViewById(R.id.textListenPlayList).performClick();
        assertTrue(host.top("listen") instanceof ListenPlayerFragment);
        // A playlist session plays the albums in playlist order, between the induction and Waking.
        String[] tracks = { "Instructions", "Long Induction", "Deep Sleep", "Super Self Esteem", "Waking" };
        for (String track : tracks) {
            waitForTrack(track);
            host.service.forward();
        }
        // a settings change keeps every album of the session
        host.tab("settings");
        host.top("settings").getView().findViewById(R.id.settings_fragment_instructions_off).performClick();
        host.tab("listen");
        host.service.backward();
        waitForTrack("Super Self Esteem");

        host.main.get().onBackPressed();
        host.top("listen").getView().findViewById(R.id.textEditPlayList).performClick();
        DragSortListView playlistView = ((EditPlayListFragment) host.top("listen")).getListView();
        // The row view is built straight from the adapter so that its remove button can be
        // clicked. Removing row 0 drops Deep Sleep.
        playlistView.getAdapter().getView(0, null, playlistView).findViewById(R.id.imgRemove).performClick();
        assertEquals(Arrays.asList("Super Self Esteem"), playlist());
    }
}
