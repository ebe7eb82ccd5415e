/*
 * Loads the server's album list in StoreAlbumListAsyncTask when online and shows it, each row
 * opening a StoreAlbumDetailFragment for that album. The restore button asks PurchasingManager for
 * purchase updates, which go to the observer registered in onStart. Owned product ids and the
 * current user are kept through the package-private setters. When initDownload is set, the next
 * onResume matches the owned ids against the loaded albums and queues the matches with
 * AddAlbumsTask.
 */
package com.pelrovel.hypnosisapp.store.amazon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.pelrovel.hypnosisapp.HypnosisApplication;
import com.pelrovel.hypnosisapp.MainFragmentActivity;
import com.pelrovel.hypnosisapp.datasource.Constant;
import com.pelrovel.hypnosisapp.model.StoreAlbum;
import com.pelrovel.hypnosisapp.store.StoreAlbumDetailAbstractFragment;
import com.pelrovel.hypnosisapp.store.StoreAlbumListProcessing;
import com.pelrovel.superselfesteemapp.R;

import java.util.ArrayList;

/**
 * The store tab: the server's albums, each opening its detail page, and the restore of purchases.
 */
public class StoreAlbumListFragment extends Fragment {
    private String mCurrentUser;
    /**
     * Holds the product ids of owned items; setOwnedItems replaces the list itself rather than
     * copying into it.
     */
    private ArrayList<String> mOwnedItems = new ArrayList<String>();
    /**
     * Once loaded, this is the same list the adapter shows, so a row's position indexes it
     * directly; it stays empty until the load finishes.
     */
    private ArrayList<StoreAlbum> mStoreAlbums = new ArrayList<StoreAlbum>();
    private ListView mAlbumListView;
    private TextView mMessageTextView;
    /**
     * A public flag that onResume reads once and clears before the albums are queued.
     */
    public boolean initDownload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_album_list_fragment, container, false);

        ((TextView) view.findViewById(R.id.toolbar_title_text_view)).setText(R.string.title_store_page);
        ((TextView) view.findViewById(R.id.toolbar_title_shadow_text_view)).setText(R.string.title_store_page);
        mMessageTextView = (TextView) view.findViewById(R.id.store_album_list_message_text_view);
        mAlbumListView = (ListView) view.findViewById(R.id.store_album_list_view);
        mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreAlbumDetailFragment detailFragment = new StoreAlbumDetailFragment();
                detailFragment.storeAlbum = mStoreAlbums.get(position);
                ((MainFragmentActivity) getActivity()).addFragment(detailFragment, "store", "detail_page", "DETAIL_FRAGMENT");
            }
        });
        view.findViewById(R.id.store_album_list_fragment_restore_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The results arrive later through the registered observer, not here.
                PurchasingManager.initiatePurchaseUpdatesRequest();
            }
        });

        // Offline, nothing is loaded: the list stays empty and only a toast tells the user.
        if (HypnosisApplication.getInstance().isOnline()) {
            new StoreAlbumListAsyncTask().execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_network_connection, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start registers a new observer bound to this fragment.
        PurchasingManager.registerObserver(new AmazonRestorePurchasingObserver(this));
    }

    /**
     * After a restore, queues each owned album that the database lacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (initDownload) {
            // The flag is cleared first so that a later resume does not queue the same albums
            // again.
            initDownload = false;
            ArrayList<StoreAlbum> ownedAlbums = new ArrayList<StoreAlbum>();
            for (StoreAlbum storeAlbum : mStoreAlbums) {
                // Only albums in the loaded list can match, so an owned id with no loaded album is
                // skipped. With no matches, the task runs on zero albums and changes nothing.
                if (mOwnedItems.contains(storeAlbum.productId)) {
                    ownedAlbums.add(storeAlbum);
                }
            }
            new StoreAlbumDetailAbstractFragment.AddAlbumsTask((MainFragmentActivity) getActivity())
                    .execute(ownedAlbums.toArray(new StoreAlbum[ownedAlbums.size()]));
        }
    }

    String getCurrentUser() {
        return mCurrentUser;
    }

    void setCurrentUser(String currentUser) {
        mCurrentUser = currentUser;
    }

    void setOwnedItems(ArrayList<String> ownedItems) {
        mOwnedItems = ownedItems;
    }

    private class StoreAlbumListAsyncTask extends AsyncTask<Void, Void, ArrayList<StoreAlbum>> {

        @Override
        protected ArrayList<StoreAlbum> doInBackground(Void... params) {
            try {
                // requestServer blocks on the network, so the request and the parsing stay on the
                // background thread.
                return new StoreAlbumListProcessing(HypnosisApplication.requestServer(Constant.REQUEST_STORE_ALBUMS))
                        .getListStoreAlbum();
            } catch (Exception e) {
                Log.e("hypnosis", "Error load store albums: ", e);
                // A failed load yields an empty list, which onPostExecute shows through the
                // message view.
                return new ArrayList<StoreAlbum>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<StoreAlbum> storeAlbums) {
            // The fragment may have been detached while loading; with no activity there are no
            // views to fill.
            if (getActivity() == null) {
                return;
            }
            mStoreAlbums = storeAlbums;
            mMessageTextView.setVisibility(storeAlbums.isEmpty() ? View.VISIBLE : View.GONE);
            mAlbumListView.setAdapter(new ArrayAdapter<StoreAlbum>(getActivity(), R.layout.store_album_listing_row, storeAlbums) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row is reused when the list offers one, otherwise a new one is
                    // inflated. Every field is set either way, so no stale text remains.
                    View row = convertView != null ? convertView
                            : getActivity().getLayoutInflater().inflate(R.layout.store_album_listing_row, parent, false);
                    StoreAlbum storeAlbum = getItem(position);
                    ((TextView) row.findViewById(R.id.store_album_listing_row_name_text_view)).setText(storeAlbum.name);
                    ((TextView) row.findViewById(R.id.store_album_listing_row_description_text_view)).setText(storeAlbum.description);
                    ((TextView) row.findViewById(R.id.store_album_listing_row_price_text_view)).setText(storeAlbum.price);
                    return row;
                }
            });
        }
    }
}
