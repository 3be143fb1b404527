/*
 * Plays a list of video files one after another in a custom video view, with a controller holding
 * a play/pause button and a seek bar that taps show and hide. Loading happens in two steps.
 * start() and seekTo() only call setVideoPath when nothing is loaded, and onPrepared then fits and
 * centres the view, restores mCurrentPlayPosition and calls start() again if mCurrentPlayState is
 * 1. onCompletion moves through the list and then applies the end action, while a 100 ms timer
 * task copies the position into the seek bar and mCurrentPlayPosition. setMediaController must run
 * before touches, start, pause or stop, since they use its views without null checks.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UICustomVideoView extends SizeCustomVideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private boolean mFirstPlay = true;
    private View mMediaController = null;
    private Timer mObserverTimer = null;
    private Button mBtnPlayAndPause = null;
    private SeekBar mSeekBarNav = null;
    private ArrayList<String> mVideoFilePathList = null;
    /**
     * Index into mVideoFilePathList of the file that is loaded or will be loaded next. start()
     * reads it only when no file is loaded, and stop() resets it to 0.
     */
    private int mCurrentPlayIndex = 0;
    /**
     * Last known position in ms. The observer task sets it every 100 ms while playing, a seek sets
     * it before a load, and onPrepared seeks back to it after each load.
     */
    private int mCurrentPlayPosition = 0;
    /**
     * Set to 1 when playing or when playback should begin after preparation, and to 0 when paused
     * or stopped. onPrepared starts playback only when it is 1.
     */
    private int mCurrentPlayState = 0;
    private String mBackgroudImageFile = null;
    /**
     * Posted 3000 ms after the controller is shown. It hides the controller only if it is still
     * visible, so a controller already hidden by a tap is left as it is.
     */
    private Runnable mHideMedeiaControllerFunc = new Runnable() {
        @Override
        public void run() {
            int visibility = mMediaController.getVisibility();
            if ( visibility == View.VISIBLE ) {
                mMediaController.setVisibility(View.INVISIBLE);
            }
        }
    };
    private OnPlayStartListener mPlayStartListener = null;
    private OnPlayStopListener mPlayStopListener = null;
    private int mVideoEndAction = 0;
    /**
     * Plays left under end action 2, counted down each time the last file completes.
     * mVideoLoopCountSetting holds the value restored after the final play.
     */
    private int mVideoLoopCount = 1;
    private int mVideoLoopCountSetting = 1;
    private boolean mHideControllerAtFirst = false;
    /**
     * Path of the loaded file, or null when nothing is loaded. start() and seekTo() branch on it:
     * null means load with setVideoPath, otherwise act on the prepared player.
     */
    private String mCurrentPlayFile = null;
    /**
     * Set by onError so that the next onCompletion stops instead of moving to the next file.
     */
    private boolean mErrorOccured = false;
    private View mVideoFrame = null;
    /**
     * Stays -1 until setOrigDimensions records the size that resetVideoViewSize restores before
     * each new file.
     */
    private int mVideoOrigWidth = -1;
    private int mVideoOrigHeight = -1;

    public UICustomVideoView(Context context, View videoFrame) {
        super(context);

        mVideoFilePathList = new ArrayList<String>();

        setOnCompletionListener(this);
        setOnPreparedListener(this);
        setOnErrorListener(this);

        mVideoFrame = videoFrame;
    }

    public boolean isFirstPlay() {
        return mFirstPlay;
    }

    public void setFirstPlay( boolean firstPlay ) {
        mFirstPlay = firstPlay;
    }

    public int getPlayIndex() {
        return mCurrentPlayIndex;
    }

    public void setPlayIndex( int index ) {
        mCurrentPlayIndex = index;
    }

    public int getPlayPosition() {
        return mCurrentPlayPosition;
    }

    public void setPlayState( int state ) {
        mCurrentPlayState = state;
    }

    public int getPlayState() {
        return mCurrentPlayState;
    }

    public void setPlayPosition( int msec ) {
        mCurrentPlayPosition = msec;
    }

    public void setBackgroudImageFile( String imageFilepath ) {
        // A null or empty path leaves the current background as it is. The path is kept only when
        // the bitmap loads, so stop() can draw the same image again later.
        if ( imageFilepath != null && !imageFilepath.isEmpty() ) {

            // The inherited mVideoWidth and mVideoHeight give the target size passed to
            // AndroidUtil.getImageFile.
            Bitmap bitmapOriginal = AndroidUtil.getImageFile( imageFilepath, mVideoWidth, mVideoHeight );
            if ( bitmapOriginal != null ) {
                Drawable drawable = new BitmapDrawable( getResources(), bitmapOriginal );
                setBackgroundDrawable(drawable);

                mBackgroudImageFile = imageFilepath;
            }
        }
    }

    public void addPlayVideoFile( String videoFilePath ) {
        File file = new File(videoFilePath);
        // Paths that do not exist at call time are skipped without notice, so later indices count
        // only the accepted files.
        if (file.exists()) {
            mVideoFilePathList.add(videoFilePath);
        }
    }

    public boolean initialize() {

        return true;
    }

    /**
     * Keeps the caller's size so resetVideoViewSize can undo the fitted size that onPrepared
     * applies for each file.
     */
    public void setOrigDimensions( int width, int height ) {
        mVideoOrigWidth = width;
        mVideoOrigHeight = height;

        setDimensions( width, height );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts. Returning true for every event keeps the view receiving the rest of
        // the gesture after ACTION_DOWN.
        int action = event.getAction();
        if ( action == MotionEvent.ACTION_UP ) {
            int visibility = mMediaController.getVisibility();
            switch ( visibility ) {
                case View.VISIBLE:
                    mMediaController.setVisibility( View.INVISIBLE );
                    break;

                case View.INVISIBLE:
                    // The first tap starts playback and shows the controller for 3 s unless
                    // mHideControllerAtFirst is set. Later taps only show the controller for 3 s.
                    if ( mFirstPlay ) {
                        if ( !mHideControllerAtFirst ) {
                            mMediaController.setVisibility( View.VISIBLE );

                            Handler handler = new Handler();
                            handler.postDelayed( mHideMedeiaControllerFunc, 3000 );
                        }

                        start();

                        mFirstPlay = false;
                    } else {
                        mMediaController.setVisibility( View.VISIBLE );

                        Handler handler = new Handler();
                        handler.postDelayed( mHideMedeiaControllerFunc, 3000 );
                    }
                    break;

                // GONE is handled like a first tap and starts playback, but mFirstPlay is left
                // unchanged.
                case View.GONE:
                    if ( !mHideControllerAtFirst ) {
                        mMediaController.setVisibility( View.VISIBLE );

                        Handler handler = new Handler();
                        handler.postDelayed( mHideMedeiaControllerFunc, 3000 );
                    }

                    start();
                    break;
            }
        }

        return true;
    }

    public void setMediaController( View controller ) {
        mMediaController = controller;

        // The controller layout must contain btn_media_play_and_pause and skbar_media_nav.
        mBtnPlayAndPause = (Button)mMediaController.findViewById( R.id.btn_media_play_and_pause );
        mBtnPlayAndPause.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( isPlaying() ) {
                    pause();
                } else {
                    start();
                }
            }
        });

        mSeekBarNav = (SeekBar)mMediaController.findViewById( R.id.skbar_media_nav );
        mSeekBarNav.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch( SeekBar seekBar ) {

            }

            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {

            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar ) {
                // The bar's max is the duration in ms set in onPrepared, so progress is a position
                // in ms. Seeking only on release gives one seek per drag rather than one per step.
                int currentPos = seekBar.getProgress();
                seekTo( currentPos );
            }
        });
    }

    @Override
    public void pause() {
        // Pausing notifies mPlayStopListener just as stop() does, and sets state 0 so a later
        // onPrepared will not start playback by itself.
        super.pause();

        mBtnPlayAndPause.setBackgroundResource(R.drawable.ic_media_play);

        if ( mPlayStopListener != null ) {
            mPlayStopListener.onPlayStop( this );
        }

        mCurrentPlayState = 0;
    }

    @Override
    public void start() {
        // With nothing loaded, this only loads the file at mCurrentPlayIndex and sets state 1.
        // onPrepared then calls start() again, which takes the else branch and actually plays. An
        // empty list makes the call do nothing.
        if ( mCurrentPlayFile == null ) {
            if ( !mVideoFilePathList.isEmpty() ) {
                mCurrentPlayFile = mVideoFilePathList.get( mCurrentPlayIndex );
                if ( mCurrentPlayFile != null && !mCurrentPlayFile.isEmpty() ) {
                    mCurrentPlayState = 1;

                    setVideoPath(mCurrentPlayFile);
                }
            }
        } else {
            // Clears the image set by setBackgroudImageFile and paints the frame black behind the
            // video.
            setBackgroundDrawable(null);
            mVideoFrame.setBackgroundColor(Color.BLACK);

            super.start();

            mBtnPlayAndPause.setBackgroundResource( R.drawable.ic_media_pause );

            // A timer is created only if none exists, so resuming after pause reuses the running
            // one.
            createObserverTimer();

            if (mPlayStartListener != null) {
                mPlayStartListener.onPlayStart(this);
            }

            mCurrentPlayState = 1;
        }
    }

    /**
     * Cancels the timer, restores the background image and original size, and notifies the stop
     * listener. It then resets index, position, state, mFirstPlay and the loaded file, so the next
     * start() loads file 0 again.
     */
    public void stop() {
        if ( isPlaying() ) {
            super.stopPlayback();
        }

        if ( mObserverTimer != null ) {
            mObserverTimer.cancel();
            mObserverTimer = null;
        }

        mBtnPlayAndPause.setBackgroundResource( R.drawable.ic_media_play );

        if ( mBackgroudImageFile != null && !mBackgroudImageFile.isEmpty() ) {
            Bitmap bitmapOriginal = AndroidUtil.getImageFile( mBackgroudImageFile, mVideoWidth, mVideoHeight );
            if ( bitmapOriginal != null ) {
                Drawable drawable = new BitmapDrawable( getResources(), bitmapOriginal );
                setBackgroundDrawable(drawable);

                resetVideoViewSize();
            }
        }

        if ( mPlayStopListener != null ) {
            mPlayStopListener.onPlayStop( this );
        }

        mCurrentPlayIndex = 0;
        mCurrentPlayPosition = 0;
        mCurrentPlayState = 0;
        mFirstPlay = true;
        mCurrentPlayFile = null;
    }

    @Override
    public void seekTo(int msec) {
        // Seeking with nothing loaded loads file 0 and stores msec. onPrepared then calls this
        // method again, which now goes to the player and moves the seek bar.
        if ( mCurrentPlayFile == null ) {
            if ( !mVideoFilePathList.isEmpty() ) {
                // ファイル切り替え
                mCurrentPlayFile = mVideoFilePathList.get( 0 );
                if ( mCurrentPlayFile != null && !mCurrentPlayFile.isEmpty() ) {
                    mCurrentPlayIndex = 0;
                    mCurrentPlayPosition = msec;

                    setVideoPath(mCurrentPlayFile);
                }
            }
        } else {
            super.seekTo(msec);

            mSeekBarNav.setProgress( msec );
        }
    }

    /**
     * playIndex must be a valid index into the list. A different index loads that file and leaves
     * the seek to onPrepared. The same index seeks in place only if msec differs from the last
     * recorded position, which the observer task updates every 100 ms while playing.
     */
    public void seekTo( int playIndex, int msec ) {
        if ( mCurrentPlayFile == null ) {
            if ( !mVideoFilePathList.isEmpty() ) {
                // ファイル切り替え
                mCurrentPlayFile = mVideoFilePathList.get( playIndex );
                if ( mCurrentPlayFile != null && !mCurrentPlayFile.isEmpty() ) {
                    mCurrentPlayIndex = playIndex;
                    mCurrentPlayPosition = msec;

                    setVideoPath(mCurrentPlayFile);
                }
            }
        } else {
            if ( mCurrentPlayIndex != playIndex ) {
                if ( !mVideoFilePathList.isEmpty() ) {
                    // ファイル切り替え
                    mCurrentPlayFile = mVideoFilePathList.get( playIndex );
                    if ( mCurrentPlayFile != null && !mCurrentPlayFile.isEmpty() ) {
                        mCurrentPlayIndex = playIndex;
                        mCurrentPlayPosition = msec;

                        setVideoPath(mCurrentPlayFile);
                    }
                }
            } else {
                if ( mCurrentPlayPosition != msec ) {
                    seekTo( msec );
                }
            }
        }
    }

    public View getMediaController() {
        return mMediaController;
    }

    public void setObserverTimer( Timer timer ) {
        mObserverTimer = timer;
    }

    public Timer getObserverTimer() {
        return mObserverTimer;
    }

    public void stopObserverTimer() {
        if ( mObserverTimer != null ) {
            mObserverTimer.cancel();
            mObserverTimer = null;
        }
    }

    /**
     * The task first runs after 100 ms and then every 100 ms on the timer's own thread. It posts
     * to a handler rather than touching views itself.
     */
    private void createObserverTimer() {
        if ( mObserverTimer == null ) {
            mObserverTimer = new Timer();
            VideoPlayObserveTask task = new VideoPlayObserveTask();
            mObserverTimer.schedule(task, 100, 100);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After an error the whole list stops rather than going on to the next file.
        if ( mErrorOccured ) {
            stop();

            mErrorOccured = false;
        }
        else if ( mCurrentPlayIndex < mVideoFilePathList.size() -1 ) {
            // More files remain, so advance and load the next one. State 1 makes onPrepared start
            // it, and resetting the size first lets it be fitted from the original dimensions.
            mCurrentPlayIndex++;
            String videoFilePath = mVideoFilePathList.get( mCurrentPlayIndex );
            if ( videoFilePath != null && !videoFilePath.isEmpty() ) {
                mCurrentPlayPosition = 0;
                mCurrentPlayState = 1;
                mCurrentPlayFile = videoFilePath;

                resetVideoViewSize();

                setVideoPath(videoFilePath);
            }
        } else {
            // 終了時の動作: 0 = 停止, 1 = 先頭から繰り返し, 2 = 指定回数繰り返し
            if ( mVideoEndAction == 0 ) {
                stop();
            } else if ( mVideoEndAction == 1 ) {
                // With several files the list restarts from index 0 through a new load. A single
                // file is still prepared, so start() plays it again directly.
                if ( mVideoFilePathList.size() > 1 ) {
                    mCurrentPlayIndex = 0;
                    String videoFilePath = mVideoFilePathList.get( mCurrentPlayIndex );
                    if ( videoFilePath != null && !videoFilePath.isEmpty() ) {
                        mCurrentPlayPosition = 0;
                        mCurrentPlayFile = videoFilePath;

                        resetVideoViewSize();

                        setVideoPath(videoFilePath);
                    }
                } else {
                    start();
                }
            } else if ( mVideoEndAction == 2 ) {
                // Example with a count of 3: the first two completions take it to 2 and then 1,
                // each with a replay, and the third completion stops, giving three plays in all. A
                // count of 0 or less only moves further from 1, so playback keeps repeating.
                if ( mVideoLoopCount == 1 ) {
                    stop();
                    // the next play loops as many times again
                    mVideoLoopCount = mVideoLoopCountSetting;
                } else {
                    mVideoLoopCount--;
                    if ( mVideoFilePathList.size() > 1 ) {
                        mCurrentPlayIndex = 0;
                        String videoFilePath = mVideoFilePathList.get( mCurrentPlayIndex );
                        if ( videoFilePath != null && !videoFilePath.isEmpty() ) {
                            mCurrentPlayPosition = 0;
                            mCurrentPlayFile = videoFilePath;

                            resetVideoViewSize();

                            setVideoPath(videoFilePath);
                        }
                    } else {
                        start();
                    }
                }
            }
        }
    }

    public void setOnPlayStartListener( OnPlayStartListener listener ) {
        mPlayStartListener = listener;
    }

    public void setOnPlayStopListener( OnPlayStopListener listener ) {
        mPlayStopListener = listener;
    }

    public void setVideoEndAction( int actionType ) {
        mVideoEndAction = actionType;
    }

    public int getVideoEndAction() {
        return mVideoEndAction;
    }

    /**
     * Sets both the remaining count and the value restored after the last loop.
     */
    public void setVideoLoopCount( int loopCount ) {
        mVideoLoopCount = loopCount;
        mVideoLoopCountSetting = loopCount;
    }

    public int getVideoLoopCount() {
        return mVideoLoopCount;
    }

    public void setHideControllerAtFirst( boolean hide ) {
        mHideControllerAtFirst = hide;
    }

    public boolean getHideControllerAtFirst() {
        return mHideControllerAtFirst;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
            int video_width = mp.getVideoWidth();
            int video_height = mp.getVideoHeight();
            // Derives a size from the video's own size and the view's current size, then applies
            // it to both the view and its surface.
            Point adjustSize = AndroidUtil.getAreaFitImageSize( video_width, video_height, getWidth(), getHeight(), 0 );

            setDimensions( adjustSize.x, adjustSize.y );

            getHolder().setFixedSize(adjustSize.x, adjustSize.y);

            // Measures again so the measured size read below matches the new dimensions.
            measure(0, 0);

            int[] location_screen_my = new int[2];
            getLocationOnScreen( location_screen_my );
            int myWidth = this.getMeasuredWidth();
            int myHeight = this.getMeasuredHeight();
            int centerMyX = location_screen_my[0] + myWidth / 2;
            int centerMyY = location_screen_my[1] + myHeight / 2;

            ViewParent parent = this.getParent();
            // The parent must be a View. This view is shifted by the gap between the two centres.
            // Example: a parent at x 0 and 1000 wide and this view at x 0 and 600 wide give
            // centres 500 and 300, so translationX becomes 200.
            View parentView = (View)parent;

            int[] location_screen_parent = new int[2];
            parentView.getLocationOnScreen(location_screen_parent);
            int parentWidth = parentView.getMeasuredWidth();
            int parentHeight = parentView.getMeasuredHeight();
            int centerParentX = location_screen_parent[0] + parentWidth / 2;
            int centerParentY = location_screen_parent[1] + parentHeight / 2;

            int offsetCenterX = centerParentX - centerMyX;
            int offsetCenterY = centerParentY - centerMyY;

            if ( offsetCenterX != 0 ) {
                setTranslationX( offsetCenterX );
            }

            if ( offsetCenterY != 0 ) {
                setTranslationY( offsetCenterY );
            }

            int playTime = getDuration();
            // The duration in ms becomes the seek bar range, which the observer task and seeking
            // both rely on.
            mSeekBarNav.setMax(playTime);

            // Restores the stored position. A file is now loaded, so this seek goes to the player.
            seekTo( mCurrentPlayPosition );

            if ( mCurrentPlayState == 0 ) {
                mBtnPlayAndPause.setBackgroundResource( R.drawable.ic_media_play );

                // Paused at a non-zero position, so the background image is removed and the frame
                // at that position shows.
                if ( mCurrentPlayPosition != 0 ) {
                    setBackgroundDrawable(null);
                }
            } else {
                mBtnPlayAndPause.setBackgroundResource( R.drawable.ic_media_pause );

                start();
            }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled here. The flag only changes what onCompletion
        // does next.
        mErrorOccured = true;

        return false;
    }

    /**
     * Undoes onPrepared: it restores the size from setOrigDimensions, which is -1 if that was
     * never called, and clears the centring translation.
     */
    private void resetVideoViewSize() {
        // ビデオサイズ設定
        setDimensions(mVideoOrigWidth, mVideoOrigHeight);

        getHolder().setFixedSize(mVideoOrigWidth, mVideoOrigHeight);

        measure(0, 0);

        setTranslationX( 0 );
        setTranslationY( 0 );
    }

    class VideoPlayObserveTask extends TimerTask {
        /**
         * Created when createObserverTimer runs, so it is bound to the calling thread's looper and
         * its work runs there, not on the timer thread.
         */
        private Handler videoSeekProcessHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if ( isPlaying() ) {
                    int maxPos = mSeekBarNav.getMax();
                    // A max of 0 means onPrepared has not set the range yet. A duration of -1
                    // means it is still unknown, so that tick is skipped.
                    if ( maxPos == 0 ) {
                        int playTime = getDuration();
                        if ( playTime == -1 ) {
                            return;
                        }

                        mSeekBarNav.setMax(playTime);
                    }

                    int currentPlayPos = getCurrentPosition();
                    mCurrentPlayPosition = currentPlayPos;
                    mSeekBarNav.setProgress( currentPlayPos );
                }
            }
        };

        @Override
        public void run() {
            videoSeekProcessHandler.sendEmptyMessage(0);
        }
    }

    public interface OnPlayStartListener {
        public void onPlayStart( UICustomVideoView videoView );
    }

    public interface OnPlayStopListener {
        public void onPlayStop( UICustomVideoView videoView );
    }
}
