/*
 * A VideoView whose measured size is whatever setDimensions last set, whatever the parent's
 * measure specs or the video's own size.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that measures to the size setDimensions gives it.
 */
public class SizeCustomVideoView extends VideoView {
    /**
     * These stay -1 until setDimensions is called, and onMeasure passes them on unchanged.
     */
    protected int mVideoWidth = -1;
    protected int mVideoHeight = -1;

    public SizeCustomVideoView(Context context) {
        super(context);
    }

    public void setDimensions( int width, int height ) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension( mVideoWidth, mVideoHeight );
    }
}
