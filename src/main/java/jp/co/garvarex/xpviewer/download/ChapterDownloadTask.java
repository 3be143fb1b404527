/*
 * Downloads one chapter archive of an ebook into a per-book folder in app storage, together with
 * the book's contents.xml, while a non-cancellable progress dialog shows percent done.
 * onPreExecute shows the dialog, and doInBackground reads the reported sizes of both resources,
 * saves contents.xml, then streams the archive in 4 KB chunks and publishes progress.
 * onPostExecute then either only closes the dialog (stopped), or unpacks archives, updates
 * database flags and refreshes the book lists (success), or shows an error alert. mDownloading is
 * cleared through setDownloading from another thread to stop the copy. mHasError carries failures
 * from the background step to the UI step.
 */
package jp.co.garvarex.xpviewer.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.java.zipfile.UnZipChapterTask;

import java.io.BufferedInputStream;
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
import java.net.URL;
import java.net.URLConnection;

import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.customview.ChapterDetail;
import jp.co.garvarex.xpviewer.model.Ebooks;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChapterDownloadTask extends AsyncTask<Void, Integer, Void> {
	final ChapterDetail mInfo;
	private Context mContext;
	private File bookDirectory;
	private ProgressDialog progressDialog = null;
	private static int IO_BUFFER_SIZE = 4096;
	/**
	 * Set by any exception while reading sizes or copying the archive; a failure saving
	 * contents.xml is only logged and leaves it false.
	 */
	private boolean mHasError = false;
	private Ebooks mBook;
	/**
	 * Volatile because setDownloading may clear it while doInBackground reads it once per chunk;
	 * false means the user stopped the download.
	 */
	private volatile boolean mDownloading = true;

	public ChapterDownloadTask(Context pContext, ChapterDetail pInfo, Ebooks pBook) {
		mInfo = pInfo;
		mContext = pContext;
		mBook = pBook;
	}

	/**
	 * Passing false stops the running copy loop; the partial archive is then deleted and
	 * onPostExecute only dismisses the dialog.
	 */
	public void setDownloading(boolean pDownloading) {
		mDownloading = pDownloading;
	}
	@Override
	protected void onPreExecute() {
		// Reset here, so a setDownloading(false) made before execute has no effect.
		mDownloading = true;

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(mContext.getResources().getString(R.string.loading_text));
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Sum of the Content-Length of contents.xml and of the archive, used as the progress
		// denominator: with 1000 and 9000 bytes it is 10000, so 4500 copied archive bytes publish
		// 45.
		int lenghtOfFile = 0;
		long total = 0;

		// These connections are used only to read sizes; the archive is fetched again below.
		try {
			URL contentsUrl = new URL(mBook.getBookContentURL().concat("contents.xml"));
			URLConnection contentsConnection = contentsUrl.openConnection();
			contentsConnection.connect();
			lenghtOfFile += contentsConnection.getContentLength();

			URL url = new URL(mInfo.contentUrl);
			URLConnection conection = url.openConnection();
			conection.connect();
			lenghtOfFile += conection.getContentLength();
		} catch (IOException e) {
			mHasError = true;
			e.printStackTrace();
		}

		File appDataDir = mContext.getFilesDir();
		// Folder under the app's private files directory, named by ebookId.
		bookDirectory = new File(appDataDir.getAbsolutePath().concat("/").concat(mInfo.ebookId));
		if (!bookDirectory.exists()) {
			bookDirectory.mkdirs();
		}

		String contentsInfoFile = mBook.getBookContentURL().concat("contents.xml");
		// Saved before the archive, and its result is not checked.
		getXmlFromUrlWriteToFile(contentsInfoFile, bookDirectory.toString().concat("/contents.xml"));
		// Archive named after the chapter, e.g. chapterId 7 gives 7.zip.
		File mypath = new File(bookDirectory, mInfo.chapterId.concat(".zip"));
		try {
			URL url = new URL(mInfo.contentUrl);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			// Reads through url.openStream, which opens its own connection rather than reading
			// from conexion.
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(mypath);

			byte data[] = new byte[IO_BUFFER_SIZE];

			int count;

			while ((count = input.read(data)) != -1) {
				// When stopped, the chunk just read is dropped before it is counted or written.
				if (!mDownloading) {
					break;
				}
				total += count;
				output.write(data, 0, count);
				publishProgress((int) (total * 100 / lenghtOfFile));
			}

			output.flush();
			output.close();
			input.close();

			// a cancelled download leaves no partial archive behind
			if(!mDownloading) {
				mypath.delete();
			}

		} catch (Exception e) {
			mHasError = true;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// A value of zero is not shown, so the loading text stays until the first nonzero
		// percentage.
		if (values[0] > 0) {
			String msg = new StringBuilder(mContext.getResources().getString(R.string.downloaded)).append(": ").append(values[0]).append("%").toString();
			progressDialog.setMessage(msg);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Void result) {
		if (!mDownloading)
		{
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}else {
			if (!mHasError) {
				// strip the "temp" marker from downloaded file names
				File[] updatedFiles = bookDirectory.listFiles();
				for (int i = 0; i < updatedFiles.length; i++) {
					String filename = updatedFiles[i].getName().replace("temp", "");
					File from = new File(bookDirectory, updatedFiles[i].getName());
					File to = new File(bookDirectory, filename);
					// The result of renameTo is ignored; names without the marker map to
					// themselves.
					if (from.exists())
						from.renameTo(to);
				}

				File[] files = bookDirectory.listFiles();
				for (int j = 0; j < files.length; j++) {
					String sourceFile = bookDirectory.toString().concat("/" + files[j].getName());
					// Each name containing .zip is unpacked by its own UnZipChapterTask, and
					// removing the last four characters names the target folder: 7.zip becomes
					// bookDirectory/7/.
					if (sourceFile.contains(".zip")) {
						String dirDes = bookDirectory.toString().concat("/" + files[j].getName().substring(0, files[j].getName().length() - 4) + "/");
						String[] taskParams = { sourceFile, dirDes };
						new UnZipChapterTask(mContext,mInfo).execute(taskParams);
					}
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (mDownloading) {
					// Marks the chapter downloaded and clears the book's deleted and updated flags
					// before the lists are refreshed.
					DatabaseTransactions.getInstance(mContext).updateDownloadedChapter(mInfo.ebookId, mInfo.chapterId, true);
					mDownloading = false;
					DatabaseTransactions.getInstance(mContext).updateDeletedEbook(mInfo.ebookId, false);
					DatabaseTransactions.getInstance(mContext).updateUpdatedEbook(mInfo.ebookId, false);
				}

				// Reloads the three book lists of the shared activity instance; this runs on the
				// UI thread, as onPostExecute does.
				ListBookOnClientActivity.sharedInstance().loadHistoryReadingBooks();
				ListBookOnClientActivity.sharedInstance().displayPurchasedBooks();
				ListBookOnClientActivity.sharedInstance().displayFavoriteBooks();

			} else {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// The alert's OK button only closes it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
				alertDialogBuilder.setTitle(mContext.getString(R.string.error_title_download_chapter));
				alertDialogBuilder.setMessage(mContext.getString(R.string.error_message_download_chapter));
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}

	/**
	 * Needs the dialog created in onPreExecute; before that, progressDialog is null.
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
	 * Sends a GET and, on status 200, writes each line decoded as UTF-8 to the file in the
	 * platform default encoding, without the terminators that readLine strips. Returns null for
	 * other statuses and otherwise an empty string, because builder is never appended to, even
	 * after a logged exception.
	 */
	public String getXmlFromUrlWriteToFile(String url, String file) {
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient client = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content,"UTF-8"));

				String line;
				OutputStream fos = new FileOutputStream(file);

				while ((line = reader.readLine()) != null) {
					fos.write(line.getBytes());
				}
				content.close();
				fos.close();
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
		return builder.toString();
	}

	public void getDataContentXml(String path) {
	}

	/**
	 * Opens the file and returns its whole text through readTextFile.
	 */
	public String parseXml(String pathToFileXml) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(pathToFileXml);
		} catch (IOException e) {
		}
		return readTextFile(inputStream);

	}

	/**
	 * Copies the stream into memory in 1 KB chunks and decodes it with the platform default
	 * charset; after an IOException it returns whatever was read up to that point.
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
}
