/*
 * Feeds a looping selector of 30 team images. getCount reports Integer.MAX_VALUE, so the list can
 * scroll practically without end, and every position maps to mImage[pos % 30]; for example,
 * position 31 shows team_1. The other overrides apply the same modulo before deferring to
 * BaseAdapter.
 */
package com.renmelor.nbajam_wf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter 
{
	private int mGalleryItemBackground;

	private Context mContext;
	
	private final Integer[] mImage = 
	{
		R.drawable.team_0,
		R.drawable.team_1,
		R.drawable.team_2,
		R.drawable.team_3,
		R.drawable.team_4,
		R.drawable.team_5,
		R.drawable.team_6,
		R.drawable.team_7,
		R.drawable.team_8,
		R.drawable.team_9,
		R.drawable.team_10,
		R.drawable.team_11,
		R.drawable.team_12,
		R.drawable.team_13,
		R.drawable.team_14,
		R.drawable.team_15,
		R.drawable.team_16,
		R.drawable.team_17,
		R.drawable.team_18,
		R.drawable.team_19,
		R.drawable.team_20,
		R.drawable.team_21,
		R.drawable.team_22,
		R.drawable.team_23,
		R.drawable.team_24,
		R.drawable.team_25,
		R.drawable.team_26,
		R.drawable.team_27,
		R.drawable.team_28,
		R.drawable.team_29
	};

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		// Integer.MAX_VALUE stands in for "endless"; getRealCount gives the true number of images.
		return Integer.MAX_VALUE;
	}

	// returns whichever view corresponds to pos%mImage.length
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is never reused.
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(mImage[pos%getRealCount()]);
				
		imageView.setPadding(0, 0, 0, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return imageView;
	}
	
	// returns mImage[pos % mImage.length]

	@Override	
		public Object getItem(int pos) {
			return mImage[pos%getRealCount()];
		}
	
	// essentially returns mImage[pos%mImage.length]

	@Override
		public long getItemId(int pos) {
			// The drawable resource id doubles as the item id, so positions 30 apart share an id.
			return mImage[pos%getRealCount()];
		}
	
	public int getRealCount() {
		return mImage.length;
	}

	@Override	
		public View getDropDownView (int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position%getRealCount(), convertView, parent);
		}

	@Override	
		public int getItemViewType (int position) {
			return super.getItemViewType(position%getRealCount());
		}

	@Override	
		public boolean isEnabled (int position) {
			return super.isEnabled(position%getRealCount());
		}
}
