/*
 * Builds an in-memory model of one chapter from the chapter.xml file in its directory, and derives
 * file paths for the chapter's PDF and thumbnails. A single static contents directory, set through
 * setContentsDirectory and shared by every Chapter, is joined with the chapter id to form each
 * path. It must therefore be set before any path getter or load() is used. load() walks the DOM
 * tree from the document-level chapter fields down to each page and its overlay items. It creates
 * button, image, video or sound items according to each item's type text, and attaches them to
 * their page before the page joins the chapter's list.
 */
package jp.co.garvarex.xpviewer;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import jp.co.garvarex.xpviewer.config.Define;
import jp.co.garvarex.xpviewer.readxml.XMLParser;

import android.graphics.Color;

/**
 * Holds chapter metadata and its pages; Java serialization covers only the instance fields, since
 * the static contents directory belongs to no object.
 */
public class Chapter implements Serializable {
	/**
	 * Shared root for all chapters; while it is null or empty, every path getter returns null and
	 * load() returns false.
	 */
	private static String mContentsDirectory = null;

	/**
	 * Used as the directory name under the contents root, and as the value chapter.xml's chapterID
	 * must equal for load() to read any pages.
	 */
	private String mChapterId = null;
	private String mTitle = null;
	private String mVersion = null;
	/**
	 * Holds only a file name; getBasePdfFile prefixes it with the chapter directory.
	 */
	private String mBasePdfFile = null;
	/**
	 * Becomes the numeric part of both thumbnail file names.
	 */
	private int mStartPageNo = 0;
	private int mPageCount = 0;
	private String mComment = null;
	private Date mLastUpdateDate = null;
	/**
	 * Created empty by the constructor, so it is never null; load() fills it in the order the page
	 * elements appear in the file.
	 */
	private ArrayList<Page> mPageList = null;

	/**
	 * Only the id is set here; every other field keeps its default until load() reads chapter.xml.
	 */
	public Chapter(String chapterId) {
		mChapterId = chapterId;
		mPageList = new ArrayList<Page>();
	}

	static public void setContentsDirectory(String contentsDirectory) {
		mContentsDirectory = contentsDirectory;
	}

	/**
	 * Returns root + "/" + id, or null when either part is null or empty; for example,
	 * "/sdcard/books" and "ch01" give "/sdcard/books/ch01". The file system is not checked.
	 */
	public String getChapterDirectory() {
		String chapterDir = null;

		if (mContentsDirectory != null && !mContentsDirectory.isEmpty()
				&& mChapterId != null && !mChapterId.isEmpty()) {
			chapterDir = mContentsDirectory + "/" + mChapterId;
		}

		return chapterDir;
	}

	public String getId() {
		return mChapterId;
	}

