/*
 * Supplies ViewPager pages, one per image of an ImageItem. Each page is a slide_image_item frame
 * whose ImageView shows a file from the chapter directory. The four-argument constructor selects
 * fit mode, where the image is scaled to fit a given area and drawn centred on a bitmap filled
 * with the background colour. The two-argument constructor uses the screen size and matrix mode,
 * where the scaling and scroll-offset setters position the image. Those values are read only when
 * a page is instantiated, and POSITION_NONE makes every page rebuild on notifyDataSetChanged.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext = null;
    private ImageItem mItem = null;
    /**
     * The page area in pixels: the size passed to the four-argument constructor, or the screen
     * size.
     */
    private int mWidth = 0;
    private	int mHeight = 0;
    private String mImageDirectory = null;
    private boolean mImageFit = true;
    private float mImageScaling = 1.0f;
    private float mScrollOffsetX = 0.0f;
    private float mScrollOffsetY = 0.0f;

    private LayoutInflater mInflater = null;
    /**
     * Only the screen-sized constructor creates the matrix, so it is null in fit mode.
     */
    private Matrix mMatrix;

    private Paint		mPaint = null;

    public ImagePagerAdapter(Context context, ImageItem item, int iWidth, int iHeight) {
    	mContext = context;
        mItem = item;
        mWidth = iWidth;
        mHeight = iHeight;
        Chapter chapter = mItem.getParentPage().getParentChapter();
        mImageDirectory = chapter.getChapterDirectory();
        mImageFit = true;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPaint = new Paint();
    }

    public ImagePagerAdapter(Context context, ImageItem item) {
    	mContext = context;
        mItem = item;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
        Chapter chapter = mItem.getParentPage().getParentChapter();
        mImageDirectory = chapter.getChapterDirectory();
        mImageFit = false;

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMatrix = new Matrix();
        mPaint = new Paint();
    }

    public void setImageScaling(float scaling) {
    	mImageScaling = scaling;
    }
    public float getImageScaling() {
    	return mImageScaling;
    }

    public void setImageScrollOffsetX(float x) {
    	mScrollOffsetX = x;
    }
    public float getImageScrollOffsetX() {
    	return mScrollOffsetX;
    }

    public void setImageScrollOffsetY(float y){
    	mScrollOffsetY = y;
    }
    public float getImageScrollOffsetY() {
    	return mScrollOffsetY;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout frame = (LinearLayout)mInflater.inflate(R.layout.slide_image_item, null);
        Object retView = frame;
    	ImageView img = (ImageView)frame.findViewById(R.id.slide_image);
		// The frame is both the added view and the returned key, so destroyItem and
		// isViewFromObject can work on the same object; a page whose image can't be shown keeps
		// its empty frame.
		container.addView(frame);

		ImageInfo iInfo = mItem.getImageList().get(position);
		if (iInfo == null) {return retView;}

		// The view's background shows in matrix mode wherever the scaled image doesn't cover the
		// view.
		if(iInfo.isSetBkColor() == true){
			img.setBackgroundColor(iInfo.getColor());
		}

		String filename = iInfo.getLowRImageFile();
		if (filename == null ||
				filename.isEmpty() == true) {
			filename = iInfo.getHighRImageFile();
		}
		if (filename == null ||
				filename.isEmpty() == true) {return retView;}
		filename = mImageDirectory + "/" + filename;
		Bitmap imagebitmap = null;
		Bitmap orgImage = null;
		//画像をビューのDRAW領域に表示する。
		if (mImageFit) {
		    img.setScaleType(ImageView.ScaleType.CENTER);
		    // A full-area ARGB_8888 bitmap is allocated per page. A 1080×1920 area takes 8,294,400
		    // bytes.
		    Bitmap image = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);

		    int colorValue = Color.WHITE;
		    if(iInfo.isSetBkColor() == true) {
		    	colorValue = iInfo.getColor();
		    }

		    mPaint.setColor(colorValue);
		    Rect	rcDraw = new Rect(0, 0, mWidth, mHeight);
		    canvas.drawRect(rcDraw, mPaint);

			// The file is decoded with the item's own width and height as the target, then
			// rescaled to the fit size below.
			orgImage = AndroidUtil.getImageFile(filename, mItem.getWidth(), mItem.getHeight());
		    if (orgImage == null) {return retView;}

			Point pt = AndroidUtil.getAreaFitImageSize(filename, mWidth, mHeight, 0);
			if (pt == null) {return retView;}
			Bitmap tmpImage = Bitmap.createScaledBitmap(orgImage, pt.x, pt.y, true);
			if (tmpImage == null) {return retView;}

			// Centres the image in the area. For example, a 1080×1920 area and a 1080×810 image
			// give offsets 0 and 555.
			int offsetX = (mWidth/2);
			offsetX -= (pt.x/2);
			int offsetY = (mHeight/2);
			offsetY -= (pt.y/2);

			canvas.drawBitmap(tmpImage, offsetX, offsetY, new Paint());
			imagebitmap = image;
			// The scaled copy is recycled only after its pixels have been drawn into the page
			// bitmap.
			tmpImage.recycle();

		} else {
		   img.setScaleType(ImageView.ScaleType.MATRIX);
		   Point pt = AndroidUtil.getDisplayFitImageSize(mContext, filename, 0);
		   if (pt == null) {return retView;}
		   orgImage = AndroidUtil.getImageFile(filename, pt.x, pt.y);
		    if (orgImage == null) {return retView;}
		    imagebitmap = Bitmap.createScaledBitmap(orgImage, pt.x, pt.y, true);
		    if(imagebitmap == null) {return retView;}
		    if (mMatrix != null)
		    {
			    mMatrix.reset();
			    mMatrix.setScale(mImageScaling, mImageScaling);
			    float offsetX = 0;
			    float offsetY = 0;
			    // Centres the scaled image. For example, a width of 1080, pt.x of 800 and a
			    // scaling of 2 give (1080 − 1600) / 2 = −260, and the scroll offset is added next.
			    offsetX = offsetX + ((float)mWidth - ((float)pt.x*mImageScaling))/2.0f;
		    	offsetY = offsetY + ((float)mHeight - ((float)pt.y*mImageScaling))/2.0f;
		    	offsetX = offsetX + mScrollOffsetX;
		    	offsetY = offsetY + mScrollOffsetY;
		    	// postTranslate runs after the scale, so the offsets are in view pixels and are
		    	// not scaled.
		    	mMatrix.postTranslate(offsetX, offsetY);
		    	img.setImageMatrix(mMatrix);
		    }
		}

		img.setImageBitmap(imagebitmap);

        return retView;
    }

    @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
		return mItem.getImageList().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the same frame object it adds to the
        // container.
        return view.equals(object);
    }

    @Override
	public int getItemPosition(Object object) {
    	// Every page is reported as changed, so the pager recreates all pages and new scaling or
    	// offsets take effect.
    	return POSITION_NONE;
    }

}
