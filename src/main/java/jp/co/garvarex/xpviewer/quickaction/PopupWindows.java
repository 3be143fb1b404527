/*
 * Shared base for popups. The constructor makes the PopupWindow and closes it on any touch
 * outside. setContentView must be called before preShow, which applies the transparent background,
 * wrap height, focus and outside-touch settings. Subclasses reach the window and window manager
 * through the protected fields.
 */
package jp.co.garvarex.xpviewer.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the popups: a focusable PopupWindow that a touch outside dismisses.
 */
public class PopupWindows {
	/**
	 * Protected so subclasses can show and position the window themselves.
	 */
	protected PopupWindow mWindow;
	protected WindowManager mWindowManager;
	private View mRootView;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches arrive only because preShow makes the window outside-touchable;
				// handling the touch here closes the popup.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Readies the window before it is shown.
	 */
	protected void preShow() {
		// preShow refuses to run until setContentView has supplied a view.
		if (mRootView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		// A transparent background, so only the root view's own drawing shows.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// Sets the content again so the window shows mRootView after the settings above.
		mWindow.setContentView(mRootView);
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/**
	 * Only the width is set from outside; preShow always fixes the height to wrap content.
	 */
	public void setWindowWidth(int width) {
		mWindow.setWidth(width);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
