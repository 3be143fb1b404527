package jp.co.garvarex.xpviewer;

/**
 * ページ内ボタンの共通情報オブジェクト<br>
 * <P><ul>
 * <li>ButtonItem コンストラクタ</li>
 * <li>getNormalImageFile 通常時ボタン画像ファイルを取得します</li>
 * <li>getTapImageFile タップ時ボタン画像ファイルを取得します</li>
 * <li>getDrawImageFile 描画キャッシュ処理済みのボタンイメージファイルを取得します</li>
 * <li>setNormalImageFile 通常時ボタン画像ファイルを設定します</li>
 * <li>setTapImageFile タップ時ボタン画像ファイルを設定します</li>
 * <li>setDrawImageFile 描画キャッシュ済みボタンイメージファイルを設定します</li>
 * <li>getActionType ボタンアクションタイプを取得します</li>
 * <li>setActionType ボタンアクションタイプを設定します</li>
 * <li>getMovePageNo ページ移動のときの移動先ページ番号を取得します</li>
 * <li>setMovePageNo ページ移動のときの移動先ページ番号を設定します</li>
 * <li>getPlayVideoFile 動画再生のときの動画ファイルを取得します</li>
 * <li>setPlayVideoFile 動画再生のときの動画ファイルを設定します</li>
 * <li>getVideoEndAction 動画再生終了時のアクションを取得します</li>
 * <li>setVideoEndAction 動画再生終了時のアクションを設定します</li>
 * <li>getVideoLoopCount 動画再生のループ回数を取得します</li>
 * <li>setVideoLoopCount 動画再生のループ回数を設定します</li>
 * <li>getMapInfo 地図を開く情報を取得します</li>
 * <li>setOpenUrl 外部URLを開く時のURLを設定します</li>
 * <li>getOpenUrl 外部URLを開く時のURLを取得します</li> 
 * <li>setCustomAction カスタムアクションを設定します</li>
 * <li>getCustomAction カスタムアクションを取得します</li>
 * <li>setPlaySoundFile 再生する音声ファイル名称を設定します</li>
 * <li>getPlaySoundFile 再生する音声ファイル名称を取得します</li>
 * </ul>
 */
public class ButtonItem extends OverlayItem {
	/** 通常時ボタンイメージファイル */
	private String mNormalImageFile = null;
	/** タップした時ボタンイメージファイル */
	private String mTapImageFile = null;
	/** 描画キャッシュ済みボタンイメージファイル */
	private String mDrawImageFile = null;

	/** ボタンアクションタイプ */
	private int mActionType = 0;
	/** 移動先ページ番号 */
	private int mMovePageNo = 0;
	/** 動画再生ファイル */
	private String mPlayVideoFile = null;
	/** 動画再生終了時のアクションタイプ */
	private int mVideoEndAction = 0;
	/** 動画再生のループ回数 */
	private int mVideoLoopCount = 1;
	/** 地図 */
	private MapInfo mMapInfo = null;
	/** 外部URL */
	private String mOpenUrl = null;
	/** カスタムアクション */
	private String mCustomAction = null;
	/** 再生する音声ファイル名称 */
	private String mPlaySoundFile = null;

	/**
	 * Constructor<br>
	 * <br>
	 * @param itemId アイテムＩＤ
	 * @param parentPage 親ページオブジェクト
	 * @param left 表示横方向座標
	 * @param top 表示縦方向座標
	 * @param width 横幅
	 * @param height 縦幅
	 */
	public ButtonItem(String itemId, Page parentPage, int left, int top,
			int width, int height) {
		// スーパークラス（オーバーレイアイテム）をボタン種別で初期化
		super(itemId, parentPage, 1,
				left, top, width, height);
		// 地図情報インスタンス作成
		mMapInfo = new MapInfo();
	}

	/**
	 * 通常時ボタン画像ファイルを設定します<br>
	 * <br>
	 * @param normalImageFile 通常時ボタン画像ファイル
	 */
	public void setNormalImageFile(String normalImageFile) {
		// Stored as given; null is accepted and the file is not checked for existence.
		mNormalImageFile = normalImageFile;
	}

	/**
	 * 通常時ボタン画像ファイルを取得します<br>
	 * <br>
	 * @return 通常時ボタン画像ファイル
	 */
	public String getNormalImageFile() {
		return mNormalImageFile;
	}

	/**
	 * タップ時ボタン画像ファイルを設定します<br>
	 * <br>
	 * @param tapImageFile タップ時ボタン画像ファイル
	 */
	public void setTapImageFile(String tapImageFile) {
		mTapImageFile = tapImageFile;
	}

	/**
	 * タップ時ボタン画像ファイルを取得します<br>
	 * <br>
	 * @return タップ時ボタン画像ファイル
	 */
	public String getTapImageFile() {
		return mTapImageFile;
	}

