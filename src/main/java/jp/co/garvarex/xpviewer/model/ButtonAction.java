/*
 * Holds the settings of one button: a title, a target page number, a link string and an action
 * type string. Each value is set and read through plain accessors with no checks.
 */
package jp.co.garvarex.xpviewer.model;

/**
 *This class ButtonAction.
 *Save website link, destination page and action name for button.
 *
 */
public class ButtonAction {

	private String titleButton;
	/**
	 * Stays 0 until set, since int fields default to zero.
	 */
	private int move2page;
	private String goToLink;
	private String typeAction;

	public String getTitleButton() {
		return titleButton;
	}

	public void setTitleButton(String titleButton) {
		this.titleButton = titleButton;
	}

	public int getMove2page() {
		return move2page;
	}

	public void setMove2page(int move2page) {
		this.move2page = move2page;
	}

	public String getGoToLink() {
		return goToLink;
	}

	public void setGoToLink(String goToLink) {
		this.goToLink = goToLink;
	}

	public String getTypeAction() {
		return typeAction;
	}

	public void setTypeAction(String typeAction) {
		this.typeAction = typeAction;
	}

}
