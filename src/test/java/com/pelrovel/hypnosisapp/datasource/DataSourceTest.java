/*
 * Checks the album, playlist and setting sources directly against Robolectric's database, with no
 * activity; each test builds its own source objects and data.
 */
package com.pelrovel.hypnosisapp.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.pelrovel.hypnosisapp.model.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the stored albums, playlist and settings. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    /**
     * Only the id and name are set; the other Album fields keep their Java defaults.
     */
    private static Album album(String albumId, String name) {
        Album album = new Album();
        album.albumId = albumId;
        album.name = name;
        return album;
    }

    @Test
    public void thePlaylistTakesEachAlbumOnceAndTheEditListOffersOnlyTheOthers() {
        SQLDataSourceAlbum albums = new SQLDataSourceAlbum();
        albums.addAlbum(album("1", "One"));
        albums.addAlbum(album("2", "Two"));
        SQLDataSourcePlayList playlist = new SQLDataSourcePlayList();

        assertTrue(playlist.addAlbum(album("1", "One")));
        assertFalse(playlist.addAlbum(album("1", "One")));
        // Besides a repeat, an album with an empty id is refused too.
        assertFalse(playlist.addAlbum(album("", "Nameless")));
        assertEquals(1, playlist.getCount());
        // The edit list offers stored albums not yet in the playlist: two stored, one added, so
        // only "Two" is left.
        assertEquals(1, albums.getAllAlbumsForPlayList().size());
        assertEquals("Two", albums.getAllAlbumsForPlayList().get(0).name);
    }

    @Test
    public void aSourceThatClosesLeavesTheDatabaseOpenForAnotherStillUsingIt() throws Exception {
        SQLDataSourceAlbum albums = new SQLDataSourceAlbum();
        SQLiteDatabase database = albums.openReadableDb();
        // getCount on a second source runs while the album source holds an open database, and must
        // not close it for the first.
        new SQLDataSourcePlayList().getCount();
        assertTrue(database.isOpen());
        albums.closeDb();
    }

    @Test
    public void aSettingIsUpdatedOnlyWhenItExists() {
        SQLDataSourceSetting settings = new SQLDataSourceSetting();
        // Updates touch only existing keys, so the default rows are created first.
        settings.initSettings();
        assertTrue(settings.updateSetting("main_play_count", "3"));
        assertEquals("3", settings.getSetting("main_play_count").value);
        assertFalse(settings.updateSetting("unknown", "x"));
        assertEquals(null, settings.getSetting("unknown"));
    }
}
