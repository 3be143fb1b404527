/*
 * Bridges WebView JavaScript to Java: a script calling click() forwards to the registered listener
 * on the WebView's JavaScript thread, and does nothing if no listener is set.
 */
package jp.co.garvarex.xpviewer;

import android.webkit.JavascriptInterface;

public class JavaScriptInterface {

	public interface OnClickEventListener
	{
		public void OnClickByJS();
	};
	private OnClickEventListener mClickEventListener = null;

	@JavascriptInterface
	public void click() {
		if(mClickEventListener!=null)
		{
			mClickEventListener.OnClickByJS();
		}
	}

	public void setOnClickEventListener(OnClickEventListener listener)
	{
		mClickEventListener = listener;
	}

}
