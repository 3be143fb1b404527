/*
 * Wraps a MediaPlayer and an inflated controller (play/pause button and seek bar) inside a frame
 * whose background shows the item's stopping or playing image. initialize() loads the file at the
 * current index into a fresh player and prepares it, and onPrepared restores the saved position
 * and either waits or plays on, depending on the saved state. start() launches a 100 ms timer
 * whose task posts to a handler that copies the player position into the seek bar. onCompletion
 * moves to the next file in the list, or at the end applies the item's end action: stop, repeat
 * forever, or repeat a counted number of times. Taps on the frame start playback on the first tap,
 * then either toggle the controller or act as play/pause, depending on item settings.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * サウンドビューをラッピングするクラス
 */
public class UICustomSoundView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	
	/**
	 * The Handler is built with the no-argument constructor, so it binds to the looper of the
	 * thread that creates the task, which is the thread calling start(); seek bar updates
	 * therefore run there and not on the Timer thread.
	 */
	class SoundPlayObserveTask extends TimerTask {
		private Handler soundSeekProcessHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				if (mMediaPlayer.isPlaying()) {
					int maxPos = mSeekBarNav.getMax();
					// A max of 0 means the bar has not been sized yet; getDuration() returns -1
					// while the duration is unknown, so the tick is skipped and retried on the
					// next one.
					if (maxPos == 0) {
						int playTime = mMediaPlayer.getDuration();
						if (playTime == -1) {
							return;
						}
						mSeekBarNav.setMax(playTime);
					}
					int currentPlayPos = mMediaPlayer.getCurrentPosition();
					// Keeps the last sampled position so getPlayPosition() can report it, for
					// example to save it and later restore it through setPlayPosition().
					mCurrentPlayPosition = currentPlayPos;
					mSeekBarNav.setProgress(currentPlayPos);
				}
			}
		};

		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts a message and touches no views.
			soundSeekProcessHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Called from every start(), including restarts after a file change or a loop.
	 */
	public interface OnPlayStartListener {
		public void onPlayStart(UICustomSoundView view);
	}
	
	/**
	 * Called from both pause() and stop(), so a listener cannot tell a pause from a full stop.
	 */
	public interface OnPlayStopListener {
		public void onPlayStop(UICustomSoundView view);
	}
	
	private Context mContext = null;
	private SoundItem mSoundItem = null;
	private FrameLayout mSoundFrame = null;
	private MediaPlayer mMediaPlayer = null;
	private View mSoundController = null;
	private Timer mObserverTimer = null;
	private Button mBtnPlayAndPause = null;
	private SeekBar mSeekBarNav = null;
	private int mCurrentPlayIndex = 0;
	private int mCurrentPlayPosition = 0;
	/**
	 * onPrepared reads this to decide whether a freshly prepared player waits or starts playing at
	 * once.
	 */
	private int mCurrentPlayState = 0;	// 0:Stop 1:Start
	private OnPlayStartListener mPlayStartListener = null;
	private OnPlayStopListener mPlayStopListener = null;
	/**
	 * Remaining passes through the list for end action 2; counted down in onCompletion and reset
	 * from the item in stop().
	 */
	private int mSoundLoopCount = 1;
	/**
	 * Stays true until the first start from a tap or AutoStart(); initialize() sets it back to
	 * true after each reload.
	 */
	private boolean mFirstPlay = true;
	
	/**
	 * コンストラクタ
	 * @param context			コンテキスト
	 * @param soundFrame		サウンドアイテムの配置されているフレームレイアウト
	 * @param soundItem			サウンドアイテムに対するインスタンス
	 */
	public UICustomSoundView(Context context, FrameLayout soundFrame, SoundItem soundItem) {
		super();
		mContext = context;
		mSoundItem = soundItem;
		mSoundFrame = soundFrame;
		// Copied so it can be counted down without changing the item.
		mSoundLoopCount = mSoundItem.getSoundLoopCount();
		
		// サウンドプレイヤーの初期化
		mMediaPlayer = new MediaPlayer();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View soundController = inflater.inflate(R.layout.sound_controller, null);
		
		// With an embedded image the controller wraps its content at the bottom so the image stays
		// visible; otherwise it fills the frame from the top.
		int height = FrameLayout.LayoutParams.MATCH_PARENT;
		if ( mSoundItem.existsEmbededImage() ) {
			height = FrameLayout.LayoutParams.WRAP_CONTENT;
		}
		int yPos = Gravity.TOP;
		if ( mSoundItem.existsEmbededImage() ) {
			yPos = Gravity.BOTTOM;
		}
		
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, yPos);
		soundFrame.addView(soundController, lParams);
		
		// サウンドフレームのクリックイベント
		soundFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( mSoundItem.isShowControllerInPlaying() ) { // コントローラーを表示するか否かで振る舞いが異なる
					// In this mode a tap toggles the controller, and after the first start
					// playback is driven only by the controller's button.
					if ( mSoundController.getVisibility() == View.INVISIBLE ) {
						mSoundController.setVisibility(View.VISIBLE);
					}
					else {
						mSoundController.setVisibility(View.INVISIBLE);
					}
					if ( mFirstPlay ) {
						setPlayingImageFile();
						start();
						mFirstPlay = false;
					}
				}
				else {
					// Without the controller the frame itself acts as play/pause: the first tap
					// starts, and later taps toggle.
					if ( mFirstPlay ) {
						setPlayingImageFile();
						start();
						mFirstPlay = false;
					}
					else {
						if ( mMediaPlayer.isPlaying() ) {
							setStoppingImageFile();
							// Tap action 0 pauses and keeps the position; any other value calls
							// stop(), which goes back to the first file at 0 ms.
							if ( mSoundItem.getPlayingImageTapAction() == 0 ) {
								pause();
							}
							else {
								stop();
							}
						}
						else {
							setPlayingImageFile();
							start();
						}
					}
				}
			}
		});
		
		// Assigned after the frame listener is registered; the listener reads the field only when
		// clicked, by which time it is set.
		mSoundController = soundController;
		
		// 再生ボタンのクリックイベントの定義
		mBtnPlayAndPause = (Button)mSoundController.findViewById(R.id.btn_media_play_and_pause);
		// This button only pauses, never stops, whatever the item's tap action is.
		mBtnPlayAndPause.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if ( mMediaPlayer.isPlaying() ) {
					setStoppingImageFile();
					pause();
				}
				else {
					setPlayingImageFile();
					start();
				}
			}
		 });
		
		// ナビゲーションバーの初期化
		mSeekBarNav = (SeekBar) mSoundController.findViewById(R.id.skbar_media_nav);
		mSeekBarNav.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seeks only when the user releases the thumb; progress changes made by the
					// timer reach onProgressChanged, which does nothing.
					int currentPos = seekBar.getProgress();
					seekTo(currentPos);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
	}

	/**
	 * サウンドアイテムに対するインスタンスの取得
	 * @return
	 */
	public SoundItem getSoundItem() {
		return mSoundItem;
	}
	
	/**
	 * サウンドファイル再生中のインデックスの取得
	 * @return 再生中の位置
	 */
	public int getPlayIndex() {
		return mCurrentPlayIndex;
	}
	
	/**
	 * サウンドファイル再生のインデックスを指定
	 * @param index	再生インデックス
	 */
	public void setPlayIndex(int index) {
		mCurrentPlayIndex = index;
	}
	
	/**
	 * サウンドファイルの再生位置を取得
	 * @return 再生位置
	 */
	public int getPlayPosition() {
		return mCurrentPlayPosition;
	}
	
	/**
	 * サウンドファイルの再生状態を設定
	 * @param state	再生状態
	 */
	public void setPlayState(int state) {
		mCurrentPlayState = state;
	}
	
	/**
	 * サウンドファイルの再生状態を取得
	 * @return 再生状態
	 */
	public int getPlayState() {
		return mCurrentPlayState;
	}
	
	/**
	 * サウンドファイルの再生位置を指定
	 * @param msec	再生位置
	 */
	public void setPlayPosition(int msec) {
		mCurrentPlayPosition = msec;
	}
	
	/**
	 * サウンドファイルを初期化
	 * @return 成功時：true 失敗：false
	 */
	public boolean initialize() {
		// サウンドファイルデータを取得
		if ( !mSoundItem.getSoundList().isEmpty() ) {
			// mCurrentPlayIndex must be a valid index into the list, since get() throws otherwise.
			SoundInfo sInfo = mSoundItem.getSoundList().get(mCurrentPlayIndex);
			String firstSoundFile = mSoundItem.getParentPage().getParentChapter().getChapterDirectory() + "/" +  sInfo.getSoundFile();
			
			// メディアプレイヤーに設定
			if ( firstSoundFile != null && !firstSoundFile.isEmpty() ) {
				// The old player is released and a new one is created and prepared synchronously;
				// both listeners must be attached again because they belong to the player
				// instance. Any exception returns false and leaves mFirstPlay and the controller's
				// visibility unchanged.
				try {
					if ( mMediaPlayer != null ) {
						mMediaPlayer.release();
					}
					mMediaPlayer = null;
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setOnPreparedListener(this);
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setDataSource(firstSoundFile);
					mMediaPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				} catch (SecurityException e) {
					e.printStackTrace();
					return false;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				
				mFirstPlay = true;
				int visibility = View.INVISIBLE;
				// After a load the controller is visible only if it is configured to show both
				// while playing and while stopped.
				if ( mSoundItem.isShowControllerInPlaying() && mSoundItem.isShowControllerInStopping() ) {
					visibility = View.VISIBLE;
				}
				mSoundController.setVisibility(visibility);
			}
			else {
				return false;
			}
		}

		// An empty sound list also returns true, and the current player is left as it is.
		return true;
	}

	/**
	 * 再生中断を行う
	 */
	public void pause() {
		// Index and position are kept. State 0 means a later re-prepare will wait instead of
		// playing, and the timer keeps running, but its handler does nothing while the player is
		// not playing.
		mMediaPlayer.pause();
		mBtnPlayAndPause.setBackgroundResource(R.drawable.ic_media_play);
		if ( mPlayStopListener != null ) {
			mPlayStopListener.onPlayStop(this);
		}
		mCurrentPlayState = 0;
	}
	
	/**
	 * 再生再開を行う
	 */
	public void start() {
		// createObserverTimer() makes a timer only if none exists, so repeated starts do not stack
		// timers. The listener runs before the state becomes 1, so getPlayState() inside the
		// callback still returns the previous value.
		mMediaPlayer.start();
		mBtnPlayAndPause.setBackgroundResource(R.drawable.ic_media_pause);
		createObserverTimer();
		if ( mPlayStartListener != null ) {
			mPlayStartListener.onPlayStart(this);
		}
		mCurrentPlayState = 1;
	}
	
	/**
	 * 再生停止を行う 
	 */
	public void stop() {
		// A paused player is not stopped here; the release in initialize() disposes of it anyway.
		if ( mMediaPlayer.isPlaying() ) {
			mMediaPlayer.stop();
		}
		if ( mObserverTimer != null ) {
			mObserverTimer.cancel();
			mObserverTimer = null;
		}
		mBtnPlayAndPause.setBackgroundResource(R.drawable.ic_media_play);
		if ( mPlayStopListener != null ) {
			mPlayStopListener.onPlayStop(this);
		}
		mCurrentPlayIndex = 0;
		mCurrentPlayPosition = 0;
		mCurrentPlayState = 0;
		mSoundLoopCount = mSoundItem.getSoundLoopCount();
		
		// Index, position, state and loop count are reset first, so the reload shows the first
		// file's stopping image and waits at 0 ms, and the next play loops as many times again.
		initialize();
	}
	
	/**
	 * 指定位置へシーク
	 * @param msec	再生位置
	 */
	public void seekTo(int msec) {
		// The bar is set at once rather than waiting up to 100 ms for the next timer tick.
		mMediaPlayer.seekTo(msec);
		mSeekBarNav.setProgress(msec);
	}
	
	/**
	 * 指定位置へシーク(サウンドファイルのインデックス指定有り)
	 * @param playIndex	サウンドファイルインデックス
	 * @param msec			再生位置
	 */
	public void seekTo(int playIndex, int msec) {
		// The index is set before the reload so initialize() opens that file. For example,
		// seekTo(2, 5000) loads the third file and moves to 5000 ms; the play state is left as it
		// was.
		mCurrentPlayIndex = playIndex;
		initialize();
		seekTo(msec);
	}

	/**
	 * サウンドコントローラーの取得
	 * @return SoundControllerへのリファレンス
	 */
	public View getSoundController() {
		return mSoundController;
	}

	/**
	 * サウンドの再生状態をサーチするタイマーを設定
	 * @param timer
	 */
	public void setObserverTimer(Timer timer) {
		mObserverTimer = timer;
	}
	
	/**
	 * サウンドの再生状態をサーチするタイマーを取得
	 * @return サウンド再生状態サーチタイマーへのリファレンス
	 */
	public Timer getObserverTimer() {
		return mObserverTimer;
	}
	
	/**
	 * サウンド再生サーチタイマーのストップ
	 */
	public void stopObserverTimer() {
		// Cancelling stops further task runs, and clearing the field lets the next start() create
		// a new timer.
		if ( mObserverTimer != null ) {
			mObserverTimer.cancel();
			mObserverTimer = null;
		}
	}

	/**
	 * オブザーバータイマーを生成
	 */
	private void createObserverTimer() {
		if ( mObserverTimer == null ) {
			mObserverTimer = new Timer();
			SoundPlayObserveTask task = new SoundPlayObserveTask();
			// First tick after 100 ms, then every 100 ms, so the seek bar moves about ten times a
			// second.
			mObserverTimer.schedule(task, 100, 100);
		}
	}
	
	/**
	 * サウンド再生開始イベントの登録
	 * @param listener	サウンド再生開始イベントリスナー
	 */
	public void setOnPlayStartListener(OnPlayStartListener listener) {
		mPlayStartListener = listener;
	}
	
	/**
	 * サウンド再生終了イベントの登録
	 * @param listener	サウンド再生終了イベントリスナー
	 */
	public void setOnPlayStopListener(OnPlayStopListener listener) {
		mPlayStopListener = listener;
	}
	
	/**
	 * サウンド再生準備イベントのハンドラ
	 * @param mp	MediaPlayer
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The seek bar's range is the duration in ms. The restored position is 0 after a file
		// change or a stop, and state 1 (set before a file change or loop) makes the new player
		// play on.
		int playTime = mMediaPlayer.getDuration();
		mSeekBarNav.setMax(playTime);
		seekTo(mCurrentPlayPosition);
		if ( mCurrentPlayState == 0 ) {
			setStoppingImageFile();
			mBtnPlayAndPause.setBackgroundResource(R.drawable.ic_media_play);
		}
		else {
			setPlayingImageFile();
			mBtnPlayAndPause.setBackgroundResource(R.drawable.ic_media_pause);
			start();
		}
	}
	
	/**
	 * サウンド再生終了イベントのハンドラー
	 * @param mp	MediaPlayer
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With three files, completions at index 0 and 1 advance to the next file, and completion
		// at index 2 applies the end action. The finished player mp is released before the next
		// one is created, and exceptions are only printed.
		if ( mCurrentPlayIndex < (mSoundItem.getSoundList().size() - 1) ) {
			mCurrentPlayIndex++;
			SoundInfo sInfo = mSoundItem.getSoundList().get(mCurrentPlayIndex);
			String soundFilePath = mSoundItem.getParentPage().getParentChapter().getChapterDirectory() + "/" +  sInfo.getSoundFile();
			if ( soundFilePath != null && !soundFilePath.isEmpty() ) {
				mCurrentPlayPosition = 0;
				mCurrentPlayState = 1;
				try {
					mp.release();
					mMediaPlayer = null;
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setOnPreparedListener(this);
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setDataSource(soundFilePath);
					mMediaPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			// 0 stops and resets, 1 repeats without end, and 2 repeats a counted number of times;
			// any other value leaves the player in its completed state.
			int soundEndAction = mSoundItem.getSoundEndAction();
			if ( soundEndAction == 0 ) {
				stop();
			}
			else if ( soundEndAction == 1 ) {
				// Several files are reloaded from index 0. A single file is restarted in place:
				// start() on a completed MediaPlayer plays again from the beginning.
				if ( mSoundItem.getSoundList().size() > 1 ) {
					mCurrentPlayIndex = 0;
					SoundInfo sInfo = mSoundItem.getSoundList().get(mCurrentPlayIndex);
					String soundFilePath = mSoundItem.getParentPage().getParentChapter().getChapterDirectory() + "/" +  sInfo.getSoundFile();
					if ( soundFilePath != null && !soundFilePath.isEmpty() ) {
						mCurrentPlayPosition = 0;
						mCurrentPlayState = 1;
						try {
							mp.release();
							mMediaPlayer = null;
							mMediaPlayer = new MediaPlayer();
							mMediaPlayer.setOnPreparedListener(this);
							mMediaPlayer.setOnCompletionListener(this);
							mMediaPlayer.setDataSource(soundFilePath);
							mMediaPlayer.prepare();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				else {
					start();
				}
			}
			else if ( soundEndAction == 2 ) {
				// With a loop count of 3, the first completion of the list lowers it to 2, the
				// second to 1, and the third stops, so the list plays three times in all.
				if ( mSoundLoopCount == 1 ) {
					stop();
				}
				else {
					mSoundLoopCount--;
					if ( mSoundItem.getSoundList().size() > 1 ) {
						mCurrentPlayIndex = 0;
						SoundInfo sInfo = mSoundItem.getSoundList().get(mCurrentPlayIndex);
						String soundFilePath = mSoundItem.getParentPage().getParentChapter().getChapterDirectory() + "/" +  sInfo.getSoundFile();
						if ( soundFilePath != null && !soundFilePath.isEmpty() ) {
							mCurrentPlayPosition = 0;
							mCurrentPlayState = 1;
							try {
								mp.release();
								mMediaPlayer = null;
								mMediaPlayer = new MediaPlayer();
								mMediaPlayer.setOnPreparedListener(this);
								mMediaPlayer.setOnCompletionListener(this);
								mMediaPlayer.setDataSource(soundFilePath);
								mMediaPlayer.prepare();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					else {
						start();
					}
				}
			}
		}
	}
	
	/**
	 * サウンドプレーヤー停止時の背景画像を設定
	 */
	public void setStoppingImageFile() {
		// A per-file image takes precedence over the item-wide image. If neither exists, the
		// background is cleared; if the bitmap fails to load, the current background stays.
		SoundInfo sInfo = mSoundItem.getSoundList().get(mCurrentPlayIndex);
		String stoppingImageFile = sInfo.getStoppingImageFile();
		if ( stoppingImageFile == null || stoppingImageFile.isEmpty() ) {
			stoppingImageFile = mSoundItem.getStoppingImageFile();
		}
		if ( stoppingImageFile != null && !stoppingImageFile.isEmpty() ) {
			String stoppingImageFilePath = mSoundItem.getParentPage().getParentChapter().getChapterDirectory() + "/" + stoppingImageFile; 
			// The bitmap is requested at the frame's measured size.
			Bitmap bitmapOriginal = AndroidUtil.getImageFile(stoppingImageFilePath, mSoundFrame.getMeasuredWidth(), mSoundFrame.getMeasuredHeight());
			if ( bitmapOriginal != null ) {
				Drawable drawable = new BitmapDrawable(bitmapOriginal);
				mSoundFrame.setBackgroundDrawable(drawable);
			}
		}
		else {
			mSoundFrame.setBackgroundDrawable(null);
		}
		
	}
	
	/**
	 * サウンドプレーヤー再生時の背景画像を設定
	 */
	public void setPlayingImageFile() {
		// This uses the same lookup as the stopping image, but when no image is found the current
		// background is kept rather than cleared.
		SoundInfo sInfo = mSoundItem.getSoundList().get(mCurrentPlayIndex);
		String playingImageFile = sInfo.getPlayingImageFile();
		if ( playingImageFile == null || playingImageFile.isEmpty() ) {
			playingImageFile = mSoundItem.getPlayingImageFile();
		}
		if ( playingImageFile != null && !playingImageFile.isEmpty() ) {
			String playingImageFilePath = mSoundItem.getParentPage().getParentChapter().getChapterDirectory() + "/" + playingImageFile;
			Bitmap bitmapOriginal = AndroidUtil.getImageFile(playingImageFilePath, mSoundFrame.getMeasuredWidth(), mSoundFrame.getMeasuredHeight());
			if ( bitmapOriginal != null ) {
				Drawable drawable = new BitmapDrawable(bitmapOriginal);
				mSoundFrame.setBackgroundDrawable(drawable);
			}
		}
	}
	
	/**
	 * Starts playback without a tap and marks the first play as done, so the next tap on the frame
	 * toggles instead of starting again.
	 */
	public void AutoStart() {
		if ( mSoundItem.isShowControllerInPlaying() ) {
			mSoundController.setVisibility(View.VISIBLE);
		}
		setPlayingImageFile();
		start();
		mFirstPlay = false;
	}
}
