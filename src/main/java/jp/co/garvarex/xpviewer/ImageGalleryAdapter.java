/*
 * Supplies grid cells that show thumbnails of an ImageItem's images, read from the directory of
 * the chapter that owns the item's page. Each cell's size comes from the screen width and the
 * orientation. The low-resolution file is preferred, and the high-resolution file is used when no
 * low-resolution name is given. Each getView call decodes the bitmap again, with nothing cached.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageGalleryAdapter extends BaseAdapter {
	private Context mContext = null;
	private ImageItem mItem = null;
	private String mImageDirectory = null;
	private LayoutInflater mInflater = null;

	public ImageGalleryAdapter(Context context, ImageItem item) {
		super();
		mContext = context;
		mItem = item;
		// The item must already have a parent page with a parent chapter. The directory string is
		// read once here, so the adapter keeps the path it had at construction.
		Chapter chapter = mItem.getParentPage().getParentChapter();
		mImageDirectory = chapter.getChapterDirectory();
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mItem.getImageList().size();
	}

	@Override
	public Object getItem(int position) {
		return mItem.getImageList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The parent must be a GridView or the cast throws. A null parent makes the method return
		// null.
		GridView gv = (GridView)parent;
		if (gv == null) {return view;}
		view = convertView;
		// A recycled cell is reused as it is, and only a missing one is inflated.
		if (view == null) {
			view = mInflater.inflate(R.layout.gallery_image_item, null);
		}

		ImageView iv = (ImageView)view.findViewById(R.id.gallery_image);
		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float widthPixel = metrics.widthPixels;
		
		Configuration conf = mContext.getResources().getConfiguration();
		// Two columns in portrait and four in landscape.
		float baseNumber = 2.0f;
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			baseNumber = 4.0f;
		}
		float imageWidth = widthPixel / baseNumber;
		// Cells are 4:3. For example, a 1080-pixel-wide portrait screen gives a width of 540 and a
		// height of 405.
		float imageHeight = 3.0f * imageWidth / 4.0f;
		int width = (int) imageWidth;
		int height = (int) imageHeight;

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		iv.setLayoutParams(param);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		// The old bitmap is cleared first, so a recycled cell shows nothing rather than a previous
		// image when a later step returns early.
		iv.setImageBitmap(null);

		ImageInfo iInfo = mItem.getImageList().get(position);
		if (iInfo == null) {return view;}
		String imagefile = iInfo.getLowRImageFile();
		if (imagefile == null ||
				imagefile.isEmpty()) {
			imagefile = iInfo.getHighRImageFile();
		}
		if (imagefile == null ||
				imagefile.isEmpty()) {return view;}

		String fullpath = mImageDirectory + "/" + imagefile;
		//イメージ表示用領域に合わせたサイズとする。
		Point pt = AndroidUtil.getAreaFitImageSize(fullpath, width, height, 2);
		Bitmap orgImage = AndroidUtil.getImageFile(fullpath, pt.x, pt.y);
		if (orgImage == null) {return view;}
		// The decoded bitmap is scaled to exactly the fit size, even if the decoder returned
		// another size.
		Bitmap image = Bitmap.createScaledBitmap(orgImage, pt.x, pt.y, true);
		if(image == null) {return view;}
		
		iv.setImageBitmap(image);
		
		return view;
	}
}
