/*
 * Static helpers that turn a view about the Y axis. animationIn goes from ±90° to 0 so the view
 * swings into sight, and animationOut goes from 0 to ∓90° and then calls the listener. Without
 * reverse, out ends at -90 and in starts at 90, so both keep turning the same way. With reverse,
 * out ends at 90 and in starts at -90.
 */
package jp.co.garvarex.xpviewer.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.WindowManager;

/**
 * 画面切り替えの3D回転アニメーション
 * The screen's container turns about its vertical centre line; reverse turns it the other way.
 */
public class ActivitySwitcher {

    /**
     * Length of one turn, in milliseconds, as setDuration takes it.
     */
    private static final int DURATION = 300;

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    public static void animationIn(View container, WindowManager windowManager) {
        animationIn(false, container, windowManager);
    }

    public static void animationIn(boolean reverse, View container, WindowManager windowManager) {
        rotate(container, windowManager, reverse ? -90 : 90, 0, null);
    }

    public static void animationOut(View container, WindowManager windowManager, AnimationFinishedListener listener) {
        animationOut(false, container, windowManager, listener);
    }

    public static void animationOut(boolean reverse, View container, WindowManager windowManager,
            AnimationFinishedListener listener) {
        rotate(container, windowManager, 0, reverse ? 90 : -90, listener);
    }

    /**
     * The listener is always called once the turn ends, or at once when there is no view to turn.
     */
    private static void rotate(View container, WindowManager windowManager, float from, float to,
            final AnimationFinishedListener listener) {
        if (container == null) {
            if (listener != null) {
                listener.onAnimationFinished();
            }
            return;
        }
        int displayWidth = windowManager.getDefaultDisplay().getWidth();
        // A camera distance of ten display widths keeps the perspective mild, so the near edge of
        // the view doesn't grow huge mid-turn.
        container.setCameraDistance(displayWidth * 10f);
        // The pivot is the centre line of the display, not of the view, e.g. x = 540 on a display
        // 1080 wide.
        container.setPivotX(displayWidth / 2f);
        container.setRotationY(from);
        container.animate().rotationY(to).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            // Makes sure this animation calls the listener at most once, even if the animator
            // reports its end more than once.
            private boolean mFinished = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mFinished && listener != null) {
                    mFinished = true;
                    listener.onAnimationFinished();
                }
            }
        });
    }
}
