/*
 * Shows books as a grid of rows in a list, each row holding up to COLUMN_COUNT cover images. Row
 * data comes from two parallel lists, both indexed by row position and then by column within the
 * row: mItemList gives the cover drawables and mBooksInfoList the matching BooksInfo. getView
 * sizes each cover to fit its column, tags the image with its BooksInfo and records the row and
 * column on that BooksInfo. A tap on a filled cell reads the tag back in onCellClickListener and
 * opens the book detail screen for that book's id.
 */
package jp.co.garvarex.xpviewer.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.debug.ALog;
import jp.co.garvarex.xpviewer.download.BooksInfo;

public class SoldBookAdapter extends ArrayAdapter<Drawable[]> {
	protected ArrayList<Drawable[]> mItemList;
	/**
	 * Cells per row. It sizes each ViewHolder's arrays when the holder is built and indexes the
	 * five-entry id arrays below, so values from 1 to 5 keep those lookups in range.
	 */
	public static int COLUMN_COUNT = 4;
	public static final int[] IMAGE_VIEW_IDS = {
		R.id.bookImageView1, R.id.bookImageView2, R.id.bookImageView3, R.id.bookImageView4, R.id.bookImageView5
	};
	//new icon image
	public static final int[] NEW_ICON_IMAGE_VIEW_IDS = {
		R.id.newIconImage1, R.id.newIconImage2, R.id.newIconImage3, R.id.newIconImage4, R.id.newIconImage5
	};
	
	// link icon image
	public static final int[] LINK_ICON_IMAGE_VIEW_IDS = {
		R.id.linkIconImage1, R.id.linkIconImage2, R.id.linkIconImage3, R.id.linkIconImage4, R.id.linkIconImage5
	};
	//heart icon favorite image
	public static final int[] FAVORITE_IMAGE_VIEW_IDS = {
		R.id.favoriteImage1, R.id.favoriteImage2, R.id.favoriteImage3, R.id.favoriteImage4, R.id.favoriteImage5
	};
	
	public static int LAYOUT_INFLATE_ID = R.layout.bought_items_row;
	protected Context mContext;
	protected ArrayList<BooksInfo[]> mBooksInfoList;
	/**
	 * The ArrayAdapter itself is given no items; getCount and getItem are overridden to read
	 * mItemList. This constructor starts with an empty book-info list, so setBooksInfoList must
	 * supply one BooksInfo[] per row before rows are drawn, because getView reads it at each
	 * position.
	 */
	public SoldBookAdapter(Context context, int layoutId, ArrayList<Drawable[]> list) {
		super(context, layoutId);
		mBooksInfoList = new ArrayList<BooksInfo[]>();
		mContext = context;
		mItemList = list;
		ALog.d("SoldBookAdapter", "column count = " + COLUMN_COUNT);
	}
	
	public SoldBookAdapter(Context context, int layoutId, ArrayList<Drawable[]> list, ArrayList<BooksInfo[]> arrBooksInfo) {
		super(context, layoutId);
		mBooksInfoList = new ArrayList<BooksInfo[]>();
		mContext = context;
		mItemList = list;
		mBooksInfoList = arrBooksInfo;
		ALog.d("SoldBookAdapter", "column count = " + COLUMN_COUNT);
	}
	
