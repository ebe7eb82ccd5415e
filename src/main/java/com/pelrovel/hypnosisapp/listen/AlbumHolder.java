/*
 * Caches one list row's views and album id, kept as the row's tag for reuse.
 */
package com.pelrovel.hypnosisapp.listen;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AlbumHolder {
	public int id;

    public ImageView imageRow;
    
    public ImageView imgDrag;

	public TextView nameTextView;

    public ProgressBar progressBar;
}
