/*
 * Drives the store tab with the stub purchasing manager, which succeeds only for items a test
 * granted beforehand. showStore starts the app, opens the store tab and waits for three rows; buy
 * builds on it to open a row's page and press buy; assertAlbumDownloads waits for the switch to
 * the listen tab and the finished download. Rows map to albums: row 1 is Deep Sleep, album 2 with
 * item "album.deep_sleep", and row 2 is Confidence, album 3.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.store.amazon.StoreAlbumDetailFragment;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;

import java.io.File;

public class StoreTest extends AppTest {

    private ListView showStore() {
        host.start();
        host.tab("store");
        ListView list = (ListView) host.top("store").getView().findViewById(R.id.store_album_list_view);
        // The rows appear only after the store list loads, so callers wait until all three are
        // drawn; every test here relies on the store offering three albums.
        AppHost.waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens an album's page and taps buy, while the purchase screen covers the app. */
    private StoreAlbumDetailFragment buy(int position) {
        ListView list = showStore();
        list.performItemClick(list.getChildAt(position), position, 0);
        StoreAlbumDetailFragment page = (StoreAlbumDetailFragment) host.top("store");
        View button = page.getView().findViewById(R.id.store_album_fragment_buy_button);
        // A touch-down is sent before the click so the button sees the same sequence a finger
        // would give.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.performClick();
        // The stub answers the purchase through a task posted to the main looper, so this wait
        // comes before initDownload is read.
        AppHost.waitFor(() -> true);
        return page;
    }

    private void assertAlbumDownloads(int albumId) {
        AppHost.waitFor(() -> AppHost.currentTab(host.main.get()).equals("listen"));
        AppHost.waitFor(AppHost::isDownloaded);
        assertTrue(new File(new SQLDataSourceAlbum().getAlbumByAlbumId(albumId).audioFilePath).exists());
    }

    @Test
    public void theStoreListsTheServersAlbumsAndShowsOneOnItsPage() {
        ListView list = showStore();
        assertEquals("Deep Sleep", text(list.getChildAt(1), R.id.store_album_listing_row_name_text_view));
        assertEquals("$2.99", text(list.getChildAt(1), R.id.store_album_listing_row_price_text_view));

        list.performItemClick(list.getChildAt(2), 2, 0);
        View page = host.top("store").getView();
        assertTrue(host.top("store") instanceof StoreAlbumDetailFragment);
        assertEquals("Confidence", text(page, R.id.store_album_fragment_name_text_view));
        assertEquals("Speak up and be heard.", text(page, R.id.store_album_fragment_description_text_view));
        assertEquals("Version 1.1, 2014-05-20, 16044 bytes", text(page, R.id.store_album_fragment_info_text_view));
    }

    @Test
    public void anUnpaidPurchaseAddsNothing() {
        // No grant was made, so the stub reports FAILED; after the pause and resume album 3 is
        // still absent and the store tab stays current.
        assertFalse(buy(2).initDownload);
        host.main.pause().resume();
        AppHost.waitFor(() -> true);
        assertNull(new SQLDataSourceAlbum().getAlbumByAlbumId(3));
        assertEquals("store", AppHost.currentTab(host.main.get()));
    }

    @Test
    public void buyingAnAlbumAlreadyStoredStartsNoPurchaseAndLeavesTheTabsEnabled() {
        // Row 0 is the album the first start already stored, so no purchase begins and the tab bar
        // is still enabled afterwards.
        assertFalse(buy(0).initDownload);
        assertTrue(host.main.get().findViewById(android.R.id.tabs).isEnabled());
    }

    @Test
    public void aGrantedPurchaseAddsTheAlbumWhichDownloads() {
        PurchasingManager.grantPurchase("album.deep_sleep");
        assertTrue(buy(1).initDownload);
        host.main.pause().resume();
        assertAlbumDownloads(2);
    }

    @Test
    public void restoreAddsAGrantedAlbumNotYetStored() {
        PurchasingManager.grantPurchase("album.deep_sleep");
        showStore();
        // Restore asks the stub for owned items, which lists each granted item, so album 2 is
        // added without a purchase.
        host.top("store").getView().findViewById(R.id.store_album_list_fragment_restore_button).performClick();
        assertAlbumDownloads(2);
    }
}
