/*
 * Shows a popup anchored to a view that lists ActionItem rows, using a horizontal layout or one of
 * three vertical layouts picked by view mode 0, 1 or 2 (the contents, bookmarks and search
 * layouts). addActionItem inflates one row per item into the shared track and keeps actionItems
 * matching the track's rows, while the delete, edit-toggle and search handlers remove items from
 * both and resize the header. show sizes the header to the track, measures the root and places the
 * window above or below the anchor. mDidAction is set by non-sticky item clicks and cleared in
 * show, and it keeps those dismissals from reaching the dismiss listener.
 */
package jp.co.garvarex.xpviewer.quickaction;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.debug.ALog;

/**
 * QuickAction dialog, shows action list as icons and text. Currently supports
 * vertical and horizontal layout.
 * 
 */
public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {
	private View mRootView;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private LayoutInflater mInflater;
	/**
	 * Holds one inflated row per ActionItem, each tagged with its item. In horizontal mode an
	 * untagged separator precedes each row. Removal and selection code find rows by reading these
	 * tags.
	 */
	private ViewGroup mTrack;
	/**
	 * Shown instead of mTrack when the list is empty. It is only looked up in view modes 1 and 2,
	 * so in mode 0 it stays null, and every use of it needs one of those modes.
	 */
	private ViewGroup mTrack_Empty;
	/**
	 * Its layout height is capped in show when the popup does not fit in the space above or below
	 * the anchor.
	 */
	private ScrollView mScroller;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	private OnDeleteItemClickListener mDeleteItemClickListener;
	private OnSearchStartListener mSearchStartListener;

	/**
	 * Read only when the search Enter key is handled, right after onSearchStart returns. A
	 * listener must call setSearchResultCount before returning for the label to show the new
	 * count.
	 */
	private int mSearchResultCount = 0;

	/**
	 * Kept in the same order as the tagged rows in mTrack. A size of 0 is what switches modes 1
	 * and 2 to the empty view and the fixed-width header.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();

	/**
	 * Set when a non-sticky row click dismisses the popup and cleared at each show. onDismiss
	 * checks it to skip the dismiss listener.
	 */
	private boolean mDidAction;

	private int rootWidth = 0;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation;
	/**
	 * Holds 0, 1 or 2. It selects the vertical layout in the constructor and decides which header
	 * sizing, empty-view handling and listener setters apply. Values above 2 get the search layout
	 * in the constructor but match no other branch.
	 */
	private int mViewMode = 0;
	private String mCurrentContentsName = null;

	/**
	 * Reused by the delete and edit-toggle handlers to show the popup again after they dismiss it.
	 */
	private View mAnchorView = null;

	/**
	 * Copied into the search field on show in mode 2, but only when it is non-null and non-empty.
	 */
	private String mSearchWord = null;

	/**
	 * One of the ANIM_ constants. With any other value, setAnimationStyle leaves the window's
	 * animation style unchanged.
	 */
	private int mAnimStyle;
	private Context mContext;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	public void setSearchResultCount(int count) {
		this.mSearchResultCount = count;
	}

	public int getSearchResultCount() {
		return mSearchResultCount;
	}

	/**
	 * Constructor allowing orientation override
	 * 
	 * @param context
	 *            Context
	 * @param orientation
	 *            Layout orientation, can be vertical or horizontal
	 */
	public QuickAction(Context context, int orientation, int viewMode,
			View anchorView, String contentsName) {
		// The superclass is built first. The anchor, contents name, view mode, orientation and
		// inflater are all assigned before setRootViewId runs, because that call reads them.
		// Calling it earlier would fail on a null inflater.
		super(context);
		mContext = context;
		mAnchorView = anchorView;
		mCurrentContentsName = contentsName;
		mViewMode = viewMode;
		mOrientation = orientation;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Horizontal orientation uses one layout for every view mode. Vertical orientation picks
		// by mode, and any mode other than 0 or 1 gets the search layout.
		if (mOrientation == HORIZONTAL) {
			setRootViewId(R.layout.popup_horizontal);
		} else {
			if (mViewMode == 0) {
				setRootViewId(R.layout.popup_vertical_contents);
			} else if (mViewMode == 1) {
				setRootViewId(R.layout.popup_vertical_bookmarks);
			} else {
				setRootViewId(R.layout.popup_vertical_search);
			}
		}

		mAnimStyle = ANIM_AUTO;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public QuickAction(Context context, View anchorView) {
		// Defaults to vertical orientation, view mode 0 and no contents name.
		this(context, VERTICAL, 0, anchorView, null);
	}

	public boolean isEmptyActionItemList() {
		// Gives the same result as isActionItemEmpty.
		return actionItems.isEmpty() ? true : false;
	}

	public boolean removeActionItem(int displayPageNumber) {
		// Scanning from the end, removes the first item found whose trimmed page star number
		// parses to displayPageNumber, then removes the matching tagged row in mTrack. A null or
		// unparsable page string met during the list scan ends the method with false before any
		// row is touched. Otherwise it returns true, even when nothing matched.
		ALog.d("Remove Action Item", "page = " + displayPageNumber);

		int totcnt = actionItems.size();
		// Walks backwards so the item removed is the last match in list order. The break stops
		// after one removal, so other items with the same page stay.
		for (int i = totcnt - 1; i >= 0; i--) {
			ActionItem item = actionItems.get(i);

			String page = item.getPageStarNumber().trim();
			try {
				int pageNumber = Integer.parseInt(page);

				if (pageNumber == displayPageNumber) {
					actionItems.remove(item);
					ALog.d("Remove Action Item", "Found and removed.");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ALog.d("Remove Action Item", "Not found");
				return false;
			}
		}

		// Rows are matched by their own tags rather than by index, because separators make the
		// track longer than the list in horizontal mode.
		int cnt = mTrack.getChildCount();
		for (int i = cnt - 1; i >= 0; i--) {
			View v = mTrack.getChildAt(i);

			ActionItem actionItem = (ActionItem) v.getTag();
			// Rows whose tag is null, such as separators, or whose number does not parse, throw
			// here and are skipped rather than ending the scan.
			try {
				String page = actionItem.getPageStarNumber().trim();
				int pageNumber = Integer.parseInt(page);

				if (pageNumber == displayPageNumber) {
					mTrack.removeView(v);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	public void removeAllActionItems() {
		actionItems.clear();
		mTrack.removeAllViews();
		mTrack_Empty.setVisibility(View.VISIBLE);
		mTrack.setVisibility(View.GONE);
		Resources res = mContext.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float width = 350f * (dm.densityDpi / 160f);
		float height = 50f * (dm.densityDpi / 160f);

		RelativeLayout titleBarLayout = (RelativeLayout) mRootView
				.findViewById(R.id.popup_title_bar);
		RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
				(int) width, (int) height);
		titleBarLayout.setLayoutParams(paramTitleBar);
		titleBarLayout.setBackgroundResource(R.drawable.title_bar);

		TextView currentContentsTextView = (TextView) mRootView
				.findViewById(R.id.textView_ContentsName);
		// The contents-name view is optional in the layouts, so it is only resized when present.
		// It is always placed below the title bar.
		if (null != currentContentsTextView) {
			RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
					(int) width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramContentsNameBar.addRule(RelativeLayout.BELOW,
					R.id.popup_title_bar);
			currentContentsTextView.setLayoutParams(paramContentsNameBar);
		}

		TextView totalResultTextView = (TextView) mRootView
				.findViewById(R.id.textView_comment);
		height = 30f * (dm.densityDpi / 160f);
		RelativeLayout.LayoutParams paramCommentText = new RelativeLayout.LayoutParams(
				(int) width, (int) height);
		paramCommentText.addRule(RelativeLayout.BELOW, R.id.popup_title_bar);
		totalResultTextView.setLayoutParams(paramCommentText);
	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id
	 */
	public void setRootViewId(int id) {
		// Inflated with no parent, so the root's layout params are set explicitly to wrap content
		// below. mViewMode and mCurrentContentsName must already hold their values, because they
		// decide whether the empty view is looked up and what name is shown.
		mRootView = (ViewGroup) mInflater.inflate(id, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		// Only modes 1 and 2 look up an empty view. In mode 0, mTrack_Empty is left unassigned.
		if (mViewMode == 1 || mViewMode == 2)
			mTrack_Empty = (ViewGroup) mRootView
					.findViewById(R.id.tracks_empty);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);

		mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView currentContentsTextView = (TextView) mRootView
				.findViewById(R.id.textView_ContentsName);
		// The name is set only when both the view and a name exist. Otherwise the layout's own
		// text stays.
		if (null != currentContentsTextView && null != mCurrentContentsName) {
			currentContentsTextView.setText(mCurrentContentsName);
		}

		setContentView(mRootView);
	}

	/**
	 * Set animation style
	 * 
	 * @param mAnimStyle
	 *            animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	/**
	 * Set listener on an item.
	 * 
	 * @param listener
	 *            on action item click listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		// The item joins the list before its row is built, so the size checks further down already
		// count it. A size of 1 there means this is the first item.
		actionItems.add(action);

		String title = action.getTitle();
		String pageStarNumber = action.getPageStarNumber();

		Drawable icon = null;
		String pathIcon = action.getBgPath();

		// The icon is loaded only when the path is non-empty and the file exists. Otherwise the
		// icon view is hidden.
		if (pathIcon != null && !pathIcon.isEmpty()) {
			File file = new File(pathIcon);

			if (file.exists()) {
				icon = Drawable.createFromPath(pathIcon);
			}
		}

		View container;

		// Rows use the horizontal or vertical item layout to match the popup orientation.
		if (mOrientation == HORIZONTAL) {
			container = mInflater.inflate(R.layout.action_item_horizontal, null);
		} else {
			container = mInflater.inflate(R.layout.action_item_vertical, null);
		}

		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		TextView titleStarPageNumber = (TextView) container
				.findViewById(R.id.tv_title_star_page_number);
		TextView lineBackground = (TextView) container
				.findViewById(R.id.line_background1);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			text.setText(title);

			// Level sets the title's left padding in pixels: level 1 gets 0, level 2 gets 30,
			// level 3 gets 60, and any other level gets 0. A level-3 entry thus starts 60 pixels
			// in from a level-1 entry.
			int indent = 0;
			switch (action.getLevel()) {
			case 1:
				indent = 0;
				break;
			case 2:
				indent = 30;
				break;
			case 3:
				indent = 60;
				break;
			default:
				indent = 0;
			}
			text.setPadding(indent, 0, 0, 0);

			Resources res = mContext.getResources();
			Configuration conf = res.getConfiguration();
			if (action.getLevel() > 0
					&& conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横表示、かつ目次項目の場合
				DisplayMetrics dm = res.getDisplayMetrics();
				// At 320 dpi this is 350 × 2 = 700 pixels, regardless of the title's length.
				float width = 350f * (dm.densityDpi / 160f);

				LinearLayout.LayoutParams paramContentsNameBar = new LinearLayout.LayoutParams(
						(int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(paramContentsNameBar);
			}
		} else {
			text.setVisibility(View.GONE);
		}

		// page number
		if (pageStarNumber != null && !pageStarNumber.isEmpty()) {
			// Only reached with a non-empty page star number. The else branch greys both the title
			// and the number text and shows the no-purchase label instead.
			String nombre = action.getNombre();
			titleStarPageNumber.setText(nombre);
		} else {
			text.setTextColor(Color.GRAY);
			titleStarPageNumber.setTextColor(Color.GRAY);
			titleStarPageNumber.setText(R.string.label_nopurchase);
		}

		// The divider line under each row is always drawn black.
		lineBackground.setBackgroundColor(Color.BLACK);

		// The action id and the row are captured as finals so the click listener reports this row
		// even after later items are added.
		final String actionId = action.getActionId();
		final View view = container;
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The item-click listener runs before any dismissal, so it sees the popup still
				// open.
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, view,
							actionId);
				}
				// The tag is read at click time. It is set near the end of this method, before any
				// click can arrive. Sticky items keep the popup open and leave mDidAction
				// unchanged.
				if (v.getTag() != null) {
					ActionItem item = (ActionItem) v.getTag();

					if (item.isSticky() == false) {
						mDidAction = true;
						dismiss();
					}
				}
			}
		});

		container.setFocusable(true);
		container.setClickable(true);

		// The select frame toggles this row's delete state, and the delete frame holds its delete
		// button. Both are looked up inside this row's container.
		final View deleteIconLayout = container
				.findViewById(R.id.framelayout_button_select);
		final View deleteButtonLayout = container
				.findViewById(R.id.framelayout_button_delete);

		deleteIconLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getTag() == null)
					return;

				ActionItem item = (ActionItem) v.getTag();
				boolean isEmptyHeader = false;

				// 現在、選択されたアイテムが子ビューをどれか検索
				int cnt = mTrack.getChildCount();
				View new_v = null;
				for (int i = cnt - 1; i >= 0; i--) {
					View vChild = mTrack.getChildAt(i);

					ActionItem actionItem = (ActionItem) vChild.getTag();
					if (actionItem == null)
						continue;

					// The row is found by comparing its tag with this exact ActionItem instance,
					// not by page number.
					if (item == actionItem) {
						new_v = vChild;
						break;
					}
				}

				if (new_v == null)
					return;

				ImageView im_v = (ImageView) new_v
						.findViewById(R.id.iv_delete_v);
				ImageView im_h = (ImageView) new_v
						.findViewById(R.id.iv_delete_h);

				// Set selected or not
				if (item.isSelected()) {
					im_v.setVisibility(View.GONE);
					im_h.setVisibility(View.VISIBLE);
					deleteButtonLayout.setVisibility(View.INVISIBLE);
					item.setSelected(false);
				} else {
					im_h.setVisibility(View.GONE);
					im_v.setVisibility(View.VISIBLE);
					deleteButtonLayout.setVisibility(View.VISIBLE);
					item.setSelected(true);
				}

				// Recalculate action popup size
				if (mViewMode == 1 && actionItems.size() == 0) {
					// リストに項目無し
					isEmptyHeader = true;
				}

				// An empty bookmarks list gets the fixed 350 dp header. Otherwise the header and
				// name view take the track's measured width, so they line up with the rows.
				if (isEmptyHeader) {
					Resources res = mContext.getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					float width = 350f * (dm.densityDpi / 160f);
					float height = 50f * (dm.densityDpi / 160f);

					// ポップアップの幅を350dpにセット
					RelativeLayout titleBarLayout = (RelativeLayout) mRootView
							.findViewById(R.id.popup_title_bar);
					RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
							(int) width, (int) height);
					titleBarLayout.setLayoutParams(paramTitleBar);

					titleBarLayout.setBackgroundResource(R.drawable.title_bar);

					// コンテンツ名ビューの幅を350dpにセット
					TextView contentsNameTextView = (TextView) mRootView
							.findViewById(R.id.textView_ContentsName);
					if (null != contentsNameTextView) {

						RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
								(int) width,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramContentsNameBar.addRule(RelativeLayout.BELOW,
								R.id.popup_title_bar);
						contentsNameTextView
								.setLayoutParams(paramContentsNameBar);
					}

				} else {
					Resources res = mContext.getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					// Height stays 50 dp and only the width follows the rows. For example, rows
					// measuring 600 pixels give a 600-pixel-wide title bar.
					float height = 50f * (dm.densityDpi / 160f);

					mTrack.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					int widthItems = mTrack.getMeasuredWidth();

					// ポップアップの幅を再設定
					RelativeLayout titleBarLayout = (RelativeLayout) mRootView
							.findViewById(R.id.popup_title_bar);
					RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
							widthItems, (int) height);
					titleBarLayout.setLayoutParams(paramTitleBar);

					// コンテンツ名ビューの幅を再設定
					TextView contentsNameTextView = (TextView) mRootView
							.findViewById(R.id.textView_ContentsName);
					if (null != contentsNameTextView) {

						RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
								widthItems,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramContentsNameBar.addRule(RelativeLayout.BELOW,
								R.id.popup_title_bar);
						contentsNameTextView
								.setLayoutParams(paramContentsNameBar);
					}
				}
			}
		});

		// Starts non-clickable. The edit toggle enables it only while editing.
		deleteIconLayout.setClickable(false);

		Button deleteButton = (Button) container
				.findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is told first, while the item is still in the list and its row
				// still in the track.
				if (mDeleteItemClickListener != null) {
					mDeleteItemClickListener.onDeleteItemClick(
							QuickAction.this, v);
				}

				ActionItem item = (ActionItem) v.getTag();
				// Removal goes by page number, not by instance. The item removed is the last one
				// in the list whose page star number parses to this value.
				int page = Integer.parseInt(item.getPageStarNumber());
				boolean removeRet = removeActionItem(page);
				// When the last bookmark goes, the popup is dismissed, switched to its empty view
				// at 350 dp, and shown again at the stored anchor so the window is measured
				// afresh. In other cases the header is just resized to the remaining rows.
				if (removeRet && mViewMode == 1 && actionItems.size() == 0) {
					// リストに項目無し
					dismiss();
					mTrack_Empty.setVisibility(View.VISIBLE);
					mTrack.setVisibility(View.GONE);

					Resources res = mContext.getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					float width = 350f * (dm.densityDpi / 160f);
					float height = 50f * (dm.densityDpi / 160f);

					// ポップアップの幅を350dpにセット
					RelativeLayout titleBarLayout = (RelativeLayout) mRootView
							.findViewById(R.id.popup_title_bar);
					RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
							(int) width, (int) height);
					titleBarLayout.setLayoutParams(paramTitleBar);

					titleBarLayout.setBackgroundResource(R.drawable.title_bar);

					// コンテンツ名ビューの幅を350dpにセット
					TextView contentsNameTextView = (TextView) mRootView
							.findViewById(R.id.textView_ContentsName);
					if (null != contentsNameTextView) {

						RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
								(int) width,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramContentsNameBar.addRule(RelativeLayout.BELOW,
								R.id.popup_title_bar);
						contentsNameTextView
								.setLayoutParams(paramContentsNameBar);
					}

					// アンカーをアタッチしたウィンドウの再表示
					show(mAnchorView);

				} else {
					Resources res = mContext.getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					float height = 50f * (dm.densityDpi / 160f);

					mTrack.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					int widthItems = mTrack.getMeasuredWidth();

					// ポップアップの幅を再設定
					RelativeLayout titleBarLayout = (RelativeLayout) mRootView
							.findViewById(R.id.popup_title_bar);
					RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
							widthItems, (int) height);
					titleBarLayout.setLayoutParams(paramTitleBar);

					// コンテンツ名ビューの幅を再設定
					TextView contentsNameTextView = (TextView) mRootView
							.findViewById(R.id.textView_ContentsName);
					if (null != contentsNameTextView) {

						RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
								widthItems,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramContentsNameBar.addRule(RelativeLayout.BELOW,
								R.id.popup_title_bar);
						contentsNameTextView
								.setLayoutParams(paramContentsNameBar);
					}
				}
			}
		});

		// Add Separator
		if (mOrientation == HORIZONTAL) {
			// In horizontal mode each row is preceded by an untagged separator, so the track holds
			// two children per item.
			View separator = mInflater
					.inflate(R.layout.horiz_separator, null);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			separator.setLayoutParams(params);
			separator.setPadding(5, 0, 5, 0);

			mTrack.addView(separator);
		}

		// Tags go on the row, the select frame and the delete button so each listener can get the
		// item from the view it receives.
		container.setTag(action);
		deleteIconLayout.setTag(action);
		deleteButton.setTag(action);
		mTrack.addView(container);

		// On the first item in modes 1 and 2, the empty view is swapped for the track and the
		// header is sized to the track width. Later additions do not resize here; show and the
		// other handlers do.
		if ((mViewMode == 1 || mViewMode == 2) && actionItems.size() == 1) {
			// リストに最初の項目が追加される場合
			Resources res = mContext.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			float height = 50f * (dm.densityDpi / 160f);

			mTrack_Empty.setVisibility(View.GONE);
			mTrack.setVisibility(View.VISIBLE);
			mTrack.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int widthItems = mTrack.getMeasuredWidth();

			// ポップアップの幅を再設定
			RelativeLayout titleBarLayout = (RelativeLayout) mRootView
					.findViewById(R.id.popup_title_bar);
			RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
					widthItems, (int) height);
			titleBarLayout.setLayoutParams(paramTitleBar);

			titleBarLayout.setBackgroundResource(R.drawable.title_bar);

			// コンテンツ名ビューの幅を再設定
			TextView contentsNameTextView = (TextView) mRootView
					.findViewById(R.id.textView_ContentsName);
			if (null != contentsNameTextView) {

				RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
						widthItems, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramContentsNameBar.addRule(RelativeLayout.BELOW,
						R.id.popup_title_bar);
				contentsNameTextView.setLayoutParams(paramContentsNameBar);
			}

			// Search mode also sizes the result-count line to the same width, at 30 dp high.
			if (mViewMode == 2) {
				height = 30f * (dm.densityDpi / 160f);
				TextView totalResultTextView = (TextView) mRootView
						.findViewById(R.id.textView_comment);
				RelativeLayout.LayoutParams paramCommentText = new RelativeLayout.LayoutParams(
						widthItems, (int) height);
				paramCommentText.addRule(RelativeLayout.BELOW,
						R.id.popup_title_bar);
				totalResultTextView.setLayoutParams(paramCommentText);
			}
		}
	}

	public boolean isActionItemEmpty() {
		// Gives the same result as isEmptyActionItemList.
		return actionItems.isEmpty() ? true : false;
	}

	public void setSearchWord(String _searchWord) {
		mSearchWord = _searchWord;
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned relative to
	 * the anchor view.
	 * 
	 */
	public void show(View anchor) {
		// Empty-view visibility is recomputed on every show so it matches the list after additions
		// and removals.
		if (mViewMode == 1 || mViewMode == 2) {
			if (actionItems.size() == 0) {
				mTrack_Empty.setVisibility(View.VISIBLE);
				mTrack.setVisibility(View.GONE);
			} else {
				mTrack_Empty.setVisibility(View.GONE);
				mTrack.setVisibility(View.VISIBLE);
			}
		}

		if (mViewMode == 2) {
			// A null or empty search word leaves the field's current text in place.
			if (mSearchWord != null && !mSearchWord.isEmpty()) {
				EditText editSearch = (EditText) mRootView
						.findViewById(R.id.searchEditText);
				if (null != editSearch) {
					editSearch.setText(mSearchWord);
				}
			}
		}

		// Empty lists in modes 1 and 2 get the fixed 350 dp header. Otherwise modes 0 and 2 size
		// it to the track, and mode 1 keeps whatever size the last add, toggle or delete set.
		if ((mViewMode == 1 || mViewMode == 2) && actionItems.size() == 0) {
			Resources res = mContext.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			float width = 350f * (dm.densityDpi / 160f);
			float height = 50f * (dm.densityDpi / 160f);

			// ポップアップの幅を350dpにセット
			RelativeLayout titleBarLayout = (RelativeLayout) mRootView
					.findViewById(R.id.popup_title_bar);
			RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
					(int) width, (int) height);
			titleBarLayout.setLayoutParams(paramTitleBar);

			titleBarLayout.setBackgroundResource(R.drawable.title_bar);

			// コンテンツ名ビューの幅を350dpにセット
			TextView contentsNameTextView = (TextView) mRootView
					.findViewById(R.id.textView_ContentsName);
			if (null != contentsNameTextView) {

				RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
						(int) width,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramContentsNameBar.addRule(RelativeLayout.BELOW,
						R.id.popup_title_bar);
				contentsNameTextView.setLayoutParams(paramContentsNameBar);
			}

			if (mViewMode == 2) {
				height = 30f * (dm.densityDpi / 160f);
				TextView totalResultTextView = (TextView) mRootView
						.findViewById(R.id.textView_comment);

				RelativeLayout.LayoutParams paramCommentText = new RelativeLayout.LayoutParams(
						(int) width, (int) height);
				paramCommentText.addRule(RelativeLayout.BELOW,
						R.id.popup_title_bar);
				totalResultTextView.setLayoutParams(paramCommentText);
			}
		} else {
			if (mViewMode == 0) {
				Resources res = mContext.getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				float height = 50f * (dm.densityDpi / 160f);

				mTrack.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int widthItems = mTrack.getMeasuredWidth();

				// ポップアップの幅を再設定
				RelativeLayout titleBarLayout = (RelativeLayout) mRootView
						.findViewById(R.id.popup_title_bar);
				RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
						widthItems, (int) height);
				titleBarLayout.setLayoutParams(paramTitleBar);

				titleBarLayout.setBackgroundResource(R.drawable.title_bar);

				// コンテンツ名ビューの幅を再設定
				TextView contentsNameTextView = (TextView) mRootView
						.findViewById(R.id.textView_ContentsName);
				if (null != contentsNameTextView) {

					RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
							widthItems,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramContentsNameBar.addRule(RelativeLayout.BELOW,
							R.id.popup_title_bar);
					contentsNameTextView
							.setLayoutParams(paramContentsNameBar);
				}
			} else if (mViewMode == 2) {
				Resources res = mContext.getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				float height = 50f * (dm.densityDpi / 160f);

				mTrack.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int widthItems = mTrack.getMeasuredWidth();

				// ポップアップの幅を再設定
				RelativeLayout titleBarLayout = (RelativeLayout) mRootView
						.findViewById(R.id.popup_title_bar);
				RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
						widthItems, (int) height);
				titleBarLayout.setLayoutParams(paramTitleBar);

				titleBarLayout.setBackgroundResource(R.drawable.title_bar);

				// コンテンツ名ビューの幅を再設定
				TextView contentsNameTextView = (TextView) mRootView
						.findViewById(R.id.textView_ContentsName);
				if (null != contentsNameTextView) {

					RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
							widthItems,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramContentsNameBar.addRule(RelativeLayout.BELOW,
							R.id.popup_title_bar);
					contentsNameTextView
							.setLayoutParams(paramContentsNameBar);
				}

				height = 30f * (dm.densityDpi / 160f);
				TextView totalResultTextView = (TextView) mRootView
						.findViewById(R.id.textView_comment);

				RelativeLayout.LayoutParams paramCommentText = new RelativeLayout.LayoutParams(
						widthItems, (int) height);
				paramCommentText.addRule(RelativeLayout.BELOW,
						R.id.popup_title_bar);
				totalResultTextView.setLayoutParams(paramCommentText);
			}
		}

		// The root is measured after the header sizes are set, so its width includes them.
		// rootWidth and rootHeight drive both the window width and the position.
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		setWindowWidth(rootWidth);

		preShow();

		// Cleared before showing, so only a click during this showing can suppress the dismiss
		// listener.
		mDidAction = false;

		int[] location = new int[2];

		// The anchor's bounds are taken in screen coordinates and compared against the default
		// display size.
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

		// automatically get X coord of popup (top left)
		int xPos;
		int arrowPos;
		// The popup would overflow on the right, so its right edge is aligned with the anchor's.
		// With a screen 1080 wide, anchor left 900, anchor width 100 and root 400, xPos = 900 −
		// 300 = 600. It is clamped to 0 when negative.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;

			arrowPos = anchorRect.centerX() - xPos;

		} else {
			// An anchor wider than the popup gets it centered on itself. An anchor at left 100
			// with width 600 and a root of 400 gives xPos = 400 − 200 = 200. Otherwise the left
			// edges meet.
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}

			arrowPos = anchorRect.centerX() - xPos;
		}

		// Space above is the anchor's top, and space below is what remains under its bottom. The
		// popup goes to the side with more room, and below on a tie.
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		boolean onTop = (dyTop > dyBottom) ? true : false;

		int yPos;
		if (onTop) {
			// When the popup is taller than the space above, it starts at the top of the screen and
			// the scroller's height is limited to that space minus the anchor height.
			if (rootHeight > dyTop) {
				yPos = 0;
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				// Fits above, so its bottom edge meets the anchor's top. An anchor top of 900 and
				// root height of 400 give yPos 500.
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// Below always starts at the anchor's bottom. A popup taller than that space keeps the
			// position and has its scroller height cut to the space below.
			yPos = anchorRect.bottom;

			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// The animation is chosen from the anchor's horizontal center, not from xPos.
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth
	 *            screen width
	 * @param requestedX
	 *            distance from left edge
	 * @param onTop
	 *            flag to indicate where the popup should be displayed. Set TRUE
	 *            if displayed on top of anchor view and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		// arrowPos is the anchor center shifted left by half the up arrow's measured width. With
		// ANIM_AUTO on a 1080-pixel screen, a quarter is 270 and three quarters 810, so arrowPos
		// 200 picks the left style, 480 the center style and 900 the right style. The other
		// constants pick their style directly, and onTop chooses the pop-up or pop-down variant.
		int popUpLeftStyle = R.style.Animations_PopUpMenu_Left;
		int popUpCenterStyle = R.style.Animations_PopUpMenu_Center;
		int popDownRightStyle = R.style.Animations_PopDownMenu_Right;
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? popUpLeftStyle
					: R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_REFLECT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;

		case ANIM_AUTO:
			// arrowPos exactly at a quarter counts as left, and exactly at three quarters as
			// right. Integer division makes the bound 3 * (w / 4), so on a 1081-pixel screen it is
			// 810, not 810.75.
			if (arrowPos <= screenWidth / 4) {
				mWindow.setAnimationStyle((onTop) ? popUpLeftStyle
						: R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
				mWindow.setAnimationStyle((onTop) ? popUpCenterStyle
						: R.style.Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
						: popDownRightStyle);

			}
			break;

		}
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow
	 *            arrow type resource id
	 * @param requestedX
	 *            distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		// Any id other than arrow_up shows the down arrow. The shown arrow's left margin centers
		// it on requestedX using the up arrow's width, so requestedX 300 with a 40-pixel arrow
		// gives a margin of 280. The other arrow is made invisible.
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();

		param.leftMargin = requestedX - arrowWidth / 2;

		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 *            on dismiss listener
	 */
	public void setOnDismissListener(QuickAction.OnDismissListener listener) {
		// Registers this object as the window's dismiss listener through the superclass, so
		// onDismiss runs on each dismissal and decides whether to forward it.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		// Dismissals after a non-sticky item click are not forwarded. Dismissals from the edit
		// toggle or the delete handler do reach the listener, unless such a click happened since
		// the last show.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 * 
	 */
	public interface OnActionItemClickListener {
		/**
		 * actionId is the clicked item's action id, captured when its row was added.
		 */
		public abstract void onItemClick(QuickAction source, View view,
				String actionId);
	}

	/**
	 * Listener for delete item click
	 * 
	 */
	public interface OnDeleteItemClickListener {
		/**
		 * view is the delete button that was clicked, and its tag is the row's ActionItem.
		 */
		public abstract void onDeleteItemClick(QuickAction source, View view);
	}

	/**
	 * Listener for search start
	 * 
	 */
	public interface OnSearchStartListener {
		/**
		 * Receives the search field's text when Enter is pressed.
		 */
		public abstract void onSearchStart(String searchWord);
	}

	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	public void setOnDeleteItemClickListener(OnDeleteItemClickListener listener) {
		mDeleteItemClickListener = listener;
	}

	public void setOnSearchStartListener(OnSearchStartListener listener) {
		// Only applies in view mode 2. In other modes the listener is not stored and no key
		// handler is attached.
		if (mViewMode != 2) {
			return;
		}
		mSearchStartListener = listener;

		final EditText editSearch = (EditText) mRootView
				.findViewById(R.id.searchEditText);
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, and returning true consumes it. The
				// result label is built as the label text, " (", the count, the unit text and ")",
				// so a count of 12 shows the label followed by (12 and the unit.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// Clearing first means results the listener adds through addActionItem land in
					// an empty list. The first of them swaps the empty view back for the track.
					removeAllActionItems();

					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					String txt = editSearch.getText().toString();
					mSearchStartListener.onSearchStart(txt);

					StringBuffer resultString = new StringBuffer();
					resultString.append(mContext
							.getString(R.string.text_search_result_label));
					resultString.append(" (");
					// The count is read after onSearchStart returns, so it reflects
					// setSearchResultCount calls made during that callback.
					resultString.append(String.valueOf(mSearchResultCount));
					resultString.append(mContext
							.getString(R.string.text_search_result_unit));
					resultString.append(")");

					TextView resultText = (TextView) mRootView
							.findViewById(R.id.textView_comment);
					resultText.setText(resultString.toString());

					return true;
				}
				return false;
			}
		});
	}

	public void setOnBookmarkListClickListener(View.OnClickListener listener) {
		// Only mode 0 wires the bookmark-list button. Other modes return without change.
		if (mViewMode != 0) {
			return;
		}
		Button buttonBookmark = (Button) mRootView
				.findViewById(R.id.button_bookmark_list);
		buttonBookmark.setOnClickListener(listener);
	}

	public void setOnTableOfContentsClickListener(View.OnClickListener listener) {
		// Only mode 1 wires the table-of-contents button. Other modes return without change.
		if (mViewMode != 1) {
			return;
		}
		Button buttonTOC = (Button) mRootView
				.findViewById(R.id.button_tableofcontents);
		buttonTOC.setOnClickListener(listener);
	}

	public void setOnAddBookmarkClickListener(final View.OnClickListener listener) {
		// Only mode 1 wires the add and edit buttons. Other modes return without attaching either
		// listener.
		if (mViewMode != 1) {
			return;
		}

		Button buttonAddBookmark = (Button) mRootView
				.findViewById(R.id.button_add_bookmark);
		buttonAddBookmark.setOnClickListener(listener);

		ToggleButton editBookmark = (ToggleButton) mRootView
				.findViewById(R.id.button_edit_bookmark);
		// Each toggle dismisses the popup and clears every selection. When checked it shows the
		// select frames and disables row clicks; when unchecked it hides them and restores row
		// clicks. It then shows the popup again at the stored anchor.
		editBookmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// An empty bookmarks list ignores the toggle and leaves the popup as it is.
				if (mViewMode == 1 && actionItems.size() == 0) {
					// リスト空
					return;
				}

				dismiss();

				int cnt = mTrack.getChildCount();
				for (int i = cnt - 1; i >= 0; i--) {
					View vChild = mTrack.getChildAt(i);

					ActionItem actionItem = (ActionItem) vChild.getTag();
					final View deleteIconFrame = vChild
							.findViewById(R.id.framelayout_button_select);
					final View deleteButtonFrame = vChild
							.findViewById(R.id.framelayout_button_delete);

					// Selections are reset both on entering and leaving edit mode, so no delete
					// button stays visible from an earlier edit.
					if (actionItem.isSelected()) {
						ImageView im_v = (ImageView) vChild
								.findViewById(R.id.iv_delete_v);
						im_v.setVisibility(View.GONE);
						ImageView im_h = (ImageView) vChild
								.findViewById(R.id.iv_delete_h);
						im_h.setVisibility(View.VISIBLE);

						actionItem.setSelected(false);
						deleteButtonFrame.setVisibility(View.INVISIBLE);
					}

					if (isChecked) {
						deleteIconFrame.setVisibility(View.VISIBLE);

						// The row stops taking clicks, so taps while editing reach the select
						// frame instead of the item-click listener.
						vChild.setClickable(false);
						deleteIconFrame.setClickable(true);
					} else {
						deleteIconFrame.setVisibility(View.GONE);
						deleteButtonFrame.setVisibility(View.INVISIBLE);

						vChild.setClickable(true);
						deleteIconFrame.setClickable(false);
					}
				}

				if (mViewMode == 1 && actionItems.size() == 0) {
					// リストに項目無し
					mTrack_Empty.setVisibility(View.VISIBLE);
					mTrack.setVisibility(View.GONE);

					Resources res = mContext.getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					float width = 350f * (dm.densityDpi / 160f);
					float height = 50f * (dm.densityDpi / 160f);

					// ポップアップの幅を350dpにセット
					RelativeLayout titleBarLayout = (RelativeLayout) mRootView
							.findViewById(R.id.popup_title_bar);
					RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
							(int) width, (int) height);
					titleBarLayout.setLayoutParams(paramTitleBar);

					titleBarLayout.setBackgroundResource(R.drawable.title_bar);

					// コンテンツ名ビューの幅を350dpにセット
					TextView contentsNameTextView = (TextView) mRootView
							.findViewById(R.id.textView_ContentsName);
					if (null != contentsNameTextView) {

						RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
								(int) width,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramContentsNameBar.addRule(RelativeLayout.BELOW,
								R.id.popup_title_bar);
						contentsNameTextView
								.setLayoutParams(paramContentsNameBar);
					}

				} else {
					// ヘッダー表示のサイズを調整
					Resources res = mContext.getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					float height = 50f * (dm.densityDpi / 160f);

					// The header width follows the rows as re-laid out for the new edit state,
					// keeping the 50 dp height.
					mTrack.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					int widthItems = mTrack.getMeasuredWidth();

					// ポップアップの幅を再設定
					RelativeLayout titleBarLayout = (RelativeLayout) mRootView
							.findViewById(R.id.popup_title_bar);
					RelativeLayout.LayoutParams paramTitleBar = new RelativeLayout.LayoutParams(
							widthItems, (int) height);
					titleBarLayout.setLayoutParams(paramTitleBar);

					// コンテンツ名ビューの幅を再設定
					TextView contentsNameTextView = (TextView) mRootView
							.findViewById(R.id.textView_ContentsName);
					if (null != contentsNameTextView) {

						RelativeLayout.LayoutParams paramContentsNameBar = new RelativeLayout.LayoutParams(
								widthItems,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramContentsNameBar.addRule(RelativeLayout.BELOW,
								R.id.popup_title_bar);
						contentsNameTextView
								.setLayoutParams(paramContentsNameBar);
					}
				}

				// アンカーをアタッチしたウィンドウの再表示
				show(mAnchorView);
			}
		});
	}
}
