/*
 * Binds albums to list rows showing the upper-cased name, with a progress bar while an album is
 * not downloaded and an image once it is. Rows are inflated once and reused through an AlbumHolder
 * kept as the view tag.
 */
package com.pelrovel.hypnosisapp.listen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.superselfesteemapp.R;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ListenAlbumListAdapter extends ArrayAdapter<Album> {

    private Context mContext;
    private int mLayoutResourceId;
    /**
     * The same list the superclass holds, so clear and add on the adapter change it too.
     */
    private ArrayList<Album> mAlbumList;

    public ListenAlbumListAdapter(Context context, int layoutResourceId, ArrayList<Album> albumList) {
        super(context, layoutResourceId, albumList);
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
        this.mAlbumList = albumList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AlbumHolder holder = null;

        // setup typeface
        Typeface typefaceGrotesque =
                Typeface.createFromAsset(this.mContext.getAssets(),
                        "fonts/Grotesque.otf");

        if (row == null) {
            LayoutInflater inflater =
                    ((Activity) this.mContext).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new AlbumHolder();
            // Placeholder until the album id is bound below.
            holder.id = -1;

            holder.nameTextView = (TextView) row.findViewById(R.id.listen_album_listing_row_name_text_view);
            holder.nameTextView.setTypeface(typefaceGrotesque);

            holder.progressBar = (ProgressBar) row.findViewById(R.id.listen_list_row_progress_bar);
            holder.imageRow = (ImageView) row.findViewById(R.id.listen_list_row_image_view);

            row.setTag(holder);
        } else {
            holder = (AlbumHolder) row.getTag();
        }

        // Every bind, fresh or recycled, sets the name, id and both visibilities, so no state from
        // a row's earlier album survives.
        Album albumItem = this.mAlbumList.get(position);
        holder.nameTextView.setText(albumItem.name.toUpperCase());
        holder.id = albumItem.id;
        // Exactly one of the two views shows. Not downloaded gives a visible progress bar and a
        // gone image; downloaded gives the reverse, and GONE frees the hidden view's space.
        if (!albumItem.isDownloaded) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageRow.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.imageRow.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
