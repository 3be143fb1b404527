/*
 * Gallery subclass that only forwards the three standard constructors, so it behaves exactly like
 * Gallery and can be inflated from XML.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class NewGallery extends Gallery {

	public NewGallery(Context context) {
		super(context);
	}

	public NewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
