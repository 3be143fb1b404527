/*
 * Draws a page indicator for a set of images. Ten or fewer images appear as a row of dots with the
 * current one in the active colour. More than ten appear as centred "current/total" text.
 * setCurrentindex moves the highlight and requests a redraw. Dot and text sizes are multiplied by
 * the scale given at construction. Only the last constructor sets the colours, and the others
 * leave both at 0.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ImageIndicator extends View {
	private Context	mContext = null;
	private int		mImageCount = 0;
	private int		mCurrentIndex = 0;
	private Paint	mPaint = null;
	/**
	 * Multiplies the dot radius of 5 and the text size of 20.
	 */
	private float	mScalling = 1.0f;
	private boolean	mFullScreen = false;
	private int mIndexBaseColor	= 0;
	private int mIndexActiveColor = 0;

	public ImageIndicator(Context context, AttributeSet attrs, int defStyle, int imageCount, float scalling) {
		super(context, attrs, defStyle);
		mContext = context;
		mImageCount = imageCount;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mScalling = scalling;
	}

	public ImageIndicator(Context context, AttributeSet attrs, int imageCount, float scalling) {
		super(context, attrs);
		mContext = context;
		mImageCount = imageCount;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mScalling = scalling;
	}

	public ImageIndicator(Context context, int imageCount, float scalling, boolean	fullscreen, int indexBaseColor, int indexActiveColor) {
		super(context);
		mContext = context;
		mImageCount = imageCount;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mScalling = scalling;
		mFullScreen = fullscreen;
		mIndexBaseColor = indexBaseColor;
		mIndexActiveColor = indexActiveColor;
	}

	public void setCurrentindex(int index) {
		// Indices outside 0..count-1 are ignored and the old index is kept. With zero images every
		// index is rejected.
		if (index < 0 || index > mImageCount - 1) {return;}
		mCurrentIndex = index;
		invalidate();
	}

	//インジケータを描画する
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float startX = 0.0f;
		float startY = 0.0f;
		//描画用サイズを取得
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		if (mImageCount <= 10)
		{
			mPaint.setAntiAlias(true);
			//半径
			float radius = 5.0f * mScalling;
			float unit = 0.0f;
			unit = 2 * radius;
			// The row is count dots of width 2r plus count-1 gaps of r. With scale 1 and 4 dots
			// that is 40+15=55, so on a 255-pixel canvas the row starts at 100 and the first
			// centre, startX, at 105.
			startX = (width - ((unit * mImageCount) + (radius * (mImageCount - 1)))) / 2 + radius;
			// Dot centres sit one radius plus one pixel below the top, so each circle's top edge
			// is at y = 1.
			startY = 1 + radius;

			int colorActive = mIndexActiveColor;
			int colorFree = mIndexBaseColor;

			int color = colorFree;
			for (int i = 0; i < mImageCount; ++i)
			{
				if (i == mCurrentIndex) {
					color = colorActive;
				} else {
					color = colorFree;
				}
				mPaint.setColor(color);
				canvas.drawCircle(startX, startY, radius, mPaint);
				// The centre moves by one diameter plus one radius gap, which is 15 pixels at
				// scale 1.
				startX += unit + radius;
			}
		}
		else
		{
			mPaint.setAntiAlias(true);
			//最大数が10より上の場合、数字で表示する。
			float textSize = 20.0f * mScalling;
			mPaint.setTextSize(textSize);
			int color = mIndexActiveColor;
			mPaint.setColor(color);
			Paint.FontMetrics fontMetrix = mPaint.getFontMetrics();
			// The index is 0-based, so with 12 images and index 2 the text is "3/12".
			String str = String.valueOf(mCurrentIndex + 1) + "/" + String.valueOf(mImageCount);
			float strWidth = mPaint.measureText(str);

			int x = width/2 - (int)(strWidth/2.0f);
			// fontMetrics.top is negative because it lies above the baseline. Negating it places
			// the baseline so the tallest glyph starts at y = 0.
			int y = (int)fontMetrix.top * -1;
			canvas.drawText(str, x, y, mPaint);
		}
	}
}
