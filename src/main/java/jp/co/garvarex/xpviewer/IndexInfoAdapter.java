/*
 * Binds IndexInfo entries to list rows, showing each entry's thumbnail, level-indented title and
 * page label. When checked mode is on, rows whose layout has a select area show a toggle and a
 * delete button. Delete removes the bookmark for contentsId and the entry from the adapter.
 * Ordinary item clicks are disabled in that mode, and setContentsId must be called before a delete
 * has a target.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.garvarex.xpviewer.config.DatabaseTransactions;

public class IndexInfoAdapter extends ArrayAdapter<IndexInfo> {
	private Context mContext;
	private int mItemResourceId;
	private LayoutInflater mInflater;
	/**
	 * The same list object backs the ArrayAdapter, so remove() in the delete handler also shrinks
	 * it.
	 */
	List<IndexInfo> mIndexList;
	private boolean mChecked = false;
	// 目次画面の目次削除用
	private String mContentsId = null;

	public IndexInfoAdapter(Context context, int itemResourceId,
			List<IndexInfo> objects) {
		super(context, itemResourceId, objects);

		mContext = context;
		mItemResourceId = itemResourceId;
		mIndexList = objects;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old visibility, so each state below is set again on every bind.
		View v = (convertView != null) ? convertView : mInflater.inflate(
				mItemResourceId, null);

		final IndexInfo indexInfo = mIndexList.get(position);

		ImageView thumbnailImage = (ImageView) v
				.findViewById(R.id.thumbnail_image);
		Drawable thumbnailDrawable = indexInfo.getThumbnailImage(mContext);
		thumbnailImage.setImageDrawable(thumbnailDrawable);

		String indexTitle = indexInfo.getPageTitle();
		int paddingLength = 0;
		if (indexTitle != null && !indexTitle.isEmpty()) {
			((TextView) v.findViewById(R.id.title)).setText(indexTitle);

			// Level 1 gets 0 px, 2 gets 30 px and 3 gets 60 px; any other level keeps the initial
			// 0.
			switch (indexInfo.getPageLevel()) {
			case 1:
				paddingLength = 0;
				break;
			case 2:
				paddingLength = 30;
				break;
			case 3:
				paddingLength = 60;
				break;
			}

			((TextView) v.findViewById(R.id.title)).setPadding(paddingLength,
					0, 0, 0);
		}

		((TextView) v.findViewById(R.id.display_page_no)).setText(indexInfo
				.getNombre());

		final View deleteIconLayout = v.findViewById(R.id.framelayout_button_select);
		// Layouts without the select area get no delete controls at all.
		if (deleteIconLayout !=null) {
			// The tag ties the view to the entry bound now, so clicks still act on the right entry
			// after the row is recycled.
			deleteIconLayout.setTag(indexInfo);

			final View deleteButtonLayout = v
					.findViewById(R.id.framelayout_button_delete);
			final ImageView deleteImage_V = (ImageView) v
					.findViewById(R.id.iv_delete_v);
			final ImageView deleteImage_H = (ImageView) v
					.findViewById(R.id.iv_delete_h);
			;

			// A selected entry shows the V image and the delete button; leaving checked mode
			// clears the selection of each row as it is rebound.
			if (mChecked) {
				deleteIconLayout.setVisibility(View.VISIBLE);

				if (indexInfo.isSelected()) {
					deleteImage_H.setVisibility(View.GONE);
					deleteImage_V.setVisibility(View.VISIBLE);
					deleteButtonLayout.setVisibility(View.VISIBLE);
				} else {
					deleteImage_V.setVisibility(View.GONE);
					deleteImage_H.setVisibility(View.VISIBLE);
					deleteButtonLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				deleteIconLayout.setVisibility(View.GONE);
				deleteImage_V.setVisibility(View.GONE);
				deleteImage_H.setVisibility(View.VISIBLE);
				deleteButtonLayout.setVisibility(View.INVISIBLE);
				indexInfo.setSelected(false);
			}

			deleteIconLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final IndexInfo tagIndexInfo = (IndexInfo) v.getTag();

					if (tagIndexInfo.isSelected()) {
						deleteImage_V.setVisibility(View.GONE);
						deleteImage_H.setVisibility(View.VISIBLE);
						deleteButtonLayout.setVisibility(View.INVISIBLE);
						tagIndexInfo.setSelected(false);
					} else {
						deleteImage_H.setVisibility(View.GONE);
						deleteImage_V.setVisibility(View.VISIBLE);
						deleteButtonLayout.setVisibility(View.VISIBLE);
						tagIndexInfo.setSelected(true);
					}
				}
			});

			final View deleteButton = v.findViewById(R.id.button_delete);
			deleteButton.setTag(indexInfo);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IndexInfo tagIndexInfo = (IndexInfo) v.getTag();
					DatabaseTransactions databaseTransactions = DatabaseTransactions
							.getInstance(mContext);
					int deleteDisplayPageNo = tagIndexInfo.getPageNumber();
					// Converts the 1-based page to a 0-based index: page 15 deletes bookmark index
					// 14.
					int deletePageIndex = deleteDisplayPageNo - 1;
					databaseTransactions.deleteBookmark(mContentsId,
							deletePageIndex);
					IndexInfoAdapter.this.remove(tagIndexInfo);
				}
			});
		}

		return v;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public void setContentsId(String contentsId) {
		mContentsId = contentsId;
	}

	// Adapter
	@Override
	public boolean areAllItemsEnabled() {
		// In checked mode only the row's own buttons respond; the list items themselves are
		// disabled.
		return !mChecked;
	};

	@Override
	public boolean isEnabled(int position) {
		return !mChecked;
	};
}
