/*
 * Holds one book's catalogue data read from an XML DOM element, plus the chapters listed under it.
 * The Element constructor first sets every field to an empty string and creates an empty chapter
 * list. It then overwrites each field with XMLParser.getValue for the tag named in ContenList, and
 * finally turns each chapter element under the book into a ChapterEntity appended to chapterList.
 * All values, including price, counts and file size, stay as strings, and nothing here parses
 * them. The no-argument constructor skips this setup, so its fields and chapter list stay null
 * until the setters are used.
 */
package jp.co.garvarex.xpviewer.download;

import java.util.ArrayList;

import jp.co.garvarex.xpviewer.readxml.XMLParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BooksEntity {
	private String bookId;
	private String productId;
	private String packageId;
	private String name;
	private String coverPath;
	private String contentsURL;
	private String detailURL;
	private String bookPrice;
	private String lumpPackage;
	private String chapterCount;
	private ArrayList<ChapterEntity> chapterList;

	// default constructor
	public BooksEntity(){}
	public BooksEntity(Element item) {
		// This must run first: it creates chapterList, which the chapter loop below appends to.
		setDefautValue();
		XMLParser parser = new XMLParser();
		bookId = parser.getValue(item, ContenList.ID);
		productId = parser.getValue(item, ContenList.PRODUCTID);
		packageId = parser.getValue(item, ContenList.PACKAGEID);
		name = parser.getValue(item, ContenList.NAME);
		coverPath = parser.getValue(item, ContenList.COVERPATH);
		contentsURL = parser.getValue(item, ContenList.CONTENTSURL);
		detailURL = parser.getValue(item, ContenList.DETAILURL);
		bookPrice = parser.getValue(item, ContenList.PRICE);
		lumpPackage = parser.getValue(item, ContenList.LUMPPACKAGE);
		chapterCount = parser.getValue(item, ContenList.CHAPTERCOUNT);
		// Get subNode element of chapter element
		NodeList chapterItems = item
				.getElementsByTagName(ContenList.CHAPTER);
		for (int i = 0; i < chapterItems.getLength(); i++) {
			// Chapter ids, product ids, names and prices are read with the same tag names as the
			// book, but only from inside the chapter element e.
			Element e = (Element) chapterItems.item(i);
			ChapterEntity chapter = new ChapterEntity();
			chapter.setChapterIdNumber(parser.getValue(e, ContenList.ID));
			chapter.setChapterProductId(parser.getValue(e, ContenList.PRODUCTID));
			chapter.setChapterId(parser.getValue(e, ContenList.CHAPTERID));
			chapter.setChapterName(parser.getValue(e, ContenList.NAME));
			chapter.setChapterFileSize(parser.getValue(e, ContenList.FILESIZE));
			chapter.setChapterPrice(parser.getValue(e, ContenList.PRICE));
			// chapterCount is kept as read and is not compared with the number of chapters added
			// here.
			chapterList.add(chapter);
		}
	}

	/**
	 * Gives every field a non-null starting value before the parser results overwrite the string
	 * fields.
	 */
	private void setDefautValue() {
		bookId = "";
		productId = "";
		packageId = "";
		name = "";
		coverPath = "";
		contentsURL = "";
		detailURL = "";
		bookPrice = "";
		lumpPackage = "";
		chapterCount = "";
		chapterList = new ArrayList<ChapterEntity>();
	}
	
	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getContentsURL() {
		return contentsURL;
	}

	public void setContentsURL(String contentsURL) {
		this.contentsURL = contentsURL;
	}

	public String getDetailURL() {
		return detailURL;
	}

	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}

	public String getBookPrice() {
		return bookPrice;
	}

	public void setBookPrice(String bookPrice) {
		this.bookPrice = bookPrice;
	}

	public String getLumpPackage() {
		return lumpPackage;
	}

	public void setLumpPackage(String lumpPackage) {
		this.lumpPackage = lumpPackage;
	}

	public String getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(String chapterCount) {
		this.chapterCount = chapterCount;
	}

	/**
	 * Returns the live list, so a caller that adds or removes chapters changes this book's list.
	 */
	public ArrayList<ChapterEntity> getChapterList() {
		return chapterList;
	}

	/**
	 * Replaces the list reference; a null argument makes getChapterList return null.
	 */
	public void setChapterLis(ArrayList<ChapterEntity> chapterLis) {
		this.chapterList = chapterLis;
	}



	/**
	 * Static, so chapters can be created without a BooksEntity instance. Parsing fills only the
	 * string fields; the downloaded and purchased flags start false and change only through their
	 * setters.
	 */
	public static class ChapterEntity {
		private String chapterIdNumber;
		private String chapterProductId;
		private String chapterId;
		private String chapterName;
		private String chapterFileSize;
		private String chapterPrice;
		
		
		/**
		 * Give flag to check the chapter Downloaded
		 */
		private boolean mDownLoaded = false;
		/**
		 * Give flag to check the chapter Purchased
		 */
		private boolean mPurchased = false;
		
		public ChapterEntity(){
			setDefautValue();
		}
		
		
		public boolean isDownloaded() {
			return mDownLoaded;
		}

		public void setDownloaded(boolean mDownloaded) {
			this.mDownLoaded = mDownloaded;
		}

		public boolean isPurchased() {
			return mPurchased;
		}

		public void setPurchased(boolean mPurchased) {
			this.mPurchased = mPurchased;
		}
		
		/**
		 * Called from the constructor, so a new chapter has no null fields until a setter stores
		 * null.
		 */
		private void setDefautValue(){
			chapterIdNumber  = "";
			chapterProductId = "";
			chapterId = "";
			chapterName = "";
			chapterFileSize = "";
			chapterPrice = "";	
			mDownLoaded = false;
			mPurchased = false;
		}
		public String getChapterIdNumber() {
			return chapterIdNumber;
		}
		public void setChapterIdNumber(String chapterIdNumber) {
			this.chapterIdNumber = chapterIdNumber;
		}
		public String getChapterProductId() {
			return chapterProductId;
		}
		public void setChapterProductId(String chapterProductId) {
			this.chapterProductId = chapterProductId;
		}
		public String getChapterId() {
			return chapterId;
		}
		public void setChapterId(String chapterId) {
			this.chapterId = chapterId;
		}
		public String getChapterName() {
			return chapterName;
		}
		public void setChapterName(String chapterName) {
			this.chapterName = chapterName;
		}
		public String getChapterFileSize() {
			return chapterFileSize;
		}
		public void setChapterFileSize(String chapterFileSize) {
			this.chapterFileSize = chapterFileSize;
		}
		public String getChapterPrice() {
			return chapterPrice;
		}
		public void setChapterPrice(String chapterPrice) {
			this.chapterPrice = chapterPrice;
		}
	}
	
	/**
	 * get the string tag Contend List of book
	 */
	private class ContenList{
		/**
		 * Tag names must match the XML element names exactly, since DOM lookup by tag name is
		 * case-sensitive.
		 */
		private static final String ID = "id";
		private static final String PRODUCTID = "productId";
		private static final String PACKAGEID ="packageId";
		private static final String NAME = "name";
		private static final String COVERPATH = "coverPath";
		private static final String CONTENTSURL ="contentsURL";
		private static final String DETAILURL ="detailURL";
		private static final String PRICE = "price";
		private static final String LUMPPACKAGE = "lumpPackage";
		private static final String CHAPTERCOUNT = "chapterCount";
		private static final String CHAPTER = "chapter";
		// chapter tags
		private static final String CHAPTERID = "chapterId";
		/**
		 * chapterId and fileSize are read only from chapter elements; the other chapter values
		 * reuse the book tag names above.
		 */
		private static final String FILESIZE = "fileSize";
	}


}
