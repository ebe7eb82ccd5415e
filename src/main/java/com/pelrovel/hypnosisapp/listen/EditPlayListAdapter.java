/*
 * Binds the fragment's play-list albums to rows of the given layout, each showing the upper-cased
 * album name and a remove image. Rows are inflated once and then recycled through an AlbumHolder
 * stored as the view tag. A tap on the remove image calls EditPlayListFragment.removeFromPlayList
 * with the row's position, and that method rebuilds the list.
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
public class EditPlayListAdapter extends ArrayAdapter<Album> {

    private Context mContext;
    private int mLayoutResourceId;
    /**
     * The same list passed to the superclass, so adapter remove and insert calls reorder this list
     * too.
     */
    private ArrayList<Album> mAlbumList;
    private EditPlayListFragment fragment;

    public EditPlayListAdapter(EditPlayListFragment fragment, Context context, int layoutResourceId, ArrayList<Album> albumList) {
        super(context, layoutResourceId, albumList);
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
        this.mAlbumList = albumList;
        this.fragment=fragment;
    }

    @Override
    public Album getItem(int position) {
        return super.getItem(position);
    }

    public ArrayList<Album> getItemList(){
        return mAlbumList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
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

            holder.nameTextView = (TextView) row.findViewById(R.id.textTitle);
            holder.nameTextView.setTypeface(typefaceGrotesque);

            holder.progressBar = (ProgressBar) row.findViewById(R.id.listen_list_row_progress_bar);
            holder.imageRow = (ImageView)row.findViewById(R.id.imgRemove);
            holder.imgDrag=(ImageView)row.findViewById(R.id.drag_handle);

            row.setTag(holder);
        } else {
            holder = (AlbumHolder) row.getTag();
        }

        // Runs for new and recycled rows alike, so every bind overwrites the name and id the row
        // showed before.
        Album albumItem = this.mAlbumList.get(position);
        holder.nameTextView.setText(albumItem.name.toUpperCase());
        holder.id = albumItem.id;

        // The listener is replaced on each bind, so a recycled row reports its current position
        // rather than the one it was created for.
        holder.imageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.removeFromPlayList(position);
            }
        });

        return row;
    }
}
