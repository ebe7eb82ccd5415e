/*
 * Shows a screen for building a play list: a list of albums that can be added, and a drag-sortable
 * list of the albums already in it. Both lists are read from SQLite through the album and
 * play-list data sources created in onCreate. Tapping a downloaded album adds it, and the remove
 * image on a row calls removeFromPlayList; both paths then rebuild the adapters from the store.
 * Dragging a row reorders the stored play list through onDrop. An album id passed in the activity
 * intent opens the player instead of the album list.
 */
package com.pelrovel.hypnosisapp.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.MainFragmentActivity;
import com.pelrovel.hypnosisapp.datasource.DownloadAlbum;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourcePlayList;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourcePlayerAnimation;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.hypnosisapp.model.PlayerAnimation;
import com.pelrovel.hypnosisapp.model.Setting;
import com.pelrovel.superselfesteemapp.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class EditPlayListFragment extends Fragment {

	private SQLDataSourceAlbum mSqlDataSourceAlbum;
	private SQLDataSourcePlayList mSqlDataSourcePlayList;

	private ListenAlbumListAdapter mAdapter;
	private ListView mAlbumListView;
	DragSortListView playListView;
	private ListenPlayerFragment mListenPlayerFragment;
	/**
	 * The list backing mEditPlayListAdapter; removeFromPlayList and onDrop index into it with
	 * adapter positions.
	 */
	ArrayList<Album> playList;
	private EditPlayListAdapter mEditPlayListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSqlDataSourceAlbum = new SQLDataSourceAlbum();
		mSqlDataSourcePlayList = new SQLDataSourcePlayList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		// With no container, no view is built and the method returns null.
		if (container != null) {

			view = inflater.inflate(R.layout.edit_playlist_fragment, null);
			mAlbumListView = (ListView) view
					.findViewById(R.id.album_list_view);
			
			playListView = (DragSortListView) view
					.findViewById(R.id.playlist);

			mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicks are ignored unless the activity's isClickChangedTab flag is set.
					if (((MainFragmentActivity)getActivity()).isClickChangedTab) {
					
						// Reloaded so that position indexes the same query the adapter was filled
						// from, which relies on the store returning the same order.
						List<Album> albumList = mSqlDataSourceAlbum
								.getAllAlbumsForPlayList();

						// Only downloaded albums can join the play list; both lists are rebuilt so
						// the added album shows at once.
						if (albumList.get(position).isDownloaded) {
							mSqlDataSourcePlayList.addAlbum(albumList.get(position));
							// refresh list
							showListenAlbumList();
							showPlayList();

						}
					}
				}
			});

			mAlbumListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// On each scroll-state change, the album rows are reloaded from SQLite so they
					// show download state that changed after the list was built.
					Log.d("hypnosis", "onScrollStateChanged");
					// check for albums to be updated
					updateAdapter();
					DownloadAlbum.updateLinkListView(mAlbumListView);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			TextView title = (TextView) view.findViewById(R.id.toolbar_title_text_view);
			title.setText(R.string.title_listen_page);

			TextView titleShadow = (TextView) view.findViewById(R.id.toolbar_title_shadow_text_view);
			titleShadow.setText(R.string.title_listen_page);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Album album = null;
		// An album id in the launching intent opens the player directly; removing the extra stops
		// this from happening again the next time the view is created.
		if (getActivity().getIntent().hasExtra("intent_extra_album_id_key")) {
			int albumId = getActivity().getIntent().getIntExtra(
					"intent_extra_album_id_key", 0);
			album = mSqlDataSourceAlbum
					.getAlbum(albumId);
			getActivity().getIntent().removeExtra("intent_extra_album_id_key");
		}

		if (album != null) {
			openListenPlayerFragment(album);
		} else {
			showListenAlbumList();
		}
		
		showPlayList();
		

	}

	private void openListenPlayerFragment(Album album) {
		// get the current player animation
		SQLDataSourceSetting sqlDataSourceSetting = new SQLDataSourceSetting();
		Setting setting = sqlDataSourceSetting
				.getSetting("animation");
		SQLDataSourcePlayerAnimation sqlDataSourcePlayerAnimation = new SQLDataSourcePlayerAnimation();
		// The animation setting is stored as text; parseInt throws NumberFormatException if it is
		// not a number.
		PlayerAnimation animation = sqlDataSourcePlayerAnimation
				.getAnimation(Integer.parseInt(setting.value));

		// setup the audio player
		AlbumPlayerService albumPlayerService = ((MainFragmentActivity) getActivity())
				.getAlbumPlayerService();
		// Without a bound service the player fragment still opens, but no audio is set up for the
		// album.
		if (albumPlayerService != null) {
			albumPlayerService.setupService(album, animation);
		}

		mListenPlayerFragment = new ListenPlayerFragment();
		mListenPlayerFragment.album = album;
		mListenPlayerFragment.animation = animation;

		((MainFragmentActivity) getActivity()).addFragment(
				mListenPlayerFragment, "listen",
				"player_page", "PLAYER_FRAGMENT");
	}

	private void showListenAlbumList() {
		// show the album list
		List<Album> albumList = mSqlDataSourceAlbum
				.getAllAlbumsForPlayList();

		mAdapter = new ListenAlbumListAdapter(getActivity(),
				R.layout.listen_album_listing_row,
				(ArrayList<Album>) albumList);
		mAlbumListView.setAdapter(mAdapter);

		DownloadAlbum.downloadAlbum(getActivity(), mAlbumListView);
	}

	private void showPlayList(){
		// The cast needs getAllAlbums to return an ArrayList; each call swaps in a new list and
		// adapter, so positions refer to the latest read.
		playList = (ArrayList<Album>) mSqlDataSourcePlayList.getAllAlbums();
		
	      mEditPlayListAdapter = new EditPlayListAdapter(this, getActivity(), R.layout.row_editplaylist, playList);
	      playListView.setAdapter(mEditPlayListAdapter);
	      playListView.setDropListener(onDrop);
	     
	      playListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
	}
	
	public DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Example: for list A,B,C and drop(0, 2), removing A leaves B,C, and inserting at 2
            // gives B,C,A.
            if (from != to) {
                Album item = mEditPlayListAdapter.getItem(from);
               mEditPlayListAdapter.remove(item);
                mEditPlayListAdapter.insert(item, to);
                
              // rewrite the stored play list in the new order
              for(int i=0;i<mEditPlayListAdapter.getItemList().size();i++){
            	
            	  // playList is the adapter's own list, so it is already reordered here; each pass
            	  // removes and re-adds the album now at index i, going through the new order
            	  // front to back.
            	  mSqlDataSourcePlayList.removeAlbum(playList.get(i).albumId);
            	  mSqlDataSourcePlayList.addAlbum(mEditPlayListAdapter.getItemList().get(i));
                 
              }
                
            }
        }
    };
    
    public void updatePlayList(Album album){
    	// Removes the album's play-list entry and adds it again; neither list view is refreshed
    	// here.
    	mSqlDataSourcePlayList.removeAlbum(album.albumId);
    	mSqlDataSourcePlayList.addAlbum(album);
    }
	
	public void removeFromPlayList(int pos){
		// pos comes from the remove image on an EditPlayListAdapter row; the album list is rebuilt
		// as well so it reflects the change.
		mSqlDataSourcePlayList.removeAlbum(playList.get(pos).albumId);
		showPlayList();
		showListenAlbumList();
	}
	
	private void updateAdapter() {
		if (mAdapter != null) {
			// clear empties the list the adapter was built on, then each album from a fresh query
			// is added back.
			mAdapter.clear();

			// get all albums from sqlite
			List<Album> albumList = mSqlDataSourceAlbum
					.getAllAlbumsForPlayList();
			for (Album album : albumList) {
				mAdapter.add(album);
			}
		}
	}
	
	public DragSortListView getListView(){
		return playListView;
	}

}
