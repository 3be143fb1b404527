/*
 * Holds one item's data: an ID, title, background path, start page number, level and a nombre
 * string, plus sticky and selected flags. Every constructor funnels into the six-argument one, so
 * fields not passed stay null or 0.
 */
package jp.co.garvarex.xpviewer.quickaction;

public class ActionItem
{
	private String title=null;
	private String bgPath=null;
	private String actionId = null;
	private String pageStarNumber = null;
	private int level =0;
	private String nombre =null;
	
	private boolean sticky=false;
	private boolean selected=false;
	
	public int getLevel() {
		return level;
	}

	public ActionItem()
	{
		this(null,null,null,null,0,null);
	}

	public ActionItem(String actionId, String title)
	{
		this(actionId,title,null,null,0,null);
	}

	/**
	 * Argument order is actionId then title, the reverse of the field declarations; no constructor
	 * sets sticky or selected, so both start false.
	 */
	public ActionItem(String actionId, String title, String bgPath, String pageStarNumber,int level,String nombre)
	{
		this.title = title;
		this.bgPath = bgPath;
		this.actionId = actionId;
		this.pageStarNumber = pageStarNumber;
		this.level =level;
		this.nombre =nombre;
	}
	
	/**
	 * The single string is stored as bgPath, not as title or ID; every other field stays null or
	 * 0.
	 */
	public ActionItem(String lastPath)
	{
		this(null,null,lastPath,null,0,null);
	}
	
	public String getPageStarNumber() {
		return pageStarNumber;
	}

	public void setPageStarNumber(String pageStarNumber) {
		this.pageStarNumber = pageStarNumber;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public void setBgPath(String bgPath)
	{
		this.bgPath = bgPath;
	}

	public String getBgPath()
	{
		return this.bgPath;
	}
	
	public void setActionId(String actionId) 
	{
		this.actionId = actionId;
	}
	
	public String getActionId() 
	{
		return actionId;
	}
	
	public void setSticky(boolean sticky) 
	{
		this.sticky = sticky;
	}
	
	public boolean isSticky() 
	{
		return sticky;
	}

	public void setSelected(boolean selected) 
	{
		this.selected = selected;
	}
	
	public boolean isSelected() 
	{
		return selected;
	}
}
