package jp.co.garvarex.xpviewer.model;

import java.io.Serializable;

/**
 * This class containing comment string.
 * 
 * 
 */
public class Comments implements Serializable {
	/**
	 * Fixed so serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 6109643971679565832L;

	private String mComments = "";

	/**
	 * Constructor.
	 * 
	 * @param annotation
	 */
	public Comments(String annotation) {
		// Replaces the empty-string default, so passing null makes getComments and toString return
		// null.
		mComments = annotation;
	}

	/**
	 * Get the comments.
	 * 
	 * @return comments
	 */
	public String getComments() {
		return mComments;
	}

	public void setComments(String comments) {
		this.mComments = comments;
	}

	@Override
	public String toString() {
		return mComments;
	}

}
