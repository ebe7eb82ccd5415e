/*
 * Downloads albums that are not yet on the device, one at a time, and shares its state with
 * DownloadFileRunnable through static fields. downloadAlbum reads every album from the database,
 * picks the first one that is neither downloaded nor in mErrorIndexDownloadAlbum, and starts a
 * DownloadFileFromURL for it. That object runs DownloadFileRunnable on a new thread, and the
 * runnable posts its results back through a Handler. The final step saves the album, clears
 * mIsDownloadAlbum and calls downloadAlbum again, so albums are fetched as a chain, and the flag
 * stops a second chain from starting while one runs.
 */
package com.pelrovel.hypnosisapp.datasource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrovel.hypnosisapp.HypnosisApplication;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.superselfesteemapp.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadAlbum {
	
	static boolean mIsDownloadAlbum = false;
	static ListView mListenList;
	static SQLDataSourceAlbum mSqlDataSourceAlbum;
	static Context mContext;
	static int mCountLaunch = 0;
	/**
	 * Album ids whose download failed; downloadAlbum skips them until clearErrorIndexDownloadAlbum
	 * empties the list.
	 */
	static ArrayList<Integer> mErrorIndexDownloadAlbum = new ArrayList<Integer>();
	private static Thread mThread;

	public static void clearErrorIndexDownloadAlbum() { 
		mErrorIndexDownloadAlbum.clear();
		mCountLaunch = 0;
	}
	
	private DownloadAlbum() { }
	
	/**
	 * While a download runs, this swaps in the current list view so later progress updates reach
	 * it; otherwise it only redraws the stored list and ignores the argument.
	 */
	public static void updateLinkListView(ListView listen_list) {
		if(mIsDownloadAlbum) {
			mListenList = listen_list;
		}
		else { mListenList.invalidateViews(); }
	}
	
	@SuppressLint("NewApi")
	public static void downloadAlbum(Context context, ListView listen_list) {
		mContext = context;
		mListenList = listen_list;
		if(!mIsDownloadAlbum) {
			mThread = null;
			mSqlDataSourceAlbum = new SQLDataSourceAlbum();
			List<Album> albums = mSqlDataSourceAlbum.getAllAlbums();
			 
			for(int i = 0; i < albums.size(); i++) {
				Album albumItem = albums.get(i);
				// The first matching album ends the loop at the return below, whether or not it
				// can start, so each call tries at most one album.
				if(!albumItem.isDownloaded && !mErrorIndexDownloadAlbum.contains(albumItem.id)) {
					
						mIsDownloadAlbum = true;
						
						// When offline the flag is reset at once, so a later call can try again;
						// no thread is started.
						if(HypnosisApplication.getInstance().isOnline()){
							new DownloadFileFromURL(albumItem);
						}	
						else {
                            mIsDownloadAlbum = false;
                            Toast.makeText(mContext, R.string.toast_no_network_connection, Toast.LENGTH_LONG).show();
                        }
						
                        return;
				}
			}	
			
		}
	}
	
	
	/**
	 * Holds the state of one download, which the worker thread writes and the runnables posted to
	 * mHandler read.
	 */
	static class DownloadFileFromURL  {
		Album mAlbum;
		int mProgressStatus = 0;
		Handler mHandler;
		boolean mIsError=false;
		
		int UPDATE_INTERVAL=2000;
		Runnable mRunnable = new DownloadFileRunnable(this);
				
		public DownloadFileFromURL(Album album) {
			mAlbum = album;
			// A Handler made with no arguments is bound to the looper of the calling thread, so
			// the progress and result runnables run on whichever thread called downloadAlbum,
			// which must have a looper.
			mHandler = new Handler( );  
			mThread = new  Thread(mRunnable);
			mThread.setPriority(Thread.MIN_PRIORITY);
			mThread.start();
		}		
		
		/**
		 * Swaps a list row's icon for its progress bar; hideProgressBar below swaps them back.
		 */
		final void showProgressBar(View v){
			v.findViewById(R.id.listen_list_row_image_view).setVisibility(View.GONE);
			v.findViewById(R.id.listen_list_row_progress_bar).setVisibility(View.VISIBLE);
		}
		
		final void hideProgressBar(View v){
			v.findViewById(R.id.listen_list_row_image_view).setVisibility(View.VISIBLE);
			v.findViewById(R.id.listen_list_row_progress_bar).setVisibility(View.GONE);
		}
	}
}
