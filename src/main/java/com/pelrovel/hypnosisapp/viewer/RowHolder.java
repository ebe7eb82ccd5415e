/*
 * Plain holder grouping a text view, an icon view and a name string.
 */
package com.pelrovel.hypnosisapp.viewer;

import android.widget.ImageView;
import android.widget.TextView;

public class RowHolder {
	
	public TextView text;
	public ImageView icon;
	public String nameHolder;

}
