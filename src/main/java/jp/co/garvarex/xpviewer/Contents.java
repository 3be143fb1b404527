/*
 * Holds one content's settings, chapters and pages, read from contents.xml and index.txt under the
 * root directory plus the content ID. setContentsRootDirectory has to come before load, because
 * load builds both file paths from that root and the setter also hands the content directory to
 * Chapter. load fills the chapter list and map, loads each chapter, and copies its pages in order
 * into mPageList and into mPageMap under a running zero-based counter, so a page's map key equals
 * its list index. The table of contents is then kept only for entries whose page exists, and the
 * getters read the fields set by the constructor or by load.
 */
package jp.co.garvarex.xpviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import jp.co.garvarex.xpviewer.readxml.XMLParser;

/**
 * コンテンツ情報クラス<br>
 * <P><ul>
 * <li>setContentsRootDirectory コンテンツ解凍ルートディレクトリを設定します</li>
 * <li>load コンテンツの持っているxml情報を読み込み、オブジェクトに格納します</li>
 * <li>getId コンテンツ識別子を取得します</li>
 * <li>getName コンテンツ名を取得します</li>
 * <li>getPageFeedDirection ページ進行方向を取得します</li>
 * <li>getSwitchingEffect ページ切り替え効果を取得します</li>
 * <li>getPageWidth ページ幅を取得します</li>
 * <li>getPageHeight ページ高さを取得します</li>
 * <li>getLayoutOrientation レイアウトオリエンテーションを取得します</li>
 * <li>isShowNavBar ナビゲーションバーの表示可否を取得します</li>
 * <li>isShowSearchTool 検索機能の表示可否を取得します</li>
 * <li>isShowTableOfContents 目次の表示可否を取得します</li>
 * <li>isEnableDisplayRotation 画面回転可否を取得します</li>
 * <li>getPageNumerInfo ページ番号情報を取得します</li>
 * <li>getChapterList チャプター情報を取得します</li>
 * <li>getPageMap ページマップを取得します</li>
 * <li>getPageList ページ配列を取得します</li>
 * <li>getIndexList 目次情報を取得します</li>
 * <li>getLastPageIndex 最終ページインデックスを取得します</li>
 * <li>getPageIndex ページインデックス番号を取得します</li>
 * <li>getThumsSize サムネイルのサイズを取得します</li>
 * </ul>
 */
public class Contents implements Serializable {
	/** コンテンツファイルの解凍先ルートディレクトリ */
	private String mContentsRootDirectory = null;

	/** コンテンツID */
	private String mContentsId = null;
	/** コンテンツ名 */
	private String mName = null;
	/** バージョン情報 */
	private String mVersion = null;
	/** ページ幅 */
	private int mPageWidth = 1024;
	/** ページ高さ */
	private int mPageHeight = 768;
	/** レイアウトオリエンテーション */
	private int mLayoutOrientation = 0;
	/** ページ進行方向 */
	private int mFeedDirection = 0;
	/** ページ切り替え効果 */
	private int mSwitchingEffect = 0;

	/** ナビゲーションバー表示可否 */
	private boolean mShowNavBar = false;
	/** 検索表示可否 */
	private boolean mShowSearchTool = false;
	/** 目次表示可否 */
	private boolean mShowTableOfContents = false;
	/** 画面回転可否 */
	private boolean mEnableDisplayRotation = false;
	/** ページ番号表示可否 */
	private boolean mShowPageNumber = false;

	/** ページ番号情報 */
	private PageNumberInfo mPageNumberInfo = null;

	/** 章情報 */
	private ArrayList<Chapter> mChapterList = null;
	/** チャプターIDをキーとするチャプターマップ */
	private HashMap<String, Chapter> mChapterMap = null;
	/** ページ整理番号をキーとするページマップ */
	private HashMap<Integer, Page> mPageMap = null;
	/** ページ情報配列 */
	private ArrayList<Page> mPageList = null;
	/** 目次情報 */
	private ArrayList<IndexInfo> mIndexList = null;

