/*
 * Shows every album with its download state, the play-list size, and two actions: edit the play
 * list or play it. Album and play-list data come from SQLite through data sources made in
 * onCreate. onCreateView reads the play-list count once and wires the list and text clicks.
 * onViewCreated either opens the player for an album id passed in the intent or fills the album
 * list. Tapping a downloaded album whose audio file exists opens the player for it. Tapping the
 * listen text, when the play list is not empty, hands the whole play list to the player service.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListenAlbumListFragment extends Fragment implements View.OnClickListener{

	private SQLDataSourceAlbum mSqlDataSourceAlbum;
	private SQLDataSourcePlayList mSqlDataSourcePlayList;

	private ListenAlbumListAdapter mAdapter;
	private ListView mAlbumListView;
	private ListenPlayerFragment mListenPlayerFragment;
	private EditPlayListFragment mEditPlayListFragment;
	TextView textPlayListCount,textEditPlayList,textListenPlayList;
	/**
	 * Read once in onCreateView; onClick uses this value, not a fresh count.
	 */
	int playListCount;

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

		if (container != null) {

			view = inflater.inflate(R.layout.listen_album_list_fragment, null);
			mAlbumListView = (ListView) view
					.findViewById(R.id.listen_list_fragment_album_list_view);
			
			textPlayListCount = (TextView) view.findViewById(R.id.textPlayListCount);
			textEditPlayList = (TextView) view.findViewById(R.id.textEditPlayList);
			textListenPlayList = (TextView) view.findViewById(R.id.textListenPlayList);
			
			textEditPlayList.setOnClickListener(this);
			textListenPlayList.setOnClickListener(this);

			playListCount=(int)mSqlDataSourcePlayList.getCount();
			// Example: a count of 0 shows the empty-playlist text and a header of Hypnosis
			// Playlist(0); a count of 3 shows the listen text and Hypnosis Playlist(3).
			if(playListCount==0)
				textListenPlayList.setText("Empty playlist, please add album to playlist");
				else
					textListenPlayList.setText("Listen to Hypnosis Playlist");
			
			textPlayListCount.setText("Hypnosis Playlist("+playListCount+")");
			
			mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (((MainFragmentActivity)getActivity()).isClickChangedTab) {
					
						// Reloaded so that position indexes the same query the adapter was filled
						// from, which relies on the store returning the same order.
						List<Album> albumList = mSqlDataSourceAlbum
								.getAllAlbums();

						if (albumList.get(position).isDownloaded) {
							Album album = albumList.get(position);
							File audioFile = new File(album.audioFilePath);
							// An album marked downloaded may have lost its file. It is then stored
							// as not downloaded and the list is rebuilt, so its row shows the
							// progress bar instead of opening the player.
							if(audioFile.exists()) {
								openListenPlayerFragment(albumList.get(position));
							}
							else {
								// audio file missing, mark the album as not downloaded
								album.isDownloaded = false;
								mSqlDataSourceAlbum.updateAlbum(album.id, album);
								// Existing row views are dropped from the layout before the new
								// adapter is set.
								mAlbumListView.removeAllViewsInLayout();
				            	showListenAlbumList();
							}
						}
					}
				}
			});

			mAlbumListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// On each scroll-state change, the rows are reloaded from SQLite so they show
					// download state that changed after the list was built.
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
		// An album id in the launching intent opens the player directly; the extra is removed so
		// it is not acted on again when the view is next created.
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
	}

	private void openListenPlayerFragment(Album album) {
		// get the current player animation
		SQLDataSourceSetting sqlDataSourceSetting = new SQLDataSourceSetting();
		Setting setting = sqlDataSourceSetting
				.getSetting("animation");
		SQLDataSourcePlayerAnimation sqlDataSourcePlayerAnimation = new SQLDataSourcePlayerAnimation();
		// The stored animation value is parsed as an int; parseInt throws NumberFormatException on
		// non-numeric text.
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
				.getAllAlbums();

		// The cast needs getAllAlbums to return an ArrayList; updateAdapter later clears and
		// refills this same list through the adapter.
		mAdapter = new ListenAlbumListAdapter(getActivity(),
				R.layout.listen_album_listing_row,
				(ArrayList<Album>) albumList);
		mAlbumListView.setAdapter(mAdapter);

		DownloadAlbum.downloadAlbum(getActivity(), mAlbumListView);
	}

	
	private void updateAdapter() {
		if (mAdapter != null) {
			mAdapter.clear();

			// get all albums from sqlite
			List<Album> albumList = mSqlDataSourceAlbum
					.getAllAlbums();
			for (Album album : albumList) {
				mAdapter.add(album);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// Views are matched by identity against the two text views wired in onCreateView.
		if (v == textEditPlayList){
			openEditPlayListFragment();
		}else if (v == textListenPlayList){
			// don't start the player if there aren't any albums in the play list
			if (playListCount > 0 && ((MainFragmentActivity) getActivity()).isClickChangedTab) {

				// The service is set up with the whole play list, while the player fragment is
				// given only the first album.
				Album album = mSqlDataSourcePlayList.getFirstAlbum();
				ArrayList<Album> albumList=(ArrayList<Album>) mSqlDataSourcePlayList.getAllAlbums();

				// get the current player animation
				SQLDataSourceSetting sqlDataSourceSetting = new SQLDataSourceSetting();
				Setting setting = sqlDataSourceSetting
						.getSetting("animation");
				SQLDataSourcePlayerAnimation sqlDataSourcePlayerAnimation = new SQLDataSourcePlayerAnimation();
				PlayerAnimation animation = sqlDataSourcePlayerAnimation
						.getAnimation(Integer.parseInt(setting.value));

				// setup the audio player
				AlbumPlayerService albumPlayerService = ((MainFragmentActivity) getActivity())
						.getAlbumPlayerService();
				if (albumPlayerService != null) {
					albumPlayerService.setupService(albumList, animation);
				}

				mListenPlayerFragment = new ListenPlayerFragment();
				mListenPlayerFragment.album = album;
				mListenPlayerFragment.animation = animation;

				((MainFragmentActivity) getActivity()).addFragment(
						mListenPlayerFragment,
						"listen",
						"player_page",
						"PLAYER_FRAGMENT");
			}
		}
		
	}	
	
	private void openEditPlayListFragment(){
		
		AlbumPlayerService albumPlayerService = ((MainFragmentActivity) getActivity())
				.getAlbumPlayerService();
		if (albumPlayerService != null) {
			// Any playing audio is paused before the edit screen is added.
			albumPlayerService.pause();
		}
		
		mEditPlayListFragment = new EditPlayListFragment();
		
		((MainFragmentActivity) getActivity()).addFragment(
				mEditPlayListFragment, "listen",
				"player_page", "EDITPLAYLIST_FRAGMENT");
		
		
	}
	
	
}
