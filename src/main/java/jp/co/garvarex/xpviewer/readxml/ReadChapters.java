/*
 * Loads one chapter of a book from a chapter.xml file in the app's files directory into a
 * Chapters_ object with its pages and their overlay items. readChapterXml builds the path from the
 * book and chapter IDs, reads the text through the inherited parseXml, gets a DOM from XMLParser,
 * then walks each page and each overlayItem under it. An overlay's type string picks the extra
 * data built: an image slide controller with images, a tap action, or videos. The result stays in
 * chapterObject for getChapterObject, so readChapterXml must run first.
 */
package jp.co.garvarex.xpviewer.readxml;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.co.garvarex.xpviewer.config.Chapters_;
import jp.co.garvarex.xpviewer.config.Define;
import jp.co.garvarex.xpviewer.model.BkColors;
import jp.co.garvarex.xpviewer.model.Images;
import jp.co.garvarex.xpviewer.model.ImgSlideController;
import jp.co.garvarex.xpviewer.model.ItemRects;
import jp.co.garvarex.xpviewer.model.MapsInfo;
import jp.co.garvarex.xpviewer.model.OverlayItems;
import jp.co.garvarex.xpviewer.model.Pages;
import jp.co.garvarex.xpviewer.model.TapActions;
import jp.co.garvarex.xpviewer.model.Videos;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReadChapters extends BaseActivity{
	/**
	 * Result of the latest readChapterXml call; null before any call and after a call whose file
	 * is missing.
	 */
	private Chapters_ chapterObject;
	private Context mContext = null;

	/**
	 * The Context is used only to find the files directory.
	 */
	public ReadChapters(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Rebuilds chapterObject on every call. Numbers go through Integer.parseInt, so each non-empty
	 * numeric value must be a plain decimal integer; a bad number or a missing required element
	 * ends the method with an exception, leaving chapterObject partly filled.
	 */
	public void readChapterXml(String chapterID, String bookID) {
		// Cleared first so a missing file never leaves the previous chapter visible through
		// getChapterObject.
		this.chapterObject = null;

		// get app data directory of the application
		File appDataDir = mContext.getFilesDir();
		// For bookID "b1" and chapterID "c2" the path is the files directory followed by
		// /b1/c2/chapter.xml.
		final String pathToContentChapter = appDataDir.getAbsolutePath()
				.concat("/")
				.concat(bookID + "/" + chapterID).concat("/")
				.concat("chapter.xml");
		File chapterfile = new File(pathToContentChapter);

		// Without the file nothing is built and chapterObject stays null.
		if (chapterfile.exists()) {

			this.chapterObject = new Chapters_();
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(parseXml(pathToContentChapter));
			// If getDomElement returns null, chapterObject remains an empty Chapters_ rather than
			// null.
			if (doc != null) {
				NodeList node_chapterStartPageNumber = doc
						.getElementsByTagName("startPageNumber");
				NodeList node_chapterPagecCount = doc
						.getElementsByTagName("pageCount");
				NodeList node_chapterLastUpdateDate = doc
						.getElementsByTagName("lastUpdateDate");
				
				// These lookups search the whole document and take the first match in document
				// order, so a title inside a page counts only if no earlier title exists; each of
				// these four elements must be present, since item(0) on an empty list gives null.
				this.chapterObject.setTitleChapter(doc.getElementsByTagName(
						"title").item(0).getTextContent());
				this.chapterObject.setVersionChapter(doc.getElementsByTagName(
						"version").item(0).getTextContent());
				this.chapterObject.setChapterID(doc.getElementsByTagName(
						"chapterID").item(0).getTextContent());
				this.chapterObject.setBasePdfFile(doc
						.getElementsByTagName("basePdfFile").item(0)
						.getTextContent());
				// startPageNumber may be absent or empty; either way the setter is skipped and the
				// field keeps its default.
				if(node_chapterStartPageNumber.item(0)!=null && 
						!node_chapterStartPageNumber.item(0).getTextContent().equals("")){
					this.chapterObject.setStartPageNumber(Integer.parseInt( node_chapterStartPageNumber
						.item(0).getTextContent()));
				 }
				// pageCount must exist but may be empty, which skips the setter; text "12" sets a
				// count of 12.
				if(!node_chapterPagecCount.item(0).getTextContent().equals(""))
				{
					this.chapterObject.setPageCount(
							Integer.parseInt( node_chapterPagecCount.item(0).getTextContent()));
				}
					
				
				// Stored as raw text; no date parsing happens here.
				this.chapterObject
						.setLastUpdateDate(node_chapterLastUpdateDate.item(0)
								.getTextContent());
				// Each page element in the document becomes one Pages entry, so the list follows
				// file order.
				NodeList nl = doc.getElementsByTagName("page");
				ArrayList<Pages> pages = new ArrayList<Pages>();
				// looping through all page nodes <page>
				for (int i = 0; i < nl.getLength(); i++) {

					Element e = (Element) nl.item(i);
					Pages page = new Pages();
					page.setTitlePage(parser.getValue(e, "title"));

					// Each numeric page field is set only when its text is non-empty; an empty
					// pdfPageNumber leaves the default.
					if (!parser.getValue(e, "pageID").equals("")) {
						page.setPageID(Integer.parseInt(parser.getValue(e,
								"pageID")));
					}
					if (!parser.getValue(e, "pdfPageNumber").equals("")) {
						page.setPdfPageNumber(Integer.parseInt(parser.getValue(
								e, "pdfPageNumber")));
					}
					if(!parser.getValue(e, "displayPageNumber").equals(""))
					{
						page.setDisplayPageNumber( Integer.parseInt(parser.getValue(e, "displayPageNumber")));
					}

					// Getting OverlayItems
					NodeList node_chapterPageOverlayItems = e
							.getElementsByTagName("overlayItems");

					if (node_chapterPageOverlayItems != null) {
						// Searches every descendant of the page for overlayItem, not only children
						// of an overlayItems element.
						NodeList node_chapterPageOverlayItem = e
								.getElementsByTagName("overlayItem");

						if (node_chapterPageOverlayItem != null) {
							int totalOverlay = node_chapterPageOverlayItem
									.getLength();
							// A page with no overlay items never gets setListOverlayItems called,
							// so its list keeps the Pages default.
							if (totalOverlay != 0) {
								ArrayList<OverlayItems> listOverlayItems = new ArrayList<OverlayItems>();
								for (int j = 0; j < totalOverlay; j++) {
									OverlayItems overlayItems = new OverlayItems();
									ItemRects itRec = new ItemRects();
									Element el = (Element) node_chapterPageOverlayItem
											.item(j);
									// The type decides which of the image, button and video
									// branches runs, by exact case-sensitive match; an unknown
									// type yields an item with only id, type and rect.
									String typeOverlay = parser.getValue(el,
											"type");
									overlayItems.setOverlayItemID(parser
											.getValue(el, "id"));

									overlayItems.setOverlayItemType(typeOverlay);

									// Missing or empty rect values leave that coordinate at its
									// default: x "40" with width "" sets x to 40 and skips width.
									if (!parser.getValue(el, "x").equals("")) {
										itRec.setX(Integer.parseInt(parser
												.getValue(el, "x")));
									}
									if (!parser.getValue(el, "y").equals("")) {
										itRec.setY(Integer.parseInt(parser
												.getValue(el, "y")));
									}
									if (!parser.getValue(el, "width").equals(
											"")) {
										itRec.setWidth(Integer.parseInt(parser
												.getValue(el, "width")));
									}
									if (!parser.getValue(el, "height").equals(
											"")) {
										itRec.setHeight(Integer.parseInt(parser
												.getValue(el, "height")));
									}
									overlayItems.setItemRect(itRec);

									if (typeOverlay.equals("image")) {

										ImgSlideController imgSlideController = new ImgSlideController();
										// Boolean.parseBoolean gives true only for "true" in any
										// letter case, so an empty or absent flag reads as false.
										imgSlideController.setAutoPlaySlide(Boolean.parseBoolean(parser.getValue(el, "autoPlaySlide")));
										imgSlideController.setFullScreenInSlideShow(Boolean.parseBoolean(parser.getValue(el, "fullScreenInSlideShow")));
										if(!parser.getValue(el,
												"autoFeedSecondsInSlideShow").equals(""))
										{
											imgSlideController.setAutoFeedSecondsInSlideShow(Integer.parseInt(parser.getValue(el,
													"autoFeedSecondsInSlideShow")));
										}
										imgSlideController.setPlaySoundFileInFullScreen(parser.getValue(el, "playSoundFileInFullScreen"));
										imgSlideController.setPlaySoundRepeatInFullScreen(Boolean.parseBoolean(parser.getValue(el, "playSoundRepeatInFullScreen")));
										imgSlideController.setShowNavBarInFullScreen(Boolean.parseBoolean(parser.getValue(el, "showNavBarInFullScreen")));
										imgSlideController.setShowZoomInFullScreen(Boolean.parseBoolean(parser.getValue(el, "showZoomInFullScreen")));
										imgSlideController.setShowImageGallery(Boolean.parseBoolean(parser.getValue(el, "showImageGallery")));
										
										overlayItems.setmImgSlideController(imgSlideController);
										// Every image element under this overlay, at any depth,
										// becomes one Images entry with its own background colour.
										NodeList elImg = el.getElementsByTagName("image");

										ArrayList<Images> images = new ArrayList<Images>();
										
										for(int k = 0; k < elImg.getLength();k++ )
										{
											Images image = new Images();
											BkColors bkClolors = new BkColors();
											Element elImgItm = (Element) elImg.item(k);
											image.setHighRImageFile( parser.getValue(elImgItm, "highRImageFile"));
											image.setLowRImageFile( parser.getValue(elImgItm, "lowRImageFile"));
											image.setTitleImage( parser.getValue(elImgItm, "title"));
											image.setCaption( parser.getValue(elImgItm, "caption"));
											
											// Each colour channel is optional; alpha is read from
											// a capital A tag while red, green and blue use
											// lower-case tags.
											if(!parser.getValue(elImgItm, "A").equals(""))
											{
												bkClolors.setA( Integer.parseInt( parser.getValue(elImgItm, "A")));
											}
											if(!parser.getValue(elImgItm, "r").equals(""))
											{
												bkClolors.setR(Integer.parseInt( parser.getValue(elImgItm, "r")));
											}
											if(!parser.getValue(elImgItm, "g").equals(""))
											{
												bkClolors.setG( Integer.parseInt( parser.getValue(elImgItm, "g")));
											}
											if(!parser.getValue(elImgItm, "b").equals(""))
											{
												bkClolors.setB( Integer.parseInt( parser.getValue(elImgItm, "b")));
											}
											
											image.setBkColor(bkClolors);
											images.add(image);
											
										}
										overlayItems.setListImages(images);
									}

									// Only the first tapAction element is used; a button without
									// one gets no tap action.
									if (typeOverlay.equals("button")) {

										NodeList node_chapterPageOverlayTapActionsItems = el
												.getElementsByTagName("tapAction");
										if (node_chapterPageOverlayTapActionsItems
												.getLength() != 0) {
											Element elTapActions = (Element) node_chapterPageOverlayTapActionsItems
													.item(0);
											TapActions tapAction = new TapActions();
											// The action code is parsed with no emptiness check,
											// so every tapAction needs a numeric action value.
											int typeAction = Integer
													.parseInt(parser.getValue(
															elTapActions,
															"action"));
											tapAction.setAction(typeAction);
											tapAction.setBookID(bookID);

											// The overlay id is read again and stored as an int;
											// an empty id leaves overlayID at 0.
											if (!parser.getValue(el,"id").equals(""))
											{
												tapAction.setOverlayID(Integer
														.parseInt(parser
																.getValue(el,"id")));
											}
											// movePageNo, playVideoFile and openUrl are each
											// stored only when the action code matches its Define
											// constant and the text is non-empty; movePageNo "5"
											// under a move action gives 5, while the same tag
											// under another action is ignored.
											if (!parser.getValue(
													elTapActions,
													"movePageNo").equals(
													"") && (typeAction == Define.MOVETOPAGE)) {
												tapAction
														.setMovePageNo(Integer
																.parseInt(parser
																		.getValue(
																				elTapActions,
																				"movePageNo")));
											}
											// The sound file is copied whatever the action code,
											// unlike the guarded fields around it.
											tapAction
													.setPlaySoundFile(parser
															.getValue(
																	elTapActions,
																	"playSoundFile"));
											if (!parser.getValue(
													elTapActions,
													"playVideoFile").equals("")
													&& (typeAction == Define.PLAYVIDEO)) {
												tapAction
														.setPlayVideoFile(parser
																.getValue(
																		elTapActions,
																		"playVideoFile"));
											}
											if (!parser.getValue(
													elTapActions, "openUrl")
													.equals("") && (typeAction == Define.OPENURL))
												tapAction
														.setOpenUrl(parser
																.getValue(
																		elTapActions,
																		"openUrl"));
											
											// For a maps action the first mapInfo element inside
											// the tapAction is handed to MapsInfo; with none,
											// mMapsInfo stays null.
											if(typeAction == Define.SHOWMAPS)
											{
												NodeList nodeListMapsInfo = elTapActions
														.getElementsByTagName("mapInfo");
												if(nodeListMapsInfo.getLength()!=0)
												{
													Element elMapsInfo = (Element) nodeListMapsInfo
															.item(0);
													MapsInfo mapsInfo = new MapsInfo(elMapsInfo);
													tapAction.setmMapsInfo(mapsInfo);
												}
												
											}
											
											// Both image files come from the overlay element, not
											// from the tapAction element.
											tapAction.setNormalImageFile(parser
													.getValue(el,
															"normalImageFile"));
											tapAction.setTapImageFile(parser
													.getValue(el,
															"tapImageFile"));
											overlayItems.setTapAction(tapAction);
										}
									}
									
									// autoPlay, embedImageFile and fitToImage are read once from
									// the overlay and copied into every Videos entry, so all
									// videos of one overlay share them.
									if (typeOverlay.equals("video")) {

										// Getting Video
										NodeList elvd = el.getElementsByTagName("video");
										boolean autoPlay = Boolean.parseBoolean(parser.getValue(el, "autoPlay"));
										String embedImageFile = parser.getValue(el, "embedImageFile");
										boolean fitToImage =Boolean.parseBoolean( parser.getValue(el,"fitToImage")); 
										
										ArrayList<Videos> videos = new ArrayList<Videos>();
										
										for(int k = 0; k < elvd.getLength();k++ )
										{
											Videos video = new Videos();
											Element elVideo = (Element) elvd.item(k);
											// The video element's text content is the file name.
											video.setVideoNameFile(elVideo.getTextContent());
											video.setAutoPlay(autoPlay);
											video.setEmbedImageFile(embedImageFile);
											video.setFitToImage(fitToImage);	
											videos.add(video);
										}
										overlayItems.setListVideo(videos);
									}
									// Items are added in document order whatever their type.
									listOverlayItems.add(overlayItems);

								}
								page.setListOverlayItems(listOverlayItems);
							}
						}

					}

					pages.add(page);
				}
				// Pages are attached only after all of them have been built.
				this.chapterObject.setListPages(pages);

			}
		}
		
	}


	/**
	 * Returns null if readChapterXml has not run or found no file, and an empty Chapters_ if
	 * getDomElement returned null.
	 */
	public Chapters_ getChapterObject() {
		return chapterObject;
	}

}