	/**
	 * Whatever is set here is overwritten by load(), which reads the title element before checking
	 * the chapter id.
	 */
	public void setTitile(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Stays zero until load() reads startPageNumber.
	 */
	public int getStartPageNo() {
		return mStartPageNo;
	}

	/**
	 * Uses the nombre of the first page in list order, which load() takes from a nombre element or
	 * from the display page number. Returns null while the list is empty, as before any load or
	 * when the chapter directory is absent.
	 */
	public String getStartNombre() {
		String nombre = null;

		if (mPageList != null && !mPageList.isEmpty()) {
			Page page = mPageList.get(0);
			nombre = page.getNombre();
		}

		return nombre;
	}

	/**
	 * Joins the root, the id and the file name read by load(), so the result names a real file
	 * only after a successful load(). Returns null under the same conditions as
	 * getChapterDirectory.
	 */
	public String getBasePdfFile() {
		String basePdfFile = null;

		if (mContentsDirectory != null && !mContentsDirectory.isEmpty()
				&& mChapterId != null && !mChapterId.isEmpty()) {
			basePdfFile = mContentsDirectory + "/" + mChapterId + "/" + mBasePdfFile;
		}

		return basePdfFile;
	}

	/**
	 * This is the number read from the pageCount element; it is not derived from the size of the
	 * page list.
	 */
	public int getPageCount() {
		return mPageCount;
	}

	/**
	 * Returns the live list rather than a copy, so caller changes affect the chapter, and a later
	 * load() clears what callers hold.
	 */
	public List<Page> getPageList() {
		return mPageList;
	}

	/**
	 * Example: root "/data/c", id "ch01" and start page 5 give "/data/c/ch01/thums/thumb_5.png".
	 */
	public String getThumbnailFile() {
		String thumbnailFile = null;

		if (mContentsDirectory != null && !mContentsDirectory.isEmpty()
				&& mChapterId != null && !mChapterId.isEmpty()) {
			thumbnailFile = mContentsDirectory + "/" + mChapterId + "/"
					+ "thums/thumb_" + mStartPageNo + ".png";
		}

		return thumbnailFile;
	}

	/**
	 * Returns false when the root or id is missing, when the XML chapterID differs from this id,
	 * or when any step throws. Returns true without touching the page list when the chapter
	 * directory does not exist.
	 */
	public boolean load() {
		boolean result = true;

		if (mContentsDirectory == null || mContentsDirectory.isEmpty()
				|| mChapterId == null || mChapterId.isEmpty()) {
			result = false;
			return result;
		}

		String chapterDir = mContentsDirectory + "/" + mChapterId;
		File chapterDirFile = new File(chapterDir);

		// チャプターディレクトリが無い場合は成功扱い
		if (!chapterDirFile.exists()) {
			return result;
		}

		String chapterInfoFile = chapterDir + "/" + "chapter.xml";

		// The list is cleared only after the directory check. A missing directory therefore keeps
		// pages from an earlier load, while every later path starts from an empty list.
		mPageList.clear();

		try {
			XMLParser parser = new XMLParser();
			// Reads chapter.xml into a string, then builds the DOM document that every lookup
			// below queries.
			String xml = parser.parseXml(chapterInfoFile);
			Document doc = parser.getDomElement(xml);

			// チャプター情報取得
			mTitle = doc.getElementsByTagName("title").item(0).getTextContent();
			mVersion = doc.getElementsByTagName("version").item(0)
					.getTextContent();

			String chapterId = doc.getElementsByTagName("chapterID").item(0).getTextContent();
			// Pages are read only when chapterID equals this object's id. On a mismatch, title and
			// version have already been overwritten, the list stays empty, and load() returns
			// false.
			if (mChapterId.equals(chapterId)) {

			mBasePdfFile = doc.getElementsByTagName("basePdfFile").item(0)
					.getTextContent();
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
			// also ends in the catch with a false result.
			mStartPageNo = Integer.parseInt(doc
					.getElementsByTagName("startPageNumber").item(0)
					.getTextContent());
			mPageCount = Integer.parseInt(doc.getElementsByTagName("pageCount")
					.item(0).getTextContent());
			mComment = doc.getElementsByTagName("comment").item(0)
					.getTextContent();

			// "HH" is the 0 to 23 hour field, so "2020/01/01 12:30:00" is half past noon.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			mLastUpdateDate = simpleDateFormat.parse(doc
					.getElementsByTagName("lastUpdateDate").item(0)
					.getTextContent());

			// ページ情報取得
			NodeList node_pages = doc.getElementsByTagName("page");

			// getElementsByTagName yields page elements in document order, so the page list
			// follows the order in the file.
			for (int i = 0; i < node_pages.getLength(); i++) {
				Element elementPage = (Element) node_pages.item(i);
				String pageId = parser.getValue(elementPage, "pageID");

				// The page is added to the list only at the end of this iteration. If a later
				// lookup throws, pages added in earlier iterations stay in the list while load()
				// returns false.
				Page page = new Page(pageId, this);

				// ページ情報設定
				String pageTitle = parser.getValue(elementPage, "title");
				page.setTitle(pageTitle);

				int pdfPageNo = Integer.parseInt(parser.getValue(elementPage,
						"pdfPageNumber"));
				page.setPdfPageNo(pdfPageNo);

				int displayPageNo = Integer.parseInt(parser.getValue(
						elementPage, "displayPageNumber"));
				page.setDisplayPageNo(displayPageNo);

				NodeList node_nombre = elementPage.getElementsByTagName("nombre");
				Element element_nombre = (Element)node_nombre.item(0);

				String nombre;

				// The nombre element is optional; without it the display number is used as text,
				// so displayPageNumber 12 gives nombre "12".
				if (element_nombre == null) {
					nombre = String.valueOf(displayPageNo);
				} else {
					nombre = element_nombre.getTextContent();
				}

				page.setNombre(nombre);

				String pageComment = parser.getValue(elementPage, "comment");
				page.setComment(pageComment);

				// オーバーレイアイテム取得
				NodeList node_overlay_items = elementPage
						.getElementsByTagName("overlayItem");

				// getElementsByTagName searches all descendants of the page element, not only its
				// direct children.
				for (int j = 0; j < node_overlay_items.getLength(); j++) {
					Element elementOverlayItem = (Element) node_overlay_items
							.item(j);

					// アイテム情報取得
					String itemId = parser.getValue(elementOverlayItem, "id");
					String type = parser.getValue(elementOverlayItem, "type");

					// アイテム領域取得
					NodeList node_item_rect = elementOverlayItem
							.getElementsByTagName("itemRect");
					// Every item type needs an itemRect; its x, y, width and height are parsed as
					// integers and passed to whichever item constructor the type selects.
					Element elementItemRect = (Element) node_item_rect.item(0);
					int left = Integer.parseInt(parser.getValue(elementItemRect,
							"x"));
					int top = Integer.parseInt(parser.getValue(elementItemRect,
							"y"));
					int width = Integer.parseInt(parser.getValue(
							elementItemRect, "width"));
					int height = Integer.parseInt(parser.getValue(
							elementItemRect, "height"));

					OverlayItem oItem = null;

					// type is matched by exact, case-sensitive text. For any other text oItem
					// stays null, and that null is what gets appended to the page's item list
					// below.
					if (type.equals("button")) {
						// ボタンアイテム
						oItem = new ButtonItem(itemId, page, left, top, width,
								height);

						ButtonItem bItem = (ButtonItem) oItem;

						// ボタン画像ファイル設定
						String normalImageFile = parser.getValue(
								elementOverlayItem, "normalImageFile");
						bItem.setNormalImageFile(normalImageFile);
						String tapImageFile = parser.getValue(
								elementOverlayItem, "tapImageFile");
						bItem.setTapImageFile(tapImageFile);
						bItem.setDrawImageFile(normalImageFile); // 通常画像を表示用画像に設定

						// タップアクション取得
						NodeList node_item_action = elementOverlayItem
								.getElementsByTagName("tapAction");
						Element elementItemAction = (Element) node_item_action
								.item(0);
						// The action number decides which child fields the switch reads. An action
						// that matches no case skips straight to the sound file read after the
						// switch.
						int actionType = Integer.parseInt(parser.getValue(
								elementItemAction, "action"));
						bItem.setActionType(actionType);

						switch (actionType) {
						case Define.MOVETOPAGE: // ページ移動
						{
							String movePageNoString = parser.getValue(
									elementItemAction, "movePageNo");
							// -1 is kept when movePageNo is absent or empty, so an empty element
							// yields -1 rather than a parse error.
							int movePageNo = -1;
							if (movePageNoString != null
									&& !movePageNoString.isEmpty()) {
								movePageNo = Integer
										.parseInt(movePageNoString);
							}
							bItem.setMovePageNo(movePageNo);
						}
						break;
						case Define.PLAYVIDEO: // ビデオ再生
						{
							String playVideoFile = parser.getValue(
									elementItemAction, "playVideoFile");
							bItem.setPlayVideoFile(playVideoFile);

							NodeList node_video_end_action = elementItemAction
									.getElementsByTagName("videoEndAction");
							Element elementVideoEndAction = (Element) node_video_end_action
									.item(0);
							// videoEndAction and videoLoopCount are optional. When one is missing
							// its setter is not called, and the item keeps whatever value it
							// already holds.
							if (elementVideoEndAction != null) {
								int videoEndAction = Integer
										.parseInt(elementVideoEndAction
												.getTextContent());
								bItem.setVideoEndAction(videoEndAction);
							}

							NodeList node_video_loop_count = elementItemAction
									.getElementsByTagName("videoLoopCount");
							Element elementVideoLoopCount = (Element) node_video_loop_count
									.item(0);
							if (elementVideoLoopCount != null) {
								int videoLoopCount = Integer
										.parseInt(elementVideoLoopCount
												.getTextContent());
								bItem.setVideoLoopCount(videoLoopCount);
							}
						}
						break;
						case Define.SHOWMAPS: // 地図表示
						{
							// 地図情報取得
							NodeList node_map_info = elementOverlayItem
									.getElementsByTagName("mapInfo");
							Element elementMapInfo = (Element) node_map_info
									.item(0);

							// The map info object is taken from the button item and filled in
							// place, and its pin list is appended to in the same way.
							MapInfo mapInfo = bItem.getMapInfo();
							double centerLatitude = Double.parseDouble(parser
									.getValue(elementMapInfo, "centerLatitude"));
							mapInfo.setCenterLatitude(centerLatitude);
							double centerLongitude = Double
									.parseDouble(parser.getValue(elementMapInfo,
											"centerLongitude"));
							mapInfo.setCenterLongitude(centerLongitude);
							int mapType = Integer.parseInt(parser.getValue(
									elementMapInfo, "mapType"));
							mapInfo.setMapType(mapType);
							int defaultZoom = Integer.parseInt(parser.getValue(
									elementMapInfo, "defaultZoom"));
							mapInfo.setDefaultZoom(defaultZoom);
							boolean show = Boolean.parseBoolean(parser.getValue(
									elementMapInfo, "showMapControl"));
							mapInfo.setShowMapControl(show);
							int mapControlLocation = Integer
									.parseInt(parser.getValue(elementMapInfo,
											"mapControlLocation"));
							mapInfo.setMapControlLocation(mapControlLocation);
							String navBarTitle = parser.getValue(
									elementMapInfo, "navBarTitle");
							mapInfo.setNavBarTitle(navBarTitle);
							String navBarCaption = parser.getValue(
									elementMapInfo, "navBarCaption");
							mapInfo.setNavBarCaption(navBarCaption);

							// ピン情報リスト取得

							NodeList node_pin_info = elementMapInfo
									.getElementsByTagName("pin");

							// Pins are appended in document order. Each pin needs an infoHtml
							// element, read through item(0) directly, so a pin without one throws
							// and ends the load with false.
							for (int k = 0; k < node_pin_info.getLength(); k++) {
								Element elementPinInfo = (Element) node_pin_info
										.item(k);

								PinInfo pinInfo = new PinInfo();

								double latitude = Double.parseDouble(parser
										.getValue(elementPinInfo, "latitude"));
								pinInfo.setLatitude(latitude);
								double longitude = Double.parseDouble(parser
										.getValue(elementPinInfo, "longitude"));
								pinInfo.setLongitude(longitude);
								int iconIndex = Integer.parseInt(parser
										.getValue(elementPinInfo, "iconIndex"));
								pinInfo.setIconIndex(iconIndex);

								String infoHtml = elementPinInfo
										.getElementsByTagName("infoHtml")
										.item(0).getTextContent();
								pinInfo.setInfoHtml(infoHtml);

								mapInfo.getPinInfoList().add(pinInfo);
							}
						}
						// no break
						case Define.OPENURL: // URLオープン
							// URL設定
							String openUrl = parser.getValue(elementItemAction,
									"openUrl");
							// Reached both by the open-URL action and by falling through from the
							// map case, so a map button also stores any openUrl value present in
							// its tapAction.
							bItem.setOpenUrl(openUrl);
							break;
						case Define.CUSTOM: // カスタムアクション
							String customAction = parser.getValue(
									elementItemAction, "customAction");
							bItem.setCustomAction(customAction);
							break;
						}

						// サウンド再生ファイル
						String playSoundFile = parser.getValue(
								elementItemAction, "playSoundFile");
						// Read for every button after the switch, whatever its action number.
						bItem.setPlaySoundFile(playSoundFile);

					} else if (type.equals("image")) {
						// イメージアイテム
						oItem = new ImageItem(itemId, page, left, top, width,
								height);
						ImageItem iItem = (ImageItem) oItem;

						// スライドショー再生
						boolean autoPlaySlide = Boolean.parseBoolean(parser
								.getValue(elementOverlayItem, "autoPlaySlide"));
						iItem.setAutoPlaySlide(autoPlaySlide);

						// スライドショーをフルスクリーンで表示させるかどうかの指定
						boolean fullScreenInSlideShow = Boolean
								.parseBoolean(parser.getValue(
										elementOverlayItem,
										"fullScreenInSlideShow"));
						iItem.setFullScreenInSlideShow(fullScreenInSlideShow);

						// スライドショー自動送り間隔（秒）
						int autoFeedSecondsInSlideShow = Integer
								.parseInt(parser
										.getValue(elementOverlayItem,
												"autoFeedSecondsInSlideShow"));
						iItem.setAutoFeedSecondsInSlideShow(autoFeedSecondsInSlideShow);

						// フルスクリーン表示時に再生させるサウンドのフルパス
						String playSoundFileInFullScreen = parser.getValue(
								elementOverlayItem, "playSoundFileInFullScreen");
						iItem.setPlaySoundFileInFullScreen(playSoundFileInFullScreen);

						// フルスクリーン表示時にサウンドをループ再生するかどうかの指定
						boolean playSoundRepeatInFullScreen = Boolean
								.parseBoolean(parser.getValue(
										elementOverlayItem,
										"playSoundRepeatInFullScreen"));
						iItem.setPlaySoundRepeatInFullScreen(playSoundRepeatInFullScreen);

						// フルスクリーン表示時にナビゲーションバーを表示させるかどうかの指定
						boolean showNavBarInFullScreen = Boolean
								.parseBoolean(parser.getValue(
										elementOverlayItem,
										"showNavBarInFullScreen"));
						iItem.setShowNavBarInFullScreen(showNavBarInFullScreen);

						// フルスクリーン表示時にズームボタンを表示させるかどうかの指定
						boolean showZoomInFullScreen = Boolean
								.parseBoolean(parser.getValue(
										elementOverlayItem,
										"showZoomInFullScreen"));
						iItem.setShowZoomInFullScreen(showZoomInFullScreen);

						// イメージギャラリーを表示させるかどうかの指定
						boolean showImageGallery = Boolean.parseBoolean(parser
								.getValue(elementOverlayItem,
										"showImageGallery"));
						iItem.setShowImageGallery(showImageGallery);
						// ギャラリーの種類
						NodeList node_index_gallery_type = elementOverlayItem
								.getElementsByTagName("galleryType");
						Element elementGalleryType = (Element) node_index_gallery_type
								.item(0);
						// A missing galleryType leaves the item's existing value, whereas the two
						// index colors below fall back to gray for the base and white for the
						// active entry.
						if (elementGalleryType != null) {
							int galleryType = Integer
									.parseInt(elementGalleryType
											.getTextContent());
							iItem.setGalleryType(galleryType);
						}

						// ギャラリー（インデクス）の背景色
						NodeList node_index_base_color = elementOverlayItem
								.getElementsByTagName("indexBaseColor");
						Element elementIndexBaseColor = (Element) node_index_base_color
								.item(0);
						// Each channel is parsed separately and passed in alpha, red, green, blue
						// order; any one missing or non-numeric channel throws.
						if (elementIndexBaseColor != null) {
							int a = Integer.parseInt(parser.getValue(
									elementIndexBaseColor, "a"));
							int r = Integer.parseInt(parser.getValue(
									elementIndexBaseColor, "r"));
							int g = Integer.parseInt(parser.getValue(
									elementIndexBaseColor, "g"));
							int b = Integer.parseInt(parser.getValue(
									elementIndexBaseColor, "b"));
							iItem.setIndexBaseColor(a, r, g, b);
						} else {
							iItem.setIndexBaseColor(Color.GRAY);
						}

						// ギャラリー（インデクス）表示時のアクティブ項目の色
						NodeList node_index_active_color = elementOverlayItem
								.getElementsByTagName("indexActiveColor");
						Element elementIndexActiveColor = (Element) node_index_active_color
								.item(0);
						if (elementIndexActiveColor != null) {
							int a = Integer.parseInt(parser.getValue(
									elementIndexActiveColor, "a"));
							int r = Integer.parseInt(parser.getValue(
									elementIndexActiveColor, "r"));
							int g = Integer.parseInt(parser.getValue(
									elementIndexActiveColor, "g"));
							int b = Integer.parseInt(parser.getValue(
									elementIndexActiveColor, "b"));
							iItem.setIndexActiveColor(a, r, g, b);
						} else {
							iItem.setIndexActiveColor(Color.WHITE);
						}

						//  静的イメージかどうかの指定
						NodeList node_index_static_arrange =
								elementOverlayItem.getElementsByTagName("staticArrange");
						Element elementStaticArrange = (Element) node_index_static_arrange.item(0);
						// staticArrange has to be read before the image loop, because that loop
						// asks isStatic() whether to stop after the first entry.
						if (elementStaticArrange != null) {
							boolean staticArrange = Boolean.parseBoolean(elementStaticArrange.getTextContent());
							iItem.setStatic(staticArrange);
						}

						// イメージ情報取得
						NodeList node_image_info = elementOverlayItem.getElementsByTagName("image");

						for (int l = 0; l < node_image_info.getLength(); l++) {
							Element elementImageInfo = (Element) node_image_info.item(l);

							ImageInfo imageInfo = new ImageInfo(iItem);

							String highRImageFile = parser.getValue(
									elementImageInfo, "highRImageFile");
							imageInfo.setHighRImageFile(highRImageFile);
							String lowRImageFile = parser.getValue(
									elementImageInfo, "lowRImageFile");
							imageInfo.setLowRImageFile(lowRImageFile);

							String titleImage = parser.getValue(
									elementImageInfo, "title");
							imageInfo.setTitle(titleImage);

							String captionImage = parser.getValue(
									elementImageInfo, "caption");
							imageInfo.setCaption(captionImage);

							// 文字色
							NodeList node_image_CpColor = elementImageInfo
									.getElementsByTagName("cpColor");
							Element elementImageCpColor = (Element) node_image_CpColor
									.item(0);
							// cpColor is optional and falls back to black when absent.
							if (null != elementImageCpColor) {
								int a = Integer.parseInt(parser.getValue(
										elementImageCpColor, "a"));
								int r = Integer.parseInt(parser.getValue(
										elementImageCpColor, "r"));
								int g = Integer.parseInt(parser.getValue(
										elementImageCpColor, "g"));
								int b = Integer.parseInt(parser.getValue(
										elementImageCpColor, "b"));
								imageInfo.setCpColor(a, r, g, b);
							}
							else
								imageInfo.setCpColor(Color.BLACK);

							// 背景色
							NodeList node_image_bkcolor = elementImageInfo
									.getElementsByTagName("bkColor");
							Element elementImageBkColor = (Element) node_image_bkcolor
									.item(0);
							// bkColor has no fallback branch; its four channels are parsed on
							// every pass.
							int alpha = Integer.parseInt(parser.getValue(
									elementImageBkColor, "a"));
							int red = Integer.parseInt(parser.getValue(
									elementImageBkColor, "r"));
							int green = Integer.parseInt(parser.getValue(
									elementImageBkColor, "g"));
							int blue = Integer.parseInt(parser.getValue(
									elementImageBkColor, "b"));

							imageInfo.setColor(alpha, red, green, blue);

							// 新しい画像情報をリストに追加
							iItem.getImageList().add(imageInfo);

							// The check follows the add, so a static item keeps exactly the first
							// image; for example, three image elements yield a one-entry list.
							if (iItem.isStatic()) // 静的イメージの場合１件だけ処理
								break;
						}
					} else if (type.equals("video")) {
						// ビデオアイテム
						oItem = new VideoItem(itemId, page, left, top, width,
								height);
						VideoItem vItem = (VideoItem) oItem;

						// オートスタート指定
						boolean autoPlay = Boolean.parseBoolean(parser
								.getValue(elementOverlayItem, "autoPlay"));
						vItem.setAutoPlay(autoPlay);

						// 埋め込み画像ファイル指定
						String embedImageFile = parser.getValue(
								elementOverlayItem, "embedImageFile");
						vItem.setEmbedImageFile(embedImageFile);

						// videoEndActionタグ取得
						NodeList node_video_end_action = elementOverlayItem
								.getElementsByTagName("videoEndAction");
						Element elementVideoEndAction = (Element) node_video_end_action
								.item(0);
						if (elementVideoEndAction != null) {
							int videoEndAction = Integer
									.parseInt(elementVideoEndAction
											.getTextContent());
							vItem.setVideoEndAction(videoEndAction);
						}

						// videoLoopCountタグ取得
						NodeList node_video_loop_count = elementOverlayItem
								.getElementsByTagName("videoLoopCount");
						Element elementVideoLoopCount = (Element) node_video_loop_count
								.item(0);
						if (elementVideoLoopCount != null) {
							int videoLoopCount = Integer
									.parseInt(elementVideoLoopCount
											.getTextContent());
							vItem.setVideoLoopCount(videoLoopCount);
						}

						// hideControllerAtFirstタグ取得
						NodeList node_hide_controller = elementOverlayItem
								.getElementsByTagName("hideControllerAtFirst");
						Element elementHideController = (Element) node_hide_controller
								.item(0);
						if (elementHideController != null) {
							boolean hideController = Boolean
									.parseBoolean(elementHideController
											.getTextContent());
							vItem.setHideControllerAtFirst(hideController);
						}

						// ビデオ情報取得
						NodeList node_video_info = elementOverlayItem.getElementsByTagName("video");

						// Each video element contributes its text as one file name, in document
						// order, including video elements nested at any depth under the item.
						for (int m = 0; m < node_video_info.getLength(); m++) {
							String videoFile = ((Element) node_video_info.item(m))
									.getTextContent();

							vItem.getVideoList().add(videoFile);
						}

					} else if (type.equals("sound")) {
						// サウンドアイテム
						oItem = new SoundItem(itemId, page, left, top, width,
								height);
						SoundItem sItem = (SoundItem) oItem;

						// 再生停止画像ファイル指定
						String stoppingImageFile = parser.getValue(
								elementOverlayItem, "stoppingImageFile");
						sItem.setStoppingImageFile(stoppingImageFile);

						// 再生中画像ファイル指定
						String playingImageFile = parser.getValue(
								elementOverlayItem, "playingImageFile");
						sItem.setPlayingImageFile(playingImageFile);

						// オートスタート指定
						boolean autoPlay = Boolean.parseBoolean(parser
								.getValue(elementOverlayItem, "autoPlay"));
						sItem.setAutoPlay(autoPlay);

						// ページ移動やアイテム操作時に自動停止する指定
						boolean stopPlayInMoving = Boolean.parseBoolean(parser
								.getValue(elementOverlayItem, "stopPlayInMoving"));
						sItem.setStopPlayInMoving(stopPlayInMoving);

						// 再生中にコントローラ表示を指定
						boolean showControllerInPlaying = Boolean
								.parseBoolean(parser.getValue(elementOverlayItem,
										"showControllerInPlaying"));
						sItem.setShowControllerInPlaying(showControllerInPlaying);

						// 停止中にコントローラ表示を指定
						boolean showControllerInStopping = Boolean
								.parseBoolean(parser.getValue(elementOverlayItem,
										"showControllerInStopping"));
						sItem.setShowControllerInStopping(showControllerInStopping);

						// 再生中の画像タップでのアクションを指定
						int playingImageTapAction = Integer.parseInt(parser
								.getValue(elementOverlayItem,
										"playingImageTapAction"));
						// Unlike the optional end-action and loop-count tags below, this value is
						// required; missing or non-numeric text throws.
						sItem.setPlayingImageTapAction(playingImageTapAction);

						// soundEndAction
						NodeList node_sound_end_action = elementOverlayItem
								.getElementsByTagName("soundEndAction");
						Element elementSoundEndAction = (Element) node_sound_end_action
								.item(0);
						if (elementSoundEndAction != null) {
							int soundEndAction = Integer
									.parseInt(elementSoundEndAction
											.getTextContent());
							sItem.setSoundEndAction(soundEndAction);
						}

						// soundLoopCount
						NodeList node_sound_loop_count = elementOverlayItem
								.getElementsByTagName("soundLoopCount");
						Element elementSoundLoopCount = (Element) node_sound_loop_count
								.item(0);
						if (elementSoundLoopCount != null) {
							int soundLoopCount = Integer
									.parseInt(elementSoundLoopCount
											.getTextContent());
							sItem.setSoundLoopCount(soundLoopCount);
						}

						// サウンド情報取得
						NodeList node_sound_info = elementOverlayItem.getElementsByTagName("sound");

						// Each sound element becomes a SoundInfo with its own stopping image,
						// playing image and sound file, separate from the item-level images read
						// above.
						for (int m = 0; m < node_sound_info.getLength(); m++) {
							Element elementSoundInfo = (Element) node_sound_info.item(m);

							// サウンド情報設定
							String stoppingFile = parser.getValue(elementSoundInfo, "stoppingImageFile");
							String playingFile = parser.getValue(elementSoundInfo, "playingImageFile");
							String soundFile = parser.getValue(elementSoundInfo, "soundFile");

							SoundInfo sInfo = new SoundInfo(sItem);

							sInfo.setStoppingImageFile(stoppingFile);
							sInfo.setPlayingImageFile(playingFile);
							sInfo.setSoundFile(soundFile);

							sItem.getSoundList().add(sInfo);
						}

					}

					// アイテムコメント取得（未使用）
					parser.getValue(elementOverlayItem, "comment");

					// Items are appended in the order their overlayItem elements appear under the
					// page.
					page.getItemList().add(oItem);
				}

				// Reached only after every item of the page has been built, so the page joins the
				// list complete.
				mPageList.add(page);

				}
			} else {
				// Reached only on a chapterID mismatch; no page has been built, and the list is
				// left empty by the earlier clear.
				result = false;
			}

		} catch (Exception e) {
			// Any exception, from reading the file through number and date parsing, is printed and
			// reported as false. Fields set before the failure keep their new values.
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	public String getThumbnailFile2x() {
		String thumbnailFile = null;

		if (mContentsDirectory != null && !mContentsDirectory.isEmpty()
				&& mChapterId != null && !mChapterId.isEmpty()) {
			thumbnailFile = mContentsDirectory + "/" + mChapterId + "/"
					+ "thums/thumb_" + mStartPageNo + "@2x.png";
		}

		return thumbnailFile;
	}
}