	/**
	 * Constructor<br>
	 * <br>
	 * @param contentsId コンテンツID
	 */
	public Contents(String contentsId) {
		// 初期化
		mChapterList = new ArrayList<Chapter>();
		// The collections are created once here, and load clears the lists and page map rather
		// than replacing them, so references from getPageList or getPageMap keep pointing at the
		// live objects.
		mPageMap = new HashMap<Integer, Page>();
		mPageList = new ArrayList<Page>();
		mContentsId = contentsId;
		mChapterMap = new HashMap<String, Chapter>();
	}

	/**
	 * コンテンツ識別子を取得します<br>
	 * <br>
	 * @return コンテンツ識別子
	 */
	public String getId() {
		return mContentsId;
	}

	/**
	 * コンテンツ名を取得します<br>
	 * <br>
	 * @return コンテンツ名
	 */
	public String getName() {
		return mName;
	}

	/**
	 * ページ幅を取得します<br>
	 * <br>
	 * @return ページ幅
	 */
	public int getPageWidth() {
		return this.mPageWidth;
	}

	/**
	 * ページ高さを取得します<br>
	 * <br>
	 * @return ページ高さ
	 */
	public int getPageHeight() {
		return this.mPageHeight;
	}

	/**
	 * ページ進行方向を取得します<br>
	 * <br>
	 * @return ページ進行方向
	 */
	public int getPageFeedDirection() {
		return mFeedDirection;
	}

	/**
	 * ページ切り替え効果を取得します<br>
	 * <br>
	 * @return ページ切り替え効果
	 */
	public int getSwitchingEffect() {
		return mSwitchingEffect;
	}

	/**
	 * レイアウトオリエンテーションを取得します<br>
	 * <br>
	 * @return レイアウトオリエンテーション
	 */
	public int getLayoutOrientation() {
		return mLayoutOrientation;
	}

	/**
	 * ナビゲーションバー表示可否を取得します<br>
	 * <br>
	 * @return ナビゲーションバー表示可否
	 */
	public boolean isShowNavBar() {
		return mShowNavBar;
	}

	/**
	 * 検索表示可否を取得します<br>
	 * <br>
	 * @return 検索表示可否
	 */
	public boolean isShowSearchTool() {
		return mShowSearchTool;
	}

	/**
	 * 目次表示可否を取得します<br>
	 * <br>
	 * @return 目次表示可否
	 */
	public boolean isShowTableOfContents() {
		return mShowTableOfContents;
	}

	/**
	 * 画面回転可否を取得します<br>
	 * <br>
	 * @return 画面回転可否
	 */
	public boolean isEnableDisplayRotation() {
		return mEnableDisplayRotation;
	}

	/**
	 * コンテンツファイルの解凍先ルートディレクトリを設定します<br>
	 * <br>
	 * @param contentsRootDirectory コンテンツファイルの解凍先ルートディレクトリ
	 */
	public void setContentsRootDirectory(String contentsRootDirectory) {
		mContentsRootDirectory = contentsRootDirectory;

		// For example, root /data/x and ID abc give /data/x/abc, the same directory that load uses
		// for contents.xml and index.txt.
		String contentsDirectory = mContentsRootDirectory + "/" + mContentsId;
		Chapter.setContentsDirectory(contentsDirectory);
	}

	/**
	 * ページ番号情報を取得します<br>
	 * <br>
	 * @return ページ番号情報
	 */
	public PageNumberInfo getPageNumerInfo() {
		return this.mPageNumberInfo;
	}

	/**
	 * チャプター情報を取得します<br>
	 * <br>
	 * @return チャプター情報
	 */
	public List<Chapter> getChapterList() {
		return mChapterList;
	}

	/**
	 * ページマップを取得します<br>
	 * <br>
	 * @return ページマップ
	 */
	public HashMap<Integer, Page> getPageMap() {
		return mPageMap;
	}

	/**
	 * ページ配列を取得します<br>
	 * <br>
	 * @return ページ配列
	 */
	public List<Page> getPageList() {
		return mPageList;
	}

