/*
 * AsyncTask that shows the book's thumbnail URL in a long toast when it is constructed and marks
 * the BooksInfo as DOWNLOADING before it runs; its background step does nothing.
 */
package jp.co.garvarex.xpviewer.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class FileCutImageTask extends AsyncTask<Void, Integer, Void> {
	final BooksInfo mInfo;
	private Context mContext;

	public FileCutImageTask(Context context, BooksInfo info) {
		mInfo = info;
		mContext = context;
		Toast.makeText(mContext, info.getmThumbnailUrl(), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPreExecute() {
		mInfo.setDownloadState(BooksInfo.DownloadState.DOWNLOADING);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
