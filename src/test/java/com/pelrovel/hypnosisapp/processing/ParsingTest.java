/*
 * Feeds hand-written server answers to the registration, app info, album download and store list
 * parsers and checks what they build. In each of these tests a false success flag makes the parser
 * give an empty list or null.
 */
package com.pelrovel.hypnosisapp.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.hypnosisapp.model.Setting;
import com.pelrovel.hypnosisapp.model.StoreAlbum;
import com.pelrovel.hypnosisapp.processing.json.ProcessingAppInfoJson;
import com.pelrovel.hypnosisapp.processing.json.ProcessingDownloadAlbumJson;
import com.pelrovel.hypnosisapp.processing.json.ProcessingRegistJson;
import com.pelrovel.hypnosisapp.store.StoreAlbumListProcessing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The server's answers, as the parsers read them. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void registrationFillsDefaultsAndAnUnsuccessfulAnswerGivesNothing() {
        // The answers use single quotes, which the parsers are expected to accept as JSON.
        ProcessingRegistJson regist = new ProcessingRegistJson("{'success':true,'data':{'device_token':'t1',"
                + "'application':{'name':'App'},'album_item':{'id':4,'product_id':'p4','name':'Calm'}}}");
        List<Setting> settings = regist.getListSetting();
        assertEquals("t1", settings.get(0).value);
        // The answer names no inductions, so entries 8 and 9 come from the parser's defaults;
        // entry 12 is the banner code, empty because the answer gives none.
        assertEquals("Short Induction", settings.get(8).value);
        assertEquals("Long Induction", settings.get(9).value);
        assertEquals("android_banner_code", settings.get(12).key);
        assertEquals("", settings.get(12).value);
        assertEquals(4, regist.getStoreAlbum().id);

        regist = new ProcessingRegistJson("{'success':false}");
        assertTrue(regist.getListSetting().isEmpty());
        assertNull(regist.getStoreAlbum());
        assertTrue(new ProcessingAppInfoJson("{'success':false}").getListSetting().isEmpty());
    }

    @Test
    public void downloadInfoPutsTheFileInTheHypnosisFolderUnlessTheAlbumIsUnknown() {
        StoreAlbum storeAlbum = new StoreAlbum();
        storeAlbum.id = 4;
        storeAlbum.name = "Calm";
        Album album = new ProcessingDownloadAlbumJson(
                "{'success':true,'data':{'download_url':'http://server/files/calm.wav'}}", storeAlbum).getAlbum();
        // The album id is the store id 4 as text, and the path is external storage, then
        // "hypnosis", then calm.wav, the file name at the end of the download URL.
        assertEquals("4", album.albumId);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hypnosis/calm.wav", album.audioFilePath);

        assertNull(new ProcessingDownloadAlbumJson("{'success':false}", storeAlbum).getAlbum());
    }

    @Test
    public void theStoreListSkipsIncompleteAlbumsAndDecodesHtml() {
        // Both items share these audio and image parts, except that the second lacks album_image
        // and is dropped; "&amp;" in the first name is decoded to "&".
        String audio = "'album_audio':{'file_size':'1','version':'1','date':'d'}";
        String image = "'album_image':{'filename':'f','folder_path':'p','folder_uri':'u','width':1,'height':1}";
        List<StoreAlbum> albums = new StoreAlbumListProcessing("{'success':true,'data':{'album_items':["
                + "{'album_item':{'id':1,'product_id':'p1','name':'Rock &amp; Roll','price':'$1','description':'d'}," + audio + "," + image + "},"
                + "{'album_item':{'id':2,'product_id':'p2','name':'No image','price':'$1','description':'d'}," + audio + "}]}}")
                .getListStoreAlbum();
        assertEquals(1, albums.size());
        assertEquals("Rock & Roll", albums.get(0).name);
    }
}
