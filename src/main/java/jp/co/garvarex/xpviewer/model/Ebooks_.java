/*
 * Groups the settings of one ebook package: name, version string, package ID, target device, page
 * size, page feed direction and switching effect codes, viewer, property and store objects, an
 * optional comment and the ordered list of chapters. Unlike Ebooks, it is not Parcelable, so it is
 * passed around only as a plain Java reference. All values go in through the full constructor or
 * the setters and come out unchanged through the getters.
 */
package jp.co.garvarex.xpviewer.model;

import java.util.List;

/**
 * This class containing book's info.
 * 
 * 
 */
public class Ebooks_ {

	private String name;
	/**
	 * version is a String here, while Chapters keeps its version as an int.
	 */
	private String version;
	private String packageID;
	private String targetDevice;
	private Boundaries pageSize;

	/**
	 * Both are plain int codes; nothing here checks their range, and they stay 0 when the
	 * no-argument constructor is used.
	 */
	private int pageFeedDirection; // Page feed direction
	private int pageSwitchingEffect; // Page swipe effect
	private ViewerInfos viewerInfo;
	private Properties property;

	private StoreInfos storeInfo;
	private Comments commentEbook;
	/**
	 * Holds the caller's list itself, not a copy, so adding or removing chapters through either
	 * reference changes both.
	 */
	private List<Chapters> listChapters;

	/**
	 * Leaves every reference field null and both int codes 0 until setters are called.
	 */
	public Ebooks_() {
	}
	/**
	 * Constructor
	 * 
	 * @param name
	 * @param version
	 * @param packageID
	 * @param targetDevice
	 * @param pageSize
	 * @param pageFeedDirection
	 * @param pageSwitchingEffect
	 * @param viewerInfo
	 * @param property
	 * @param info
	 * @param commentEbook
	 * @param listChapters
	 */
	public Ebooks_(String name, String version, String packageID,
			String targetDevice, Boundaries pageSize, int pageFeedDirection,
			int pageSwitchingEffect, ViewerInfos viewerInfo,
			Properties property, StoreInfos info, Comments commentEbook,
			List<Chapters> listChapters) {
		this.name = name;
		this.version = version;
		this.packageID = packageID;
		this.targetDevice = targetDevice;
		this.pageSize = pageSize;
		this.pageFeedDirection = pageFeedDirection;
		this.pageSwitchingEffect = pageSwitchingEffect;
		this.viewerInfo = viewerInfo;
		this.property = property;
		// The constructor parameter is named info but is stored in storeInfo, which getStoreInfo
		// returns.
		this.storeInfo = info;
		this.commentEbook = commentEbook;
		this.listChapters = listChapters;
	}
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPackageID() {
		return packageID;
	}

	public void setPackageID(String packageID) {
		this.packageID = packageID;
	}

	public String getTargetDevice() {
		return targetDevice;
	}

	public void setTargetDevice(String targetDevice) {
		this.targetDevice = targetDevice;
	}

	public Boundaries getPageSize() {
		return pageSize;
	}

	public void setPageSize(Boundaries pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageFeedDirection() {
		return pageFeedDirection;
	}

	public void setPageFeedDirection(int pageFeedDirection) {
		this.pageFeedDirection = pageFeedDirection;
	}

	public int getPageSwitchingEffect() {
		return pageSwitchingEffect;
	}

	public void setPageSwitchingEffect(int pageSwitchingEffect) {
		this.pageSwitchingEffect = pageSwitchingEffect;
	}

	public ViewerInfos getViewerInfo() {
		return viewerInfo;
	}

	public void setViewerInfo(ViewerInfos viewerInfo) {
		this.viewerInfo = viewerInfo;
	}

	public Properties getProperty() {
		return property;
	}

	public void setProperty(Properties property) {
		this.property = property;
	}

	public StoreInfos getStoreInfo() {
		return storeInfo;
	}

	public void setStoreInfo(StoreInfos storeInfo) {
		this.storeInfo = storeInfo;
	}

	public Comments getCommentEbook() {
		return commentEbook;
	}

	public void setCommentEbook(Comments commentEbook) {
		this.commentEbook = commentEbook;
	}

	public List<Chapters> getListChapters() {
		return listChapters;
	}

	public void setListChapters(List<Chapters> listChapters) {
		this.listChapters = listChapters;
	}
	
}
