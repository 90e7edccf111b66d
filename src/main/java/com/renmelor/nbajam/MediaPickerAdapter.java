/*
 * Lists the device's music tracks from the media store in a RecyclerView, with one radio button
 * per row, and remembers the file path of the track the user checks. The constructor runs one
 * query and caches the column indexes. Binding moves the shared cursor to each row, fills in
 * title, artist/album and duration, and tags the radio button with its position. The
 * checked-change callback reads the path from the cursor and rechecks the visible rows so that
 * just the chosen one stays on. The cursor is closed when the adapter is detached from its
 * RecyclerView.
 */
package com.renmelor.nbajam;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class MediaPickerAdapter extends RecyclerView.Adapter<MediaPickerAdapter.ViewHolder> implements CompoundButton.OnCheckedChangeListener {

    /**
     * This is not RecyclerView.NO_POSITION (-1), so a holder with no adapter position never
     * matches "nothing selected" in onViewAttachedToWindow.
     */
    private final static int POSITION_UNDEFINED = -2;

    private Context mContext;
    private int mSelected = POSITION_UNDEFINED;
    private RecyclerView mOwner;
    private Cursor mMediaLibraryCursor;
    /**
     * These are column indexes in the cursor, set once in the constructor. They stay 0 if the
     * query returned null.
     */
    private int mTitle, mArtist, mAlbum, mDuration, mData;
    private String mSelectedTrackPath;


    MediaPickerAdapter(Context context, RecyclerView owner) {
        mContext = context;
        mOwner = owner;

        String[] projection = { MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.DATA};
        // Only rows whose IS_MUSIC flag is non-zero are kept.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        // If the query returns null, getItemCount reports 0, so no row is ever bound against a
        // null cursor.
        mMediaLibraryCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null, //selectionArgs
                null);

        // We'll use media library cursor a lot, so let's do some bookkeeping once and for all.
        if(mMediaLibraryCursor != null) {
            mTitle = mMediaLibraryCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            mArtist = mMediaLibraryCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            mAlbum = mMediaLibraryCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            mDuration = mMediaLibraryCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            mData = mMediaLibraryCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.media_picker_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding and selection share one cursor, so every read must follow a moveToPosition to
        // the row in question.
        mMediaLibraryCursor.moveToPosition(position);

        holder.mTitle.setText(mMediaLibraryCursor.getString(mTitle));
        holder.mArtistAlbum.setText(String.format(mContext.getString(R.string.mediapicker_artist_album),
                mMediaLibraryCursor.getString(mArtist), mMediaLibraryCursor.getString(mAlbum)));

        // The duration is in milliseconds. For example, 3,725,000 ms gives 3725 s, so hours is 1,
        // minutes 2 and seconds 5, and the hours format is chosen. Under an hour, the shorter
        // format is used, but hours is still passed to it.
        int durationInSeconds = mMediaLibraryCursor.getInt(mDuration) / 1000;
        int hours = durationInSeconds / 3600;
        int minutes = durationInSeconds % 3600 / 60;
        int seconds = durationInSeconds % 60;
        holder.mDuration.setText(String.format(mContext.getString(hours != 0 ? R.string.mediapicker_duration_with_hours : R.string.mediapicker_duration), hours, minutes, seconds));

        // The tag is what onCheckedChanged uses to find the row behind a button.
        holder.mSelected.setTag(position);
        holder.mSelected.setChecked(position == mSelected);
        holder.mSelected.setOnCheckedChangeListener(this);
    }

    @Override
    public int getItemCount() {
        return mMediaLibraryCursor != null ? mMediaLibraryCursor.getCount() : 0;
    }

    /**
     * The adapter is made afresh each time the picker shows, so its cursor is closed when it goes.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if(mMediaLibraryCursor != null)
            mMediaLibraryCursor.close();
    }

    /**
     * Restores the checked state of the RadioButton when its view is reattached
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        holder.mSelected.setChecked(holder.getAdapterPosition() == mSelected);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // A recycled button would otherwise keep its old check. onViewAttachedToWindow sets it
        // again from mSelected.
        holder.mSelected.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if(isChecked) {
            mSelected = (int) button.getTag();

            mMediaLibraryCursor.moveToPosition(mSelected);
            mSelectedTrackPath = mMediaLibraryCursor.getString(mData);

            // Force reconfirm all buttons, only 1 should be pressed
            for (int i = 0; i < getItemCount(); ++i) {
                ViewHolder h = (ViewHolder) mOwner.findViewHolderForAdapterPosition(i);
                if (h != null)
                    h.mSelected.setChecked(mSelected == i);
            }
        }
    }

    /**
     * This is null until a row has been checked.
     */
    public String getSelectedTrackPath() {
        return mSelectedTrackPath;
    }

    /**
     * Holds the four views of one row, looked up once when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mArtistAlbum;
        TextView mDuration;
        RadioButton mSelected;

        ViewHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.item_title);
            mArtistAlbum = v.findViewById(R.id.item_artist_album);
            mDuration = v.findViewById(R.id.item_duration);
            mSelected = v.findViewById(R.id.item_selected);
        }
    }
}
