package jp.co.garvarex.xpviewer.customview;

public class ChapterDetail
{
    public String chapterId; 
    public String ebookId; 
    /** The content is name of chapter detail */
    public String content;
    
    /** The Url of chapter's content */
    public String contentUrl;
    
    /** The size is captity of chapter detail , eg, 10MB  */
    public String size;
    
    /** The price of chapter detail, eg, ¥ 200 */
    public String price;
    
    public String productId;
    
    public int order = 0;
    
    public boolean isDownloaded = false;
    
    public boolean isPurchased = false;
    
    public boolean isFree = false;
    
    /**
     * Neither constructor sets this, so it stays -1 until assigned directly.
     */
    public float priceNumber = -1;
    
    /**
	 * Instantiates a new chapter detail.
	 */
	public ChapterDetail() {
	}
	
	/**
	 * @param order the order
	 * @param content the content
	 * @param size the size
	 * @param price the price
	 */
	public ChapterDetail(int order, String content, String size, String price)
	{
	    // IDs, URL and product ID stay null, and the downloaded, purchased and free flags stay
	    // false.
	    super();
	    this.content = content;
	    this.size = size;
	    this.price = price;
	    this.order = order;
	}
}
