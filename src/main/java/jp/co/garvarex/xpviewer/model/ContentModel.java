package jp.co.garvarex.xpviewer.model;

/**
 * This class containing info of a chapter.
 * 
 * 
 */
public class ContentModel {
	private String bookId;
	private String title;
	// using to check is content has update or not
	private int version;
	private String chapterId;
	// using for move to the start page of this chapter
	private int startPageNumber;
	// using to show last update of this chapter
	private String lastUpdate;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public int getStartPageNumber() {
		return startPageNumber;
	}

	public void setStartPageNumber(int startPageNumber) {
		this.startPageNumber = startPageNumber;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Constructor.
	 * 
	 * @param bookId
	 *            chapter belongs to.
	 */
	public ContentModel(String bookId, String title, int version, String chapterId,
			int startPageNumber, String lastUpdate) {
		// Each argument goes straight into its field with no checks; null strings and any int
		// value are kept as given.
		this.bookId = bookId;
		this.title = title;
		this.version = version;
		this.chapterId = chapterId;
		this.startPageNumber = startPageNumber;
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Leaves the strings null and version and startPageNumber at 0.
	 */
	public ContentModel() {

	}
}
