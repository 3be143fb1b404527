/*
 * Holds four boolean flags named for the navigation bar, search tool, table of contents and page
 * number, plus a PageNumberInfos value; it only stores them, with no checks or defaults beyond
 * Java's own.
 */
package jp.co.garvarex.xpviewer.model;

public class ViewerInfos {
	private boolean showNavBar;
	private boolean showSearchTool;
	private boolean showTableOfContents;
	private boolean showPageNumber;
	private PageNumberInfos pageNumberInfo;

	/**
	 * Leaves every flag false and pageNumberInfo null until the setters run.
	 */
	public ViewerInfos(){
		
	}

	/**
	 * Stores the arguments exactly as given; pageNumberInfo may be null.
	 */
	public ViewerInfos(boolean showNavBar,boolean showSearchTool,boolean showTableOfContents,
			boolean showPageNumber,PageNumberInfos pageNumberInfo) {
		this.showNavBar = showNavBar;
		this.showSearchTool = showSearchTool;
		this.showTableOfContents = showTableOfContents;
		this.showPageNumber = showPageNumber;
		this.pageNumberInfo = pageNumberInfo;
	}

	public boolean isShowNavBar() {
		return showNavBar;
	}

	public void setShowNavBar(boolean showNavBar) {
		this.showNavBar = showNavBar;
	}

	public boolean isShowSearchTool() {
		return showSearchTool;
	}

	public void setShowSearchTool(boolean showSearchTool) {
		this.showSearchTool = showSearchTool;
	}

	public boolean isShowTableOfContents() {
		return showTableOfContents;
	}

	public void setShowTableOfContents(boolean showTableOfContents) {
		this.showTableOfContents = showTableOfContents;
	}

	public boolean isShowPageNumber() {
		return showPageNumber;
	}

	public void setShowPageNumber(boolean showPageNumber) {
		this.showPageNumber = showPageNumber;
	}

	public PageNumberInfos getPageNumberInfo() {
		return pageNumberInfo;
	}

	public void setPageNumberInfo(PageNumberInfos pageNumberInfo) {
		this.pageNumberInfo = pageNumberInfo;
	}	
}