	/**
	 * 描画キャッシュ済みボタンイメージファイルを設定します<br>
	 * <br>
	 * @param drawImageFile 描画キャッシュ済みボタンイメージファイル
	 */
	public void setDrawImageFile(String drawImageFile) {
		// Kept separately from the normal and tap images, so setting one does not change the
		// others.
		this.mDrawImageFile = drawImageFile;
	}

	/**
	 * 描画キャッシュ済みボタンイメージファイルを取得します<br>
	 * <br>
	 * @return 描画キャッシュ済みボタンイメージファイル
	 */
	public String getDrawImageFile() {
		return mDrawImageFile;
	}

	/**
	 * 処理アクションタイプを設定します<br>
	 * <br>
	 * @param actionType 処理アクションタイプ
	 */
	public void setActionType(int actionType) {
		// 0 until set; no range check is made here.
		this.mActionType = actionType;
	}
	
	/**
	 * 処理アクションタイプを取得します<br>
	 * <br>
	 * @return 処理アクションタイプ
	 */
	public int getActionType() {
		return mActionType;
	}

	/**
	 * 移動先ページ番号を設定します<br>
	 * <br>
	 * @param movePageNo 移動先ページ番号
	 */
	public void setMovePageNo(int movePageNo) {
		// 0 until set; not checked against the number of pages in the contents.
		this.mMovePageNo = movePageNo;
	}

	/**
	 * 移動先ページ番号を取得します<br>
	 * <br>
	 * @return 移動先ページ番号
	 */
	public int getMovePageNo() {
		return mMovePageNo;
	}

	/**
	 * 動画再生ファイル名を設定します<br>
	 * <br>
	 * @param playVideoFile 動画再生ファイル名
	 */
	public void setPlayVideoFile(String playVideoFile) {
		this.mPlayVideoFile = playVideoFile;
	}

	/**
	 * 動画再生ファイル名を取得します<br>
	 * <br>
	 * @return 動画再生ファイル名
	 */
	public String getPlayVideoFile() {
		return mPlayVideoFile;
	}

	/**
	 * 動画再生終了時のアクションタイプを設定します<br>
	 * <br>
	 * @param actionType 動画再生終了時のアクションタイプ
	 */
	public void setVideoEndAction(int actionType) {
		// 0 until set; stored without validation.
		this.mVideoEndAction = actionType;
	}

	/**
	 * 動画再生終了時のアクションタイプを取得します<br>
	 * <br>
	 * @return 動画再生終了時のアクションタイプ
	 */
	public int getVideoEndAction() {
		return mVideoEndAction;
	}

	/**
	 * 動画再生ループ回数を設定します<br>
	 * <br>
	 * @param loopCount ループ回数
	 */
	public void setVideoLoopCount(int loopCount) {
		// Defaults to 1; zero or negative counts are stored as given.
		this.mVideoLoopCount = loopCount;
	}
	
	/**
	 * 動画再生ループ回数を取得します<br>
	 * <br>
	 * @return ループ回数
	 */
	public int getVideoLoopCount() {
		return mVideoLoopCount;
	}

	/**
	 * 地図情報を取得します<br>
	 * <br>
	 * @return 地図情報
	 */
	public MapInfo getMapInfo() {
		// Never null, since the constructor creates it and there is no setter. Callers fill in the
		// map data on this same instance.
		return mMapInfo;
	}

	/**
	 * 外部URLを開く時のURLを設定します<br>
	 * <br>
	 * @param openUrl 外部URL
	 */
	public void setOpenUrl(String openUrl) {
		// Null until set; the string is stored without parsing.
		this.mOpenUrl = openUrl;
	}

	/**
	 * 外部URLを開く時のURLを取得します<br>
	 * <br>
	 * @return 外部URL
	 */
	public String getOpenUrl() {
		return mOpenUrl;
	}

	/**
	 * カスタムアクションを設定します<br>
	 * <br>
	 * @param customAction カスタムアクション
	 */
	public void setCustomAction(String customAction) {
		// Null until set.
		this.mCustomAction = customAction;
	}

	/**
	 * カスタムアクションを取得します<br>
	 * <br>
	 * @return カスタムアクション
	 */
	public String getCustomAction() {
		return mCustomAction;
	}

	/**
	 * 再生する音声ファイル名称を設定します<br>
	 * <br>
	 * @param playSoundFile 再生する音声ファイル名称
	 */
	public void setPlaySoundFile(String playSoundFile) {
		// Null until set; only the file name is stored.
		this.mPlaySoundFile = playSoundFile;
	}

	/**
	 * 再生する音声ファイル名称を取得します<br>
	 * <br>
	 * @return 再生する音声ファイル名称
	 */
	public String getPlaySoundFile() {
		return mPlaySoundFile;
	}
}
