/*
 * Opens a chapter PDF with MuPDFCore and renders every page once at the size given by ItemRects,
 * behind a spinner that cannot be cancelled. onPreExecute shows the dialog and builds pdfCore on
 * the UI thread from the files directory, chapter path and file name. doInBackground then draws
 * each page and releases the core, and onPostExecute dismisses the dialog.
 */
package jp.co.garvarex.xpviewer.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;
import java.util.HashMap;

import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.ItemRects;

public class TaskSplitPdf2Bitmap extends AsyncTask<Void, Integer, Void> {

	private Context mContext;
	private String mPathToChapter;
	private String mPdfFileName;
	private ItemRects mItemRectPDFInXml;
	private MuPDFCore pdfCore;
	private ProgressDialog progress;

	public TaskSplitPdf2Bitmap(Context context, String pathToChapter, String pdfFileName, ItemRects itemRectPDFInXml,
			HashMap<String, Chapters> chapter) {
		this.mContext = context;
		this.mPathToChapter = pathToChapter;
		this.mPdfFileName = pdfFileName;
		this.mItemRectPDFInXml = itemRectPDFInXml;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// pdfCore is created in onPreExecute, which finishes on the UI thread before this method
		// runs. It stays null when the PDF cannot be opened.
		if (pdfCore == null) {
			return null;
		}
		for (int i = 0; i < pdfCore.countPages(); i++) {
			
			// The size is cut to whole pixels and is the same for every page.
			int witdh = (int) mItemRectPDFInXml.getWidth();
			int height = (int) mItemRectPDFInXml.getHeight();
			// Each page bitmap is recycled as soon as it is drawn, so at most one is held in
			// memory at a time.
			Bitmap bmImage = pdfCore.drawPage(i, witdh, height, 0, 0, witdh, height, mPathToChapter);
		    if (bmImage != null) {
		        bmImage.recycle();
		    }
			publishProgress(i);
		}
		// The core is released only on this path, after every page has been drawn.
		pdfCore.onDestroy();
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress = new ProgressDialog(mContext);
		progress.setTitle("Please Wait!!!");
		progress.setMessage("Loading data ...");
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		try {
			File appDataDir = mContext.getFilesDir();
			pdfCore = new MuPDFCore(appDataDir.getAbsolutePath()
					.concat("/").concat(mPathToChapter.concat("/")).concat(mPdfFileName), mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Clearing progress after dismissing means a later call finds nothing to dismiss.
		if ((progress != null) && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}
}
