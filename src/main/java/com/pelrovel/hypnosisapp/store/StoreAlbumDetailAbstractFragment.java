/*
 * Shows one store album's name, description, price and audio info, and exposes the buy button for
 * a subclass to wire to its store. Once a purchase succeeds, getBuyAlbum runs AddAlbumsTask. That
 * task adds the album through HypnosisApplication off the main thread and switches the main
 * activity to the listen tab when anything was added.
 */
package com.pelrovel.hypnosisapp.store;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.HypnosisApplication;
import com.pelrovel.hypnosisapp.MainFragmentActivity;
import com.pelrovel.hypnosisapp.model.StoreAlbum;
import com.pelrovel.superselfesteemapp.R;

/**
 * Store page of one album; the store's subclass runs the purchase and then calls getBuyAlbum.
 */
public abstract class StoreAlbumDetailAbstractFragment extends Fragment {
    /**
     * Must be set before the view is created, since onCreateView reads its fields without a check;
     * the info line then reads, for audioVersion 2 and audioSize 1048576, as Version 2, then the
     * date, then 1048576 bytes.
     */
    public StoreAlbum storeAlbum;
    protected Button mBuyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_album_detail_fragment, container, false);

        ((TextView) view.findViewById(R.id.toolbar_title_text_view)).setText(R.string.title_store_page);
        ((TextView) view.findViewById(R.id.toolbar_title_shadow_text_view)).setText(R.string.title_store_page);
        ((TextView) view.findViewById(R.id.store_album_fragment_name_text_view)).setText(storeAlbum.name);
        ((TextView) view.findViewById(R.id.store_album_fragment_description_text_view)).setText(storeAlbum.description);
        ((TextView) view.findViewById(R.id.store_album_fragment_price_text_view)).setText(storeAlbum.price);
        ((TextView) view.findViewById(R.id.store_album_fragment_info_text_view)).setText("Version " + storeAlbum.audioVersion
                + ", " + storeAlbum.audioDate + ", " + storeAlbum.audioSize + " bytes");
        // The button is left without a listener here, so the subclass attaches the purchase flow
        // to it.
        mBuyButton = (Button) view.findViewById(R.id.store_album_fragment_buy_button);
        return view;
    }

    /**
     * Adds the bought album, which then downloads on the Listen tab.
     */
    protected void getBuyAlbum() {
        // The host must be a MainFragmentActivity, otherwise this cast fails.
        new AddAlbumsTask((MainFragmentActivity) getActivity()).execute(storeAlbum);
    }

    /**
     * Adds the albums that the database lacks, off the main thread, then shows the Listen tab if
     * any was added.
     */
    public static class AddAlbumsTask extends AsyncTask<StoreAlbum, Void, Boolean> {
        private final MainFragmentActivity mActivity;

        public AddAlbumsTask(MainFragmentActivity activity) {
            mActivity = activity;
        }

        @Override
        protected Boolean doInBackground(StoreAlbum... storeAlbums) {
            boolean isAdded = false;
            for (StoreAlbum storeAlbum : storeAlbums) {
                try {
                    // Each album is tried on its own: an exception is logged and the loop goes on,
                    // and |= keeps any earlier success. For three albums where the second throws
                    // and the third is added, the result is true.
                    isAdded |= HypnosisApplication.addStoreAlbum(storeAlbum);
                } catch (Exception e) {
                    Log.e("hypnosis", "Error add album: ", e);
                }
            }
            return isAdded;
        }

        @Override
        protected void onPostExecute(Boolean isAdded) {
            // The tab switches only when at least one album is new; an empty or already stored set
            // leaves the store showing.
            if (isAdded) {
                mActivity.setActiveTab("listen");
            }
        }
    }
}
