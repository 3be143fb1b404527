/*
 * Downloads one book's files into a folder named by its book ID under the app's private files
 * directory, then unpacks them and records the download. doInBackground first sums the content
 * lengths of contents.xml and every chapter zip to scale progress, recreates the book folder,
 * fetches contents.xml and index.txt, then streams each chapter zip while mDownloading stays true.
 * onPostExecute, on the UI thread, renames the files, starts an UnZipTask per zip, updates
 * database flags and refreshes the lists in ListBookOnClientActivity, or shows an error dialog.
 * mHasError and mDownloading carry the outcome from the background phase to the UI phase.
 */
package jp.co.garvarex.xpviewer.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.java.zipfile.UnZipTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import jp.co.garvarex.xpviewer.AndroidUtil;
import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.model.Ebooks;
import jp.co.garvarex.xpviewer.readxml.XMLParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SimpleFileDownloadTask extends
AsyncTask<Void, Integer, Void> {

	private static final String TAG = SimpleFileDownloadTask.class
			.getSimpleName();
	private ProgressDialog progressDialog = null;
	/**
	 * Set by doInBackground when a path resolves outside its folder or a chapter download throws;
	 * onPostExecute reads it to choose between unpacking and the error dialog.
	 */
	private boolean mHasError = false;
	/**
	 * Volatile because setDownloading can be called from another thread while the copy loop reads
	 * it; false means the user cancelled, and onPostExecute also clears it after recording a
	 * finished download.
	 */
	private volatile boolean mDownloading = true;
	private OnDownloadCompletedListener mDownloadCompletedListener = null;

	/**
	 * Chunk size of 4096 bytes for the network-to-file copies in this class.
	 */
	private static int IO_BUFFER_SIZE = 4 * 1024;
	final BooksInfo mInfo;
	private Context mContext;

	/**
	 * Set in doInBackground and reused by onPostExecute to list, rename and unzip the downloaded
	 * files.
	 */
	private File bookDirectory;

	public SimpleFileDownloadTask(Context context, BooksInfo info) {
		mInfo = info;
		mContext = context;
	}

	/**
	 * Called from onPostExecute only when no error occurred and the download was not cancelled,
	 * after the database flags are written.
	 */
	public interface OnDownloadCompletedListener {

		/**
		 * Call back this method when download book complete
		 */
		public void OnDownloadCompleted();
	}

	/**
	 * Set downloading flag
	 * 
	 * @param downloading
	 */
	public void setDownloading(boolean downloading) {
		// Passing false makes the chapter copy loop stop after its current buffer, delete that
		// partial zip, and makes onPostExecute skip unpacking.
		mDownloading = downloading;
	}


	@Override
	protected void onPreExecute() {
		mDownloading = true;
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		// Neither touch nor back can dismiss the dialog, so it stays up until onPostExecute closes
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(mContext.getResources().getString(
				R.string.loading_text));
		// Any exception from showing the dialog is ignored so the background work still starts.
		try {
			progressDialog.show();
		} catch (Exception e) {
		}

	}

	@Override
	protected Void doInBackground(Void... params) {

		// total counts only chapter zip bytes while lenghtOfFile also includes contents.xml, so
		// the published percentage ends a little below 100: with contents.xml at 2000 bytes and
		// two zips of 49000 bytes, the last update is 98000 * 100 / 100000 = 98.
		long total = 0L;
		int lenghtOfFile = 0;
		URLConnection conn;
		URL url = null;
		// get(0) here means the chapter list must hold at least one entry.
		Log.d(TAG, "Starting download for " + mInfo.getmListChapterEntity()
				.get(0).getChapterId().concat(".zip"));
		mInfo.setDownloadState(BooksInfo.DownloadState.DOWNLOADING);
		// This first pass only connects to read each content length; the bodies are read in the
		// later loop. URLs are built by plain concatenation, so mContentsURL must end where a file
		// name can be appended.
		for (int i = 0; i < mInfo.getmListChapterEntity().size(); i++) {
			try {
				url = new URL(mInfo.getmContentsURL().concat(
						mInfo.getmListChapterEntity().get(i).getChapterId()
						+ ".zip"));
				// contents.xml is counted once, on the first chapter.
				if (i == 0) {
					// Get the size of contents xml
					URL urlCT = new URL(mInfo.getmContentsURL().concat("contents.xml"));
					final URLConnection connCT = urlCT.openConnection();
					connCT.connect();
					lenghtOfFile += connCT.getContentLength();
				}
				// Get the size of each file to calculate downloaded percentage.
				conn = url.openConnection();
				conn.connect();

				lenghtOfFile += conn.getContentLength();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mInfo.setSizeBook(lenghtOfFile);

		File appDataDir = mContext.getFilesDir();
		bookDirectory = new File(appDataDir.getAbsolutePath().concat("/")
				.concat(mInfo.getmBookID()));
		// Stops with an error if the book ID resolves the folder outside the files directory, for
		// example through a parent path segment.
		if (!isWithin(appDataDir, bookDirectory)) {
			mHasError = true;
			return null;
		}
		// An existing folder for this book is renamed with a _bk suffix and then deleted, so the
		// download starts from an empty folder.
		if(bookDirectory.exists()){
			String bkPath = bookDirectory.getPath().concat("_bk");
			File bk = new File(bkPath);
			bookDirectory.renameTo(bk);
			AndroidUtil.deleteDirAndFile(bk);
		}
		
		// A failed mkdirs is only logged; the file writes below then fail on their own.
		if(!bookDirectory.mkdirs()) {
			Log.d("XPViewer_debug", "mkdirs() Failed!!");
		}
		// Gives execute (directory search) permission to all users, not just the owner.
		bookDirectory.setExecutable(true, false);
		
		
		// Download contents xml file into device
		String urlContents = mInfo.getmContentsURL().concat("contents.xml");
		// The result is ignored; if the fetch fails, the book folder simply has no contents.xml.
		getXmlFromUrlWriteToFile(urlContents,
				bookDirectory.toString().concat("/contents.xml"));

		// Download index text file into device
		String urlIndexList = mInfo.getmContentsURL().concat("index.txt");
		String localIndexList = bookDirectory.toString().concat("/index.txt");

		InputStream inputStream = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// index.txt is requested with POST, unlike contents.xml, and written only on status
			// 200; any other status or exception leaves no index.txt and the chapter downloads
			// still run.
			HttpPost httpPost = new HttpPost(urlIndexList);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				inputStream = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));

				OutputStream fileOutStream = new BufferedOutputStream(
						new FileOutputStream(localIndexList));
				byte[] buffer = new byte[IO_BUFFER_SIZE];
				int size = -1;
				while ((size = inputStream.read(buffer)) != -1) {
					fileOutStream.write(buffer, 0, size);
				}
				fileOutStream.flush();
				fileOutStream.close();
				inputStream.close();

			}

		} catch (UnsupportedEncodingException e) {
			// for an invalid url...
		} catch (ClientProtocolException e) {
			// for a client protocol error...
		} catch (IOException e) {
			// for a network problem...
		}

		// Download the zip file of each chapter
		for (int i = 0; i < mInfo.getmListChapterEntity().size(); i++) {
			// Each chapter is saved as its chapter ID plus .zip, and the same containment check
			// stops the task if that name escapes the book folder.
			File mypath = new File(bookDirectory, mInfo.getmListChapterEntity()
					.get(i).getChapterId().concat(".zip"));
			if (!isWithin(bookDirectory, mypath)) {
				mHasError = true;
				return null;
			}

			try {
				// A new connection is opened here; the one from the size pass is not reused.
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(
						mInfo.getmContentsURL().concat(
								mInfo.getmListChapterEntity().get(i)
								.getChapterId() + ".zip"))
				.openConnection();

				// Get input stream of file
				InputStream input = new BufferedInputStream(
						urlConnection.getInputStream());
				// Create output stream.
				OutputStream fileOutStream = new BufferedOutputStream(
						new FileOutputStream(mypath));

				byte[] buffer = new byte[IO_BUFFER_SIZE];
				int size = -1;
				// mDownloading is checked after each read, so a cancel takes effect within one
				// buffer.
				while ((size = input.read(buffer)) != -1 && mDownloading) {
					total += size;
					fileOutStream.write(buffer, 0, size);
					// Progress is published once per buffer, as a whole-number percentage of the
					// summed size.
					publishProgress((int) (total * 100 / lenghtOfFile));
				}

				fileOutStream.flush();
				fileOutStream.close();

				input.close();

				// A zip interrupted by a cancel is deleted rather than left partly written.
				if (!mDownloading) {
					mypath.delete();
				}

			} catch (Exception e) {
				// Notify has some error happened!
				mHasError = true;
				// Any exception ends the whole task with mHasError set; chapters already written
				// stay on disk.
				return null;
			}
		}

		// Downloading was completed, unless the user cancelled it.
		if (mDownloading) {
			// COMPLETE is set only when the user did not cancel.
			mInfo.setDownloadState(BooksInfo.DownloadState.COMPLETE);
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Zero percent is not shown, so the loading text stays until the first non-zero value.
		if (values[0] > 0) {
			String msg = mContext.getResources().getString(R.string.downloaded)
					+ ": " + values[0] + "%";
			progressDialog.setMessage(msg);

		}
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// On cancel the dialog is closed and nothing is unpacked or recorded; exceptions from
			// the dialog are ignored.
			if (!mDownloading) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				return;
			}
		} catch (Exception e) {
		}

		if (!mHasError) {

			mInfo.setDownloadState(BooksInfo.DownloadState.COMPLETE);

			// Rename updated chapter
			File[] updatedFiles = bookDirectory.listFiles();
			for (int x = 0; x < updatedFiles.length; x++) {
				// Every occurrence of temp is removed from the name, so ch01temp.zip becomes
				// ch01.zip; a name without it is renamed onto itself.
				String filename = updatedFiles[x].getName().replace("temp", "");
				File from = new File(bookDirectory, updatedFiles[x].getName());
				File to = new File(bookDirectory, filename);
				if (from.exists()) {
					from.renameTo(to);
				}
			}

			Ebooks book = new Ebooks();
			book.setBookID(mInfo.getmBookID());
			book.setBookChapterCount(String.valueOf(mInfo.getmListChapterEntity().size()));
			book.setBookName(mInfo.getBookName());

			// Create UnZipTask
			File[] files = bookDirectory.listFiles();

			for (int i = 0; i < files.length; i++) {
				String sourceFile = bookDirectory.toString().concat(
						"/" + files[i].getName());
				// Any path containing .zip is unpacked into a folder named after the file minus
				// its last four characters, so ch01.zip goes to bookDirectory/ch01/.
				if(sourceFile.contains(".zip")){
					String dirDes = bookDirectory.toString().concat(
							"/" + files[i].getName().substring(0,
									files[i].getName().length() - 4) + "/");
	
					String[] taskParams = new String[2];
					taskParams[0] = sourceFile;
					taskParams[1] = dirDes;
	
					// Each zip gets its own UnZipTask on the thread pool, so several can unpack at
					// once and may still be running when this method returns.
					new UnZipTask(mContext, mInfo, null).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, taskParams);
				}
			}
			
			
			
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}

			// Downloading complete without any canceling from user
			if (mDownloading) {

				// Marks the book and all its chapters as downloaded, then clears its deleted and
				// updated flags.
				DatabaseTransactions.getInstance(mContext)
				.updateDownloadedEbook(mInfo.getmBookID(), true);

				DatabaseTransactions.getInstance(mContext)
				.updateAllDownloadedChapter(mInfo.getmBookID(),
						true);

				mDownloading = false;
				DatabaseTransactions.getInstance(mContext).updateDeletedEbook(
						mInfo.getmBookID(), false);
				DatabaseTransactions.getInstance(mContext).updateUpdatedEbook(
						mInfo.getmBookID(), false);

				if (mDownloadCompletedListener != null) {
					mDownloadCompletedListener.OnDownloadCompleted();
				}
			}

			// refresh purchased list
			ListBookOnClientActivity.sharedInstance()
			.displayPurchasedBooks();
			ListBookOnClientActivity.sharedInstance()
			.displayFavoriteBooks();
			ListBookOnClientActivity.sharedInstance()
			.loadHistoryReadingBooks();
			
		}
		// An error occur while downloading contents
		else {
			if (progressDialog.isShowing()){
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}

			// ebook download will fail
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder.setTitle(mContext
					.getString(R.string.error_title_download_contents));
			alertDialogBuilder.setMessage(mContext
					.getString(R.string.error_message_download_contents));
			// The OK button only closes the dialog.
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	/**
	 * Works only after onPreExecute has created progressDialog.
	 */
	public void showDialogMessage(String resMessage) {
		progressDialog.setTitle("Downloading");
		progressDialog.setMessage(resMessage);
		progressDialog.show();
	}

	public void closeDialogMessage() {
		progressDialog.dismiss();
	}

	

	/**
	 * Returns null if the target's parent folder is missing or the status is not 200; otherwise,
	 * including after a caught exception, it returns an empty string.
	 */
	public String getXmlFromUrlWriteToFile(String url, String target) {
		File f = new File(target);
		File parent = f.getParentFile();
		if(parent != null && !parent.exists()){
			Log.d("XPViewer_debug", "no-parent!!");
			return null;
		}
		
		InputStream inputStream = null;
		StringBuilder sb = new StringBuilder();
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));

				OutputStream fileOutStream = new BufferedOutputStream(
						new FileOutputStream(target));
				byte[] buffer = new byte[IO_BUFFER_SIZE];
				int size = -1;
				while ((size = inputStream.read(buffer)) != -1) {
					fileOutStream.write(buffer, 0, size);
				}
				fileOutStream.flush();
				fileOutStream.close();
				inputStream.close();

			} else {
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	public void getDataContentXml(String path) {
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(parseXml(path));

		NodeList node_chapters = doc.getElementsByTagName("chapter");
		for (int i = 0; i < node_chapters.getLength(); i++) {
		}
	}

	/**
	 * Reads the whole file at the given path into a String through readTextFile.
	 */
	public String parseXml(String pathToFileXml) {
		InputStream in = null;
		try {
			in = new FileInputStream(pathToFileXml);
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}

		return readTextFile(in);
	}

	/**
	 * Copies the stream in 1024-byte chunks into memory, closes it, and decodes the bytes with the
	 * platform default charset.
	 */
	public String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream.toString();
	}

	public void setOnDownloadCompletedListener(
			OnDownloadCompletedListener listener) {
		mDownloadCompletedListener = listener;
	}

	/**
	 * Canonical paths resolve parent segments and symbolic links; appending the separator means
	 * /files/abc is not inside /files/ab, and a folder is not inside itself. Any IOException
	 * counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