	/**
	 * 最終ページのインデックス番号
	 * @return インデックス番号
	 */
	public int getLastPageIndex() {
		// Returns -1 when no pages are loaded; with 10 pages it returns 9.
		return mPageList.size() - 1;
	}

	/**
	 * 指定した表示ページ番号に対応するインデックス番号を取得する<br>
	 * <br>
	 * @param displayPageNo 表示ページ番号
	 * @return 表示ページ番号に対応するインデックス番号
	 */
	public int getPageIndex(int displayPageNo) {
		// Stays -1 when no page has the requested display number; otherwise the first matching
		// position is returned, which is also that page's key in mPageMap.
		int pageIndex = -1;

		for (int i = 0; i < mPageList.size(); i++) {
			Page page = mPageList.get(i);
			if (page.getDisplayPageNo() == displayPageNo) {
				pageIndex = i;
				break;
			}
		}

		return pageIndex;
	}

	/**
	 * ページ情報を読み込む<br>
	 * <br>
	 * @return 読み込み正常否フラグ
	 */
	public boolean load() {
		// 解凍先フォルダの取得
		String contentsDirectory = mContentsRootDirectory + "/" + mContentsId;
		// コンテンツ情報XMLファイルの取得
		String contentsInfoFile = contentsDirectory + "/"
				+ "contents.xml";

		// 初期化
		mChapterList.clear();
		// Cleared before parsing so that a repeated load does not append pages after those of the
		// previous run.
		mPageMap.clear();
		mPageList.clear();

		// XML読み込み
		try {
			XMLParser parser = new XMLParser();
			// Any read error or unparsable number in the block below throws, is caught at its end
			// and makes load return false, with whatever fields were already assigned left as they
			// are.
			Document doc = parser.getDomElement(parser.parseXml(contentsInfoFile));

			// コンテンツ名
			String name = doc.getElementsByTagName("name").item(0).getTextContent();
			// item(0) is null when a tag is missing, and the resulting NullPointerException goes
			// to the same catch as a parse error.
			mName = name;

			// バージョン情報
			String version = doc.getElementsByTagName("version").item(0).getTextContent();
			mVersion = version;

			// ページサイズ
			NodeList node_pagesize = doc.getElementsByTagName("pageSize");
			Element element_pagesize = (Element) node_pagesize.item(0);
			int pageWidth = Integer.parseInt(parser.getValue(element_pagesize,"width"));
			int pageHeight = Integer.parseInt(parser.getValue(element_pagesize,"height"));
			// A zero width or height keeps the earlier values, which start at 1024 by 768.
			if ((pageWidth != 0) && (pageHeight != 0)) {
				mPageWidth = pageWidth;
				mPageHeight = pageHeight;
			}

			// ページ進行方向
			int feedDirection = Integer.parseInt(doc.getElementsByTagName("pageFeedDirection").item(0).getTextContent());
			mFeedDirection = feedDirection;

			// レイアウトオリエンテーション（未指定の場合はページサイズから判定）
			NodeList node_layoutorientation = doc.getElementsByTagName("layoutOrientation");
			Element element_layoutorientation = (Element) node_layoutorientation.item(0);
			// Without layoutOrientation the value comes from the page size: 1024x768 gives 0
			// because the width is at least the height, while 768x1024 gives 1.
			if (element_layoutorientation != null) {
				mLayoutOrientation = Integer.parseInt(element_layoutorientation.getTextContent());
			} else {
				if (mPageWidth >= mPageHeight) {
					mLayoutOrientation = 0;
				} else {
					mLayoutOrientation = 1;
				}
			}

			// ページ切り替え効果
			int switchingEffect = Integer.parseInt(doc.getElementsByTagName("pageSwitchingEffect").item(0).getTextContent());
			mSwitchingEffect = switchingEffect;

			// ビューア情報
			NodeList node_viewerinfo = doc.getElementsByTagName("viewerInfo");
			Element element_viewerinfo = (Element) node_viewerinfo.item(0);
			// Boolean.parseBoolean yields true only for the text true in any letter case, so any
			// other value turns these flags off.
			boolean showNavVar = Boolean.parseBoolean(parser.getValue(element_viewerinfo,"showNavBar"));
			mShowNavBar = showNavVar;
			boolean showSearchTool = Boolean.parseBoolean(parser.getValue(element_viewerinfo,"showSearchTool"));
			mShowSearchTool = showSearchTool;
			boolean showTableOfContents = Boolean.parseBoolean(parser.getValue(element_viewerinfo,"showTableOfContents"));
			mShowTableOfContents = showTableOfContents;

			// 画面回転可否
			NodeList node_enablerotation = element_viewerinfo.getElementsByTagName("enableRotation");
			Element element_enablerotation = (Element) node_enablerotation.item(0);
			// enableRotation is optional; without it mEnableDisplayRotation keeps its current
			// value, which is false for a new object.
			if (element_enablerotation != null) {
				mEnableDisplayRotation = Boolean.parseBoolean(element_enablerotation.getTextContent());
			}

			// ページ番号
			boolean showPageNumber = Boolean.parseBoolean(parser.getValue(element_viewerinfo,"showPageNumber"));
			mShowPageNumber = showPageNumber;
			// pageNumberInfo is read only when showPageNumber is true; otherwise mPageNumberInfo
			// is not assigned here and getPageNumerInfo returns null for a content loaded once
			// without page numbers.
			if (mShowPageNumber == true) {
				NodeList node_pageNumberInfo = doc.getElementsByTagName("pageNumberInfo");
				Element element_pageNumberInfo = (Element) node_pageNumberInfo.item(0);
				// ページナンバーフォント太字
				boolean pageNumberFontBold = Boolean.parseBoolean(parser.getValue(element_pageNumberInfo,"fontBold"));
				// ページナンバーフォントのサイズ
				int pageNumberFontSize = Integer.parseInt(element_pageNumberInfo.getElementsByTagName("fontSize").item(0).getTextContent());
				// ページナンバーフォントの色情報
				NodeList node_fontColor = element_pageNumberInfo.getElementsByTagName("fontColor");
				Element element_fontColor = (Element) node_fontColor.item(0);
				// Each colour channel is parsed separately from the r, g and b children of
				// fontColor, so a missing channel fails the whole load.
				int pageNumberFontColorR = Integer.parseInt(element_fontColor.getElementsByTagName("r").item(0).getTextContent());
				int pageNumberFontColorG = Integer.parseInt(element_fontColor.getElementsByTagName("g").item(0).getTextContent());
				int pageNumberFontColorB = Integer.parseInt(element_fontColor.getElementsByTagName("b").item(0).getTextContent());
				// ページナンバー背景イメージファイル
				String pageNumberBkImageFile = parser.getValue(element_pageNumberInfo,"bkImage");
				// ページナンバー表示位置のx座標・y座標
				int pageNumberPosLeft = Integer.parseInt(element_pageNumberInfo.getElementsByTagName("x").item(0).getTextContent());
				int pageNumberPosTop = Integer.parseInt(element_pageNumberInfo.getElementsByTagName("y").item(0).getTextContent());
				// ページナンバーの形式
				int pageNumberFormat = Integer.parseInt(element_pageNumberInfo.getElementsByTagName("pageNumberFormat").item(0).getTextContent());
				// ページ番号情報のセット
				PageNumberInfo numberInfo = new PageNumberInfo();
				numberInfo.setPageNumberFontBold(pageNumberFontBold);
				numberInfo.setPageNumberFontSize(pageNumberFontSize);
				numberInfo.setPageNumberFontColorR(pageNumberFontColorR);
				numberInfo.setPageNumberFontColorG(pageNumberFontColorG);
				numberInfo.setPageNumberFontColorB(pageNumberFontColorB);
				numberInfo.setPageNumberBKImageFile(pageNumberBkImageFile);
				numberInfo.setPageNumberPosLeft(pageNumberPosLeft);
				numberInfo.setPageNumberPosTop(pageNumberPosTop);
				numberInfo.setPageNumberFormat(pageNumberFormat);
				// ページ番号情報のセット
				mPageNumberInfo = numberInfo;
			}

			// チャプター
			NodeList node_chapters = doc.getElementsByTagName("chapter");
			// pageCount keeps counting across chapters: with chapters of 3 and 2 pages, the keys
			// run from 0 to 4, and the second chapter's first page gets key 3.
			int pageCount = 0;
			for (int i = 0; i < node_chapters.getLength(); i++) {
				Element element = (Element) node_chapters.item(i);
				// チャプター情報オブジェクトの取得
				String chapterId = parser.getValue(element,"chapterID");
				// Each chapter is added to the ordered list and to the chapterID map before its
				// own data loads; a repeated chapterID replaces the earlier map entry, but both
				// chapters stay in the list.
				Chapter chapter = new Chapter(chapterId);
				// チャプタータイトルの設定
				String title = parser.getValue(element,"title");
				chapter.setTitile(title);
				// チャプター配列にチャプター情報を追加する
				mChapterList.add(chapter);
				// チャプターマップにチャプター情報を追加する
				mChapterMap.put(chapterId, chapter);

				// チャプター情報読み込み
				chapter.load();

				// チャプター情報からページ情報を取得してページマップへ設定
				// チャプター情報からページ情報を取得してページ配列へ設定
				List<Page> pageList = chapter.getPageList();
				// The page list is read only after chapter.load, so the pages copied here are the
				// ones that call produced.
				for (Page page : pageList) {
					mPageMap.put(pageCount++, page);
					mPageList.add(page);
				}
			}
		} catch (Exception e) {
			// 例外が発生したとき
			e.printStackTrace();
			// Returning here skips the index step, so mIndexList keeps whatever it held before
			// this call.
			return false;
		}

		// 目次インデックス情報を読み込む
		mIndexList = null;
		// index.txt is optional; without it mIndexList stays null, so callers of getIndexList get
		// null instead of an empty list.
		String indexFilePath = mContentsRootDirectory + "/" + mContentsId + "/index.txt";
		File indexFile = new File(indexFilePath);
		if(indexFile.exists()){
			ArrayList<IndexInfo> list = IndexInfo.parseIndexFile(indexFilePath);
			// 取得した目次の件数分を判定する
			mIndexList = new ArrayList<IndexInfo>();
			// Index entries use one-based page numbers and mPageMap keys are zero-based, so entry
			// page 3 looks up key 2. An entry whose page is not in the content is dropped, and
			// each kept entry gets its page's nombre copied in.
			for (IndexInfo info : list) {
				// コンテンツに存在しないページを指す目次は設定しない
				if (mPageMap.containsKey(info.getPageNumber() - 1)) {
					// 目次ページの取得
					Page page = mPageMap.get(info.getPageNumber() - 1);
					// ページに設定された任意ページ番号を設定
					info.setNombre(page.getNombre());
					// 目次リストへ追加
					mIndexList.add(info);
				}
			}
		}

		return true;
	}

	/**
	 * 目次情報を取得します<br>
	 * <br>
	 * @return 目次情報
	 */
	public List<IndexInfo> getIndexList() {
		return mIndexList;
	}

	/**
	 * サムネイルのサイズを取得します<br>
	 * <br>
	 * @return サムネイルの横x縦
	 */
	public Point getThumsSize() {
		// The size comes from the first chapter whose 2x thumbnail is on the device (a chapter not
		// downloaded has none). decodeFile returns null for a missing file.
		Bitmap src = null;
		for (Chapter chapter : mChapterList) {
			src = BitmapFactory.decodeFile(chapter.getThumbnailFile2x());
			if (src != null) {
				break;
			}
		}
		// The size is the pixel width and height of the decoded 2x thumbnail found by the loop
		// above.
		Point thumsSize = new Point(src.getWidth(), src.getHeight());
		return thumsSize;
	}
}
