/*
 * Plays a list of video file paths full screen, one after another, and hands the position and play
 * state back to the caller as the activity result. The list, index, position, loop count and
 * playing flag are static, so they survive the recreation that a rotation causes, and onDestroy
 * clears them for any other kind of destroy. onCreate reads each intent extra only while its field
 * still holds its -1 or null sentinel. onPause saves the position and playing state, and onResume
 * reloads the current path and seeks back to that position. The prepared listener fits the view to
 * the display, and the completion listener moves on through the list or applies the end action.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.ArrayList;

public class VideoActivity extends Activity {

	/**
	 * Shared by all instances; stays null until the first create reads it from the intent, and is
	 * kept across a rotation.
	 */
	private static ArrayList<String> mVideoFilePathList = null;
	/**
	 * The value -1 in this field and the two below means "not yet taken from the intent".
	 */
	private static int mPlayIndex = -1;
	private static int mPlayPosition = -1;
	private static int mVideoEndAction = 0;
	private static int mVideoLoopCount = -1;
	private static boolean mIsPlaying = true;
	private SizeCustomVideoView mVideoView = null;
	private View mToolbarTop = null;


	@Override
	protected void onPause() {
		super.onPause();
		// Saved so that onPrepared, which runs after onResume sets the path again, restarts
		// playback only if it was running before the pause.
		mIsPlaying = mVideoView.isPlaying();
		if(mIsPlaying)
			mVideoView.pause();
		mPlayPosition = mVideoView.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the path starts a new prepare, and the seek restores the spot saved in onPause.
		String headVideoFilePath = mVideoFilePathList.get(mPlayIndex);
		mVideoView.setVideoPath(headVideoFilePath);
		mVideoView.seekTo(mPlayPosition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int displayOrientation_detail = AndroidUtil.getDisplayOrientation(this);
		// Amazon端末では横向きと逆横向きを入れ替える
		if(Build.MANUFACTURER.equals("Amazon")) {
			if(displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
				displayOrientation_detail = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else if(displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				displayOrientation_detail = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}

		// 画面の向きの固定を設定
		int displayLockMode = getIntent().getIntExtra("display_lock_mode", 0);
		// Mode 0 leaves the orientation free, mode 1 locks to landscape and mode 2 to portrait,
		// keeping the reverse form when the device is already in it. For example, mode 1 on a
		// device held in reverse landscape requests reverse landscape.
		switch(displayLockMode) {
		case 0:
			break;
		case 1:
			if(displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			if(displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}

		// タイトルバー・ステータスバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_video);

		// After a rotation the static list is already set, so the intent value is not read again.
		if(mVideoFilePathList == null)
			mVideoFilePathList = getIntent().getStringArrayListExtra("video_file_path_list");
		if(mVideoFilePathList == null || mVideoFilePathList.size() == 0) {
			finish();
			return;
		}
		if(mPlayIndex == -1)
			mPlayIndex = getIntent().getIntExtra("play_index", 0);
		if(mPlayPosition == -1)
			mPlayPosition = getIntent().getIntExtra("play_position", 0);
		if(mVideoLoopCount == -1)
			mVideoLoopCount = getIntent().getIntExtra("video_loop_count", 1);
		// The playing state is taken from the intent on the first create only, as a rotation keeps
		// the one onPause saved; the end action is taken on every create.
		if(savedInstanceState == null)
			mIsPlaying = getIntent().getBooleanExtra("playing", false);
		mVideoEndAction = getIntent().getIntExtra("video_end_action", 0);

		FrameLayout videoFrame = (FrameLayout)findViewById(R.id.video);
		if(videoFrame == null) {
			finish();
			return;
		}
		mVideoView = new SizeCustomVideoView(this);

		// 初期値設定
		mVideoView.setDimensions(1, 1);

		MediaController mdeiaController = new MediaController(this);
		mVideoView.setMediaController(mdeiaController);
		videoFrame.addView(mVideoView);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				int video_width = mp.getVideoWidth();
				int video_height = mp.getVideoHeight();
				Configuration config = getResources().getConfiguration();
				int fitOrientation;
				if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
					fitOrientation = Configuration.ORIENTATION_LANDSCAPE;
				else
					fitOrientation = Configuration.ORIENTATION_PORTRAIT;
				// The fit is computed for the current orientation, and the surface holder is given
				// the same fixed size as the view.
				Point adjustSize = AndroidUtil.getDisplayFitImageSize(VideoActivity.this, video_width, video_height, fitOrientation);
				mVideoView.setDimensions(adjustSize.x, adjustSize.y);
				mVideoView.getHolder().setFixedSize(adjustSize.x, adjustSize.y);
				mVideoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

				if (mIsPlaying)
					mVideoView.start();
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reached only when the last file in the list has ended.
				if(mPlayIndex == mVideoFilePathList.size() - 1) {
					// End action 0 finishes with play_complete, and with play_state 0 meaning not
					// playing.
					if(mVideoEndAction == 0) {
						Intent intent = new Intent();
						intent.putExtra("play_complete", true);
						intent.putExtra("play_state", 0);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else if(mVideoEndAction == 1) {
						// With a single file the path is left as it is, so start replays that same
						// file; with more than one, playback returns to the first.
						if(mVideoFilePathList.size() > 1) {
							mPlayIndex = 0;
							final String nextVideoFilePath = mVideoFilePathList.get(mPlayIndex);
							if(nextVideoFilePath == null || nextVideoFilePath.isEmpty()) {
								finish();
								return;
							}
							mVideoView.setVideoPath(nextVideoFilePath);
						}
						mVideoView.start();
					} else if(mVideoEndAction == 2) {
						// Loop count 1 marks the final pass, and each restart decrements it. For
						// example, a count of 3 plays the list three times: 3 goes to 2, 2 goes to
						// 1, and 1 finishes.
						if(mVideoLoopCount == 1) {
							Intent intent = new Intent();
							intent.putExtra("play_complete", true);
							intent.putExtra("play_state", 0);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							if(mVideoFilePathList.size() > 1) {
								mPlayIndex = 0;
								final String nextVideoFilePath = mVideoFilePathList.get(mPlayIndex);
								if(nextVideoFilePath == null || nextVideoFilePath.isEmpty()) {
									finish();
									return;
								}
								mVideoView.setVideoPath(nextVideoFilePath);
							}
							mVideoLoopCount--;
							mVideoView.start();
						}
					}
				} else {
					// Not the last file, so move on to the next one. Its playback begins in
					// onPrepared, as the one that ended was playing.
					mIsPlaying = true;
					mPlayIndex++;
					final String nextVideoFilePath = mVideoFilePathList.get(mPlayIndex);
					if(nextVideoFilePath == null || nextVideoFilePath.isEmpty()) {
						finish();
						return;
					}
					mVideoView.setVideoPath(nextVideoFilePath);
				}
			}
		});

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false does not consume the touch, so the view's own touch handling
				// still runs after the toolbar toggles.
				toggleToolbar();
				return false;
			}
		});

		mToolbarTop = findViewById(R.id.toolbar_top_video_activity);
		if(mToolbarTop == null) {
			finish();
			return;
		}

		Button buttonBack = (Button)findViewById(R.id.btn_back_video_activity);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is paused before the position is read, so the index, position and 1/0
				// play state returned let the caller resume where playback stopped.
				boolean playing = mVideoView.isPlaying();
				if(playing)
					mVideoView.pause();
				Intent intent = new Intent();
				intent.putExtra("play_index", mPlayIndex);
				intent.putExtra("play_position", mVideoView.getCurrentPosition());
				intent.putExtra("play_state", playing?1:0);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void toggleToolbar() {
		if(mToolbarTop != null) {
			int visibility = mToolbarTop.getVisibility();
			// Any state other than GONE, INVISIBLE included, becomes GONE.
			visibility = visibility == View.GONE? View.VISIBLE : View.GONE;
			mToolbarTop.setVisibility(visibility);
			// The video view was added to the frame after the toolbar, so the toolbar is raised to
			// draw above it.
			if(visibility == View.VISIBLE)
				mToolbarTop.bringToFront();
		}
	}

	private void resetVideoInfo() {
		// Restoring the sentinels makes the next launch read its values from the intent again.
		mVideoFilePathList = null;
		mPlayIndex = -1;
		mPlayPosition = -1;
		mVideoLoopCount = -1;
		mIsPlaying = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 画面の向きの変更時は状態保持
		int change = getChangingConfigurations();
		// The orientation bit is set only when the destroy comes from a rotation, and then the
		// static state is kept for the new instance.
		if((change & ActivityInfo.CONFIG_ORIENTATION) == 0) {
			resetVideoInfo();
		}
	}

}
