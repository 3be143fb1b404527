/*
 * Binds bookmarks to rows of list_bookmark_row, showing each one's page thumbnail, title and page
 * number. A row is inflated only when none is offered for reuse. Its child views are cached in a
 * ViewHolder tag, so later bindings just overwrite the three values.
 */
package jp.co.garvarex.xpviewer.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.garvarex.xpviewer.R;

public class ListBookmarkAdapter extends ArrayAdapter<Bookmark> {
	public ListBookmarkAdapter(Context context, int resource, List<Bookmark> objects) {
		super(context, resource, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Bookmark bookmark = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView =
			LayoutInflater.from(getContext()).inflate(R.layout.list_bookmark_row, null);
			holder = new ViewHolder();
			holder.pageThumbnailImage = (ImageView) convertView.findViewById(R.id.pageThumbnailImage);
			holder.pageTitleText = (TextView) convertView.findViewById(R.id.pageTitleText);
			holder.pageNumberText = (TextView) convertView.findViewById(R.id.pageNumberText);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Every value is rewritten on each call because a recycled row still shows the previous
		// bookmark.
		holder.pageThumbnailImage.setImageDrawable(bookmark.pageThumbnail);
		holder.pageTitleText.setText(bookmark.pageTitle);
		holder.pageNumberText.setText(bookmark.pageNumber);

		return convertView;
	}





	/**
	 * Built once per inflated row and kept as the row's tag.
	 */
	private class ViewHolder {
		ImageView pageThumbnailImage;
		TextView pageTitleText;
		TextView pageNumberText;
	}

}