	public void setBooksInfoList(ArrayList<BooksInfo[]> mBooksInfoList) {
		this.mBooksInfoList = mBooksInfoList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated only when there is no recycled view; the holder caches the
		// per-column views so reused rows skip findViewById.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(LAYOUT_INFLATE_ID, null);
			vh = new ViewHolder();
			for(int i = 0; i < COLUMN_COUNT; i++) {
				vh.bookImages[i] = (ImageView)convertView.findViewById(IMAGE_VIEW_IDS[i]);
				vh.newIconImages[i] = (ImageView)convertView.findViewById(NEW_ICON_IMAGE_VIEW_IDS[i]);
				vh.linkIconImages[i] = (ImageView)convertView.findViewById(LINK_ICON_IMAGE_VIEW_IDS[i]);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		Drawable[] item = mItemList.get(position);
		BooksInfo[] infoEntity = mBooksInfoList.get(position);
		
		// A column is filled only when the row has both a drawable and a BooksInfo at that index;
		// shorter rows leave their trailing cells empty.
		for(int i = 0; i < COLUMN_COUNT; i++) {
			if(item != null && i < item.length && i < infoEntity.length) {
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				// Width share of one column, divided as integers before the float cast: a
				// 1080-pixel screen with 4 columns gives 270, and the longer image side then
				// becomes 270 * 0.75 = 202.5.
				float viewWidth = screenWidth / COLUMN_COUNT;
				float imageRatio = 0.75f;
				float imageVeiwWidth;
				float imageViewHeight;
				FrameLayout.LayoutParams lparam;
				float widthRawOfItem = (float)item[i].getIntrinsicWidth();
				float heighRawOfItem = (float)item[i].getIntrinsicHeight();
				// The longer side gets the fixed length and the other is scaled to keep the aspect
				// ratio: a 400x300 cover gets 202 x 151 pixels and a 300x400 cover gets 151 x 202,
				// after truncation to int.
				if (widthRawOfItem > heighRawOfItem) {
					imageVeiwWidth = viewWidth * imageRatio;
					imageViewHeight = imageVeiwWidth * (heighRawOfItem / widthRawOfItem);
					lparam = new FrameLayout.LayoutParams((int)imageVeiwWidth, (int)imageViewHeight);
					
				} else {
					imageViewHeight = viewWidth * imageRatio;
					imageVeiwWidth = imageViewHeight * (widthRawOfItem / heighRawOfItem);
					lparam =  new FrameLayout.LayoutParams((int)imageVeiwWidth, (int)imageViewHeight);
				}
				// FIT_XY fills the computed box exactly; the box already has the drawable's ratio,
				// so the cover is not distorted.
				vh.bookImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
				vh.bookImages[i].setLayoutParams(lparam);
				vh.bookImages[i].setImageDrawable(item[i]);
				vh.bookImages[i].setOnClickListener(mCellClickListener);
				vh.bookImages[i].setBackgroundResource(R.drawable.button_selector);
				// The tag carries the BooksInfo to the click handler, and imagePosition stores
				// {row, column} on the same object.
				vh.bookImages[i].setTag(infoEntity[i]);
				int[] imagePosition = {position, i};
				infoEntity[i].setImagePosition(imagePosition);
				vh.newIconImages[i].setImageDrawable(null);
				vh.linkIconImages[i].setImageDrawable(null);
			} else {
				// Recycled rows keep the previous row's image, listener, background and tag, so an
				// empty cell must clear each of them or it would show and open another book.
				vh.bookImages[i].setImageDrawable(null);
				vh.bookImages[i].setOnClickListener(null);
				vh.bookImages[i].setBackgroundResource(0);
				vh.bookImages[i].setTag(null);
				vh.newIconImages[i].setImageDrawable(null);
				vh.linkIconImages[i].setImageDrawable(null);
			}
		}
		ALog.d("SoldBookAdapter", "ImageView width=" + vh.bookImages[0].getWidth() 
				+ ", height=" + vh.bookImages[0].getHeight());
		return convertView;
	}
	
	private View.OnClickListener mCellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCellClickListener(v);
		}
	};
	
	/**
	 * Empty cells have a null tag and are ignored. The book id is passed under the key book_id.
	 * Subclasses can override this protected method to change the action, because
	 * mCellClickListener calls it.
	 */
	protected void onCellClickListener(View v) {
		if(v.getTag() != null) {
			final BooksInfo info = (BooksInfo)v.getTag();
			Intent i = new Intent(mContext, BookDetailActivity.class);
			i.putExtra("book_id", info.getmBookID());
			mContext.startActivity(i);
		}
	}
	
	public ArrayList<Drawable[]> getItemList() {
		return mItemList;
	}
	
	/**
	 * The row count comes from mItemList, so mBooksInfoList needs at least as many entries.
	 */
	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Drawable[] getItem(int position) {
		return mItemList.get(position);
	}
	
	/**
	 * The array lengths are fixed from COLUMN_COUNT at the moment each holder is created.
	 */
	private class ViewHolder {
		ImageView[] bookImages = new ImageView[COLUMN_COUNT];
		ImageView[] newIconImages = new ImageView[COLUMN_COUNT];
		ImageView[] linkIconImages = new ImageView[COLUMN_COUNT];
	}
}
