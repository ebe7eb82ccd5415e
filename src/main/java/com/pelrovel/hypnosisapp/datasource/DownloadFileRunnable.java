/*
 * Runs one album download on the worker thread. It streams the album's URL into its audio file and
 * posts progress updates for the album's visible list row. It then posts one result step that
 * saves the album, shows a result dialog and, on error, records the album in DownloadAlbum's error
 * list. That step finally clears the busy flag and calls downloadAlbum, which starts the next
 * pending album, so every download ends by starting the next.
 */
package com.pelrovel.hypnosisapp.datasource;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrovel.hypnosisapp.HypnosisApplication;
import com.pelrovel.hypnosisapp.MainFragmentActivity;
import com.pelrovel.hypnosisapp.listen.AlbumHolder;
import com.pelrovel.hypnosisapp.viewer.EmailActiity;
import com.pelrovel.superselfesteemapp.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadFileRunnable implements Runnable {
		DownloadAlbum.DownloadFileFromURL download;
		
		DownloadFileRunnable(DownloadAlbum.DownloadFileFromURL download) {
			this.download = download;
		}
		
		public void run() {
			   try {
	                
	            	// Only spaces are escaped so that such a URL still parses, e.g. "my album.mp3"
	            	// becomes "my%20album.mp3"; other characters pass through as they are.
	            	String fileUrl = download.mAlbum.urlDownload.trim().replace(" ", "%20");
	            	
	                URL url = new URL(fileUrl);
	                HttpURLConnection conection = (HttpURLConnection) url.openConnection();
	                conection.setRequestMethod("GET");
	                conection.setDoOutput(false); 
	                conection.connect();
	                
	                // getContentLength returns -1 when the length is unknown; the row then shows no
	                // progress, and the album counts as downloaded once the whole stream is read.
	                int lenghtOfFile = conection.getContentLength();
	                // The target file is created or truncated before any data arrives, so a failed
	                // download can leave a partial file at audioFilePath.
	                FileOutputStream fos = new FileOutputStream(download.mAlbum.audioFilePath);
	                InputStream is = conection.getInputStream();
		           
	                byte[] buffer = new byte[1024];
	                long total = 0;
	                int len1 = 0;
	                
	                while ((len1 = is.read(buffer)) > 0) {  
	                    total += len1;
	                    // The multiplication is done on the long total so large files cannot
	                    // overflow, e.g. 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
	                    download.mProgressStatus = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;
	                    
	                    // The percentage can pass 100 only when the server sends more than its
	                    // declared length; no updates are posted then.
	                    if(download.mProgressStatus <= 100) {
		                    download.mHandler.postAtTime(new Runnable() {
		                    	
		                        public void run() {	
		                        	View v = null;
		                        	// The row is searched only when the percent is a multiple of
		                        	// 5; for other values v stays null and only the 100 case below
		                        	// has any effect.
		                        	if(download.mProgressStatus % 5 == 0) {
			                        	for(int i=0; i < DownloadAlbum.mListenList.getChildCount(); i++) {
			                        		// Rows are matched by the AlbumHolder tag against the
			                        		// album id, and only visible children are searched, so
			                        		// an album scrolled out of view gets no row update.
			                        		AlbumHolder albumTag = (AlbumHolder) DownloadAlbum.mListenList.getChildAt(i).getTag();
												if(albumTag.id == download.mAlbum.id) {
													v = DownloadAlbum.mListenList.getChildAt(i);
												}
			                        		}
		                        	}
		                            int progress = download.mProgressStatus;                        	
		                            if(v != null)
		                            	if (progress >= 100) {
		                            		// The flag is set only in memory here; the result step
		                            		// saves it to the database.
		                            		download.hideProgressBar(v);
		                            		download.mAlbum.isDownloaded = true;
		                            	} else {
			                                download.showProgressBar(v);
			                            	ProgressBar bar = (ProgressBar)v.findViewById(R.id.listen_list_row_progress_bar); 
					                        bar.setProgress(progress);
		                            	}
		                            else
		                            	if(progress >= 100)
		                            		download.mAlbum.isDownloaded = true;
		                            	
		                        }
		                    }, download.UPDATE_INTERVAL);
	                    }
	                    // Writing data to file
	                    fos.write(buffer, 0, len1); 
	                }
	                fos.flush();
	                fos.close();
	                is.close();
	                // With an unknown length the percentage stays at 0, so the album is marked
	                // downloaded here once the stream is fully read.
	                if (lenghtOfFile <= 0) {
	                	download.mAlbum.isDownloaded = true;
	                }
	                
	            } catch (Exception e) {
	            	// Any failure, including a malformed URL or an HTTP error status
	            	// (getInputStream throws for 4xx and 5xx), ends up here; the result step below
	            	// still runs and reports it.
	            	Log.e("hypnosis", "Error download File from server: ", e);
	            	download.mIsError = true;
	            }

			   // Runs on the handler's thread after both success and failure.
			   download.mHandler.post(new Runnable() {
		        
					 public void run() {
						 
							// The album row is saved with its current isDownloaded flag; after an
							// error the flag normally stays false, so the album remains pending
							// but is skipped through the error list.
							DownloadAlbum.mSqlDataSourceAlbum.updateAlbum(download.mAlbum.id, download.mAlbum);
                        
	                        
	                        // prepare result dialog
	                    	final Dialog dialog = new Dialog(DownloadAlbum.mContext);                    	
	                    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                        dialog.setContentView(R.layout.dialog);                       
	                        TextView textView = (TextView) dialog.findViewById(R.id.start_alert_message_text_view);                        
	                        if(!download.mIsError) {
	                        	textView.setText("Album " + download.mAlbum.name + " successfully downloaded");
	                    		// mCountLaunch counts failures in a row; a success resets it.
	                    		DownloadAlbum.mCountLaunch = 0;
	                        } else { 
	                        	textView.setText("Sorry, " + download.mAlbum.name + " does not exist. Please contact Hypnosis team.");
	                    		DownloadAlbum.mCountLaunch++;
	                    		
	                    		// Without this entry the downloadAlbum call at the end would pick
	                    		// the same album again and retry it endlessly.
	                    		DownloadAlbum.mErrorIndexDownloadAlbum.add(download.mAlbum.id);
	                        }         
	                        
	                        Button dialogButton = (Button) dialog.findViewById(R.id.start_alert_ok_button);
	                        dialogButton.setOnClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                            	// On success OK only closes the dialog; on error it opens the
	                            	// feedback email screen, prefilled with the album name.
	                            	if(!download.mIsError)
	                            		dialog.dismiss();
	                            	else { 
	                        			Intent intent = new Intent(DownloadAlbum.mContext, EmailActiity.class); 
	                        			
	                        			intent.putExtra("TITLE_NAME", DownloadAlbum.mContext.getString(R.string.support_title_feedback_page));
	                    				intent.putExtra("EMAIL_TO", "support@feedback.example");
	                    				intent.putExtra("EMAIL_TO_ACTIVE", false);
	                    				intent.putExtra("EMAIL_SUBJECT", DownloadAlbum.mContext.getString(R.string.support_title_feedback_page));
	                    				intent.putExtra("EMAIL_SUBJECT_ACTIVE", true);

	                    				String description = download.mAlbum.name + " does not exist";
	                    				intent.putExtra("EMAIL_DESCRIPTION", description);

	                    				DownloadAlbum.mContext.startActivity(intent);
	                                	dialog.dismiss();
	                            	}	
	                            }
	                        });
	                        
	                         	// With AMAZON chosen here, success dialogs are never shown and
	                         	// only error dialogs appear; GOOGLE would show both.
	                         	Constant.InAppPurchase isProVersion = Constant.InAppPurchase.valueOf("AMAZON");
	                         	
	                         	try {
	                        	// The dialog appears only while there have been at most one
	                        	// failure in a row, e.g. the second failure in a row makes the
	                        	// count 2 and no dialog is shown.
	                        	if (DownloadAlbum.mCountLaunch <= 1) {
	                         	// When offline a toast replaces the dialog.
	                         	if(HypnosisApplication.getInstance().isOnline())
		                        	switch(isProVersion) {
		                        		case GOOGLE : dialog.show(); break;
		                        		case AMAZON : 
		                        			if(download.mIsError)
		                        				dialog.show(); 
		                        			break;
		                        	} else { Toast.makeText(DownloadAlbum.mContext, R.string.toast_no_network_connection, Toast.LENGTH_LONG).show(); }
	                         	} 
	                         	}catch(Exception ex) { Log.d("hypnosis", "Error: " + ex); } 
	                        
	                         ((MainFragmentActivity) DownloadAlbum.mContext).closeStartDialog();
	                         
	                         // start the next pending album download
	                         DownloadAlbum.mIsDownloadAlbum = false;
	                         // The flag must be cleared first, or downloadAlbum would treat a
	                         // download as still running and do nothing.
	                         DownloadAlbum.downloadAlbum(DownloadAlbum.mContext, DownloadAlbum.mListenList);
							 }
			   });
		   }
}
