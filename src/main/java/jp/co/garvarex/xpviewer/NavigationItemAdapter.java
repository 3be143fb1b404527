/*
 * Builds the thumbnails of the bottom page-navigation strip. Each row loads the page thumbnail
 * scaled by AndroidUtil.getImageFile, draws it onto a new bitmap and sets that bitmap as the row
 * background. The index passed to setSelectedItem is drawn 5 px larger and flush with the top,
 * while other rows are shifted 5 px down; the change shows the next time rows are bound.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationItemAdapter extends ArrayAdapter<Page> {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private ArrayList<Page> mPageList = null;
	private int mSelectedItemIndex = 0;
	private Paint mPaint = null;
	
	public NavigationItemAdapter(Activity activity, ArrayList<Page> pageList, int width, int height) {
		super(activity, R.layout.bottom_navigation_item, pageList);
		
		this.mActivity = activity;
		this.mPageList = pageList;

		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageWidth = width;
		mImageHeight = height;
		mPaint = new Paint();
	}
	
	public void setSelectedItem(int position) {
		mSelectedItemIndex = position;
	}
	
	@Override
    public View getView(final int position, View vi, ViewGroup parent)
    {
		// Inflates a fresh row on every call; the recycled view vi is not reused.
		View view = mInflater.inflate(R.layout.bottom_navigation_item, parent, false);
		TextView pageNoView = (TextView) view.findViewById(R.id.pageNumberNavigation);
		FrameLayout flo = (FrameLayout) view.findViewById(R.id.frameLayout_navigation_background);
		Page page = mPageList.get(position);
		
		if (page != null) {
			String thumbnailPath = page.getThumbnailFile();
			Bitmap thumnailBitmap=BitmapFactory.decodeFile(thumbnailPath);
			
			Bitmap bitmapBase=null;
			int baseWidth = mImageWidth;
			int baseheight = mImageHeight;
			
			// With a 100x150 size, the selected row gets a 105x155 canvas holding a 105x155 image
			// at top 0. Other rows get 100x150 with the image drawn at top 5, so its bottom 5 px
			// fall outside.
			if (position == mSelectedItemIndex) {
				baseWidth += 5;
				baseheight += 5;
			}
			
			bitmapBase = Bitmap.createBitmap(baseWidth, baseheight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapBase);
			
			// If this load or the scaling below fails, the row is returned as inflated, with no
			// background, layout size or label applied.
			Bitmap bitmapOriginal = AndroidUtil.getImageFile(thumbnailPath, mImageWidth, mImageHeight);
			if (bitmapOriginal != null) {
				int imageWidth = mImageWidth;
				int imageHeight = mImageHeight;
				
				if (position == mSelectedItemIndex) {
					imageWidth += 5;
					imageHeight += 5;
				}
				
				Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOriginal, imageWidth, imageHeight, true);
				if (bitmapScaled != null) {
					int top = 0;
					
					if (position != mSelectedItemIndex) {
						top =  5;
					}
					
					canvas.drawBitmap(bitmapScaled, 0, top, mPaint);
					
					thumnailBitmap.recycle();
					// Only the temporary bitmaps are recycled; bitmapBase lives on as the row
					// background.
					bitmapOriginal.recycle();
					bitmapScaled.recycle();
					
					// The frame stays at the base size even for the enlarged selected row.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mImageWidth, mImageHeight);
					flo.setLayoutParams(layoutParams);
					
					if(bitmapBase != null)
					{
						view.setBackgroundDrawable(new BitmapDrawable(bitmapBase));
					}
					
					String nombre = page.getNombre();
					// A page without a label hides the page-number text instead of showing it
					// empty.
					if (nombre != null && !nombre.isEmpty()) {
						pageNoView.setText(page.getNombre());
					}
					else {
						pageNoView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return view;
	}
}
