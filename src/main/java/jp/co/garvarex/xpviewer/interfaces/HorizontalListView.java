/*
 * The scroll state is just two fields, mFirstPosition and mFirstLeft. Drag gestures, setSelection
 * and adapter events change them and call requestLayout. onLayout then runs fill, which detaches
 * every child into mRecycled, rebuilds the visible items from the adapter, and normalises the two
 * fields.
 */
package jp.co.garvarex.xpviewer.interfaces;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

/**
 * A list that lays its items out from left to right and is scrolled by a drag. Only the items that
 * show are attached; the views of items that scroll out are handed back to the adapter.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	// Adapter position of the leftmost attached item, and its left edge (0 or less).
	private int mFirstPosition = 0;
	private int mFirstLeft = 0;
	/**
	 * Views waiting to be reused. Every fill adds all its children here, and measureItem takes one
	 * back for each getView call.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	/**
	 * onDown returns true so the detector keeps getting the rest of the gesture.
	 */
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Keeps the scroll position; fill clamps it if the data shrank.
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set starts again from the first item.
			mFirstPosition = 0;
			mFirstLeft = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, e.g. a drag of 30 px to the
				// left turns mFirstLeft 0 into -30.
				mFirstLeft -= (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						// Child i is adapter position mFirstPosition + i because fill attaches
						// consecutive items starting at mFirstPosition.
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mFirstPosition = 0;
		mFirstLeft = 0;
		// Dropping the children here keeps the old adapter's views out of mRecycled, so the new
		// adapter never gets them as convertViews.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// The list has no selection, so there is never a selected view.
		return null;
	}

	/**
	 * Scrolls so that the item at position stands at the left edge.
	 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Clamps the position, e.g. 10 with 4 items becomes 3; onLayout may then move it back so
		// the last item meets the right edge.
		mFirstPosition = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		mFirstLeft = 0;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Falls back to AdapterView's handling only when the detector didn't consume the event.
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int gap = fill(right - left, bottom - top);
		// At the end of the list the last item is kept at the right edge.
		if (gap > 0 && (mFirstPosition > 0 || mFirstLeft < 0)) {
			// E.g. width 480, three items 200 wide, first 2 at 0: the first fill leaves a gap of
			// 280. mFirstLeft becomes 280, and the second fill steps back to item 0 at -120, so
			// the items span -120 to 480.
			mFirstLeft += gap;
			fill(right - left, bottom - top);
		}
	}

	/**
	 * Attaches the items that show from mFirstPosition on and returns the width left empty at the
	 * right.
	 */
	private int fill(int width, int height) {
		// Every child goes back into the pool on each layout, and measureItem reuses them.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return 0;
		}
		int count = mAdapter.getCount();
		// Steps the first item back while a gap shows at the left, and forward while it has
		// scrolled out entirely.
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			// The item is measured only for its width and then goes straight back into the pool.
			mFirstPosition--;
			View previous = measureItem(mFirstPosition, height);
			mFirstLeft -= previous.getMeasuredWidth();
			mRecycled.add(previous);
		}
		// Nothing comes before item 0, so a drag past the start stops there.
		if (mFirstPosition == 0 && mFirstLeft > 0) {
			mFirstLeft = 0;
		}
		int x = mFirstLeft;
		int position = mFirstPosition;
		while (position < count && x < width) {
			View child = measureItem(position, height);
			// Items lying wholly left of 0 move the first position on, but the last item is always
			// attached so the gap at the right can be measured.
			if (x + child.getMeasuredWidth() <= 0 && position < count - 1) {
				x += child.getMeasuredWidth();
				mRecycled.add(child);
				mFirstPosition = ++position;
				mFirstLeft = x;
				continue;
			}
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			position++;
		}
		// A gap is reported only when every remaining item was placed; otherwise the items fill
		// the width and the result is 0.
		return position == count ? width - x : 0;
	}

	private View measureItem(int position, int height) {
		// poll gives null when the pool is empty, and then the adapter creates a new view.
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Items without their own parameters get wrap width and match height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// Width is unspecified so each item picks its own; height is at most the list's height,
		// and child.layout uses the measured height.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		return child;
	}
}
