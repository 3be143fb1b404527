/*
 * Unpacks a chapter archive into a destination folder, renders the pages of the PDF it contains
 * and records the chapter in the database. doInBackground clears the destination path and extracts
 * each zip entry through unzipEntry, which relies on entryFile to keep every path inside the
 * destination. It then runs UnzipUtil over the same archive, deletes the archive and passes the
 * destination to onProgressUpdate on the UI thread, which starts a second AsyncTask that renders
 * the pages with MuPDFCore. If every step succeeded, onPostExecute inserts the chapter, its pages,
 * page text and overlay items, and marks the book downloaded when every chapter record reports
 * downloaded. The progress dialog is shared: the render task closes it once mUnzipping is false,
 * and onPostExecute closes it after an error.
 */
package com.java.zipfile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.base.ContentsUtil;
import jp.co.garvarex.xpviewer.config.Chapters_;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.customview.ChapterDetail;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.Comments;
import jp.co.garvarex.xpviewer.model.OverlayItems;
import jp.co.garvarex.xpviewer.model.Pages;
import jp.co.garvarex.xpviewer.readxml.ReadChapters;

/**
 * AsyncTask that unzips a downloaded chapter archive, generates the page views
 * from its PDF and stores the chapter and its pages in the database
 * 
 * 
 */
public class UnZipChapterTask extends AsyncTask<String, String, Boolean>{

	/** Context for app */
	private Context mContext;

	// ProgressDialog
	private ProgressDialog mProgressDialog;
	
	/**
	 * Created in each doInBackground run; if its isCloseUnzip result is false, the run fails.
	 */
	private UnzipUtil mUnzipUtil = null;
	
	/**
	 * Set true only as the last step of a fully successful doInBackground; onPostExecute and
	 * getStatusUnzip read it.
	 */
	private boolean completed =false;
	
	private String destinationPath;
	
	private String filePath;
	
	/**
	 * Assigned only after both unzip passes succeed, and it must be set before deleteFileZip,
	 * which reads it.
	 */
	private String mZipFile;
	
	/**
	 * Supplies ebookId and chapterId, and its isDownloaded flag is set after a successful run.
	 */
	private ChapterDetail mInfo;
	
	/** Define book id */
	private String mBookID;
	/** Define chapter's ID */
	private String chapterID;
	
	/**
	 * info must not be null, because its ebookId is read at once.
	 */
	public UnZipChapterTask(final Context context, ChapterDetail info){
		this.mContext = context;
		this.mInfo = info;
		this.mBookID = info.ebookId;
	}

	@Override
	protected void onPreExecute() {
		// init and show loadProgressDialog
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.unzipping_text));
		// Disable outside click to dismiss
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Disable back button to dismiss
		mProgressDialog.setCancelable(false);
		// An exception from show() is swallowed, so unzipping still runs without a visible dialog.
		try {
			mProgressDialog.show();
		} catch (Exception e) {

		}
		
	}// end onPreExecute()

	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is the archive path and params[1] the destination folder; these reads sit
		// outside the try block.
		this.filePath = params[0];
		this.destinationPath = params[1];

		// File.delete removes only a file or an empty folder, so a non-empty existing folder stays
		// and extraction writes into it.
		File temp = new File(destinationPath);
		if(temp.exists()){
			temp.delete();
		}
		
		File archive = new File(filePath);
		 try {
			// Any IOException from an entry, including entryFile's outside-destination check,
			// jumps to the catch and leaves completed false.
			ZipFile zipfile = new ZipFile(archive);   
			 for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
				 ZipEntry entry = e.nextElement();
			     unzipEntry(zipfile, entry, destinationPath);
			  }
			 zipfile.close();
			 // After the entry pass, UnzipUtil extracts the same archive into the same folder. A
			 // false isCloseUnzip is turned into an IOException so it fails through the same
			 // catch.
			 mUnzipUtil = new UnzipUtil(filePath, destinationPath);
			 mUnzipUtil.unzip();
			 if (!mUnzipUtil.isCloseUnzip()) {
				 throw new IOException("Unzip failed: " + filePath);
			 }
			 mZipFile = filePath;
			 //delete file zipped
			 deleteFileZip();
			 // publishProgress makes onProgressUpdate start page rendering on the UI thread,
			 // before completed is set.
			 publishProgress(destinationPath);			 
			 completed = true;
		    } catch (Exception e) {
		      e.printStackTrace();
		      mHasError = true;
		    }
		 return completed;
	}	

	@Override
	@SuppressLint("DefaultLocale") 
	protected void onProgressUpdate(String... values) { 
		super.onProgressUpdate(values);
		String destinationPathFile = values[0];
		// The cut index comes from filePath but is applied to the destination path; for example,
		// filePath "/d/x.zip" gives index 3, so chapterID is the destination from its fourth
		// character on.
		chapterID = destinationPathFile.substring(filePath.lastIndexOf('/') + 1);
		String folderViews = destinationPathFile.concat("/views");
		File dir = new File(destinationPathFile);
		String[] listfile = dir.list();
		// get file pdf
		String filePDF = "";
		// Only the first name ending in ".pdf", in any letter case, is taken.
		for (int i = 0; i < listfile.length; i++) {
			if (listfile[i].toLowerCase().endsWith(".pdf")) {
				filePDF += listfile[i];
				break;
			}
		}
		//genererate view from pdf
		genViewsFolder(filePDF, folderViews, destinationPathFile, chapterID);	
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Insert errors are caught so that the adapter refresh and the book-complete check below
		// still run.
		if(completed){
			try {
				insertPagesToDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mInfo.isDownloaded = true;
		}
		// Clearing this flag lets the render task's onPostExecute dismiss the dialog.
		mUnzipping = false;
		try{
			if(BookDetailActivity.sharedInstance() != null){
				BookDetailActivity.sharedInstance().notifyChapterDetailAdapterChange();
			}
			
			//Check if all chapter in this bookid downloaded
			List<BooksEntity.ChapterEntity> chapters = DatabaseTransactions.getInstance(mContext).getChapterInfos(mBookID);
			boolean isDownloadedFully = true;
			// The book counts as complete only when every chapter is downloaded. An empty chapter
			// list also counts as complete.
			for (BooksEntity.ChapterEntity chapterEntity : chapters) {
				if(!chapterEntity.isDownloaded()){
					isDownloadedFully = false;
				}
			}
			
			// Marks the ebook downloaded and tells the open detail screen to update its price
			// button.
			if(isDownloadedFully){
				DatabaseTransactions.getInstance(mContext).updateDownloadedEbook(mBookID, true);
				if(BookDetailActivity.sharedInstance() != null){
					BookDetailActivity.sharedInstance().setTotalPriceButtonWhenBookDownloaded(false);
				}				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// On success the dialog is left open for the render task to close.
		if (mHasError && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception exception) {
			}
		}

	}// end onPostExecute(Boolean result)

	/**
	 * insert pages to database
	 */
	private boolean insertPagesToDatabase() {
		boolean status = false;
		try {
			DatabaseTransactions db = DatabaseTransactions.getInstance(this.mContext);
			ReadChapters readChapters = new ReadChapters(this.mContext);
			// Parses the chapter XML for this chapter and book; getChapterObject returns the
			// result.
			readChapters.readChapterXml(this.mInfo.chapterId, this.mBookID);
			Chapters_ readChapter = readChapters.getChapterObject();
			// Defaults to 1 when the version text is missing or not an integer; " 3 " trims to 3.
			int versionChapter = 1;
			try{
			versionChapter = Integer.parseInt(readChapter.getVersionChapter().trim()); 
			}catch(Exception e){
				
			}
			Chapters chapter = new Chapters(mBookID, readChapter.getTitleChapter(), versionChapter , readChapter.getChapterID(), readChapter.getBasePdfFile(),
					readChapter.getStartPageNumber(), readChapter.getPageCount(), new Comments(readChapter.getCommentChapter()), readChapter.getLastUpdateDate() , readChapter.getListPages());
			// Existing rows for this chapter are removed first, so a repeated install replaces
			// them instead of adding copies.
			ContentsUtil.deleteChapter(this.mContext, mBookID, this.mInfo.chapterId);
			db.insertChapter(chapter);
			ArrayList<Pages> pages = readChapter.getListPages();

			// genereate text all pages
			String textPath = this.mContext.getFilesDir().getAbsolutePath()
					.concat("/").concat(this.mBookID).concat("/").concat(this.mInfo.chapterId)
					.concat("/text/");
			
			// Pages and overlay items are stored only when the text folder exists, and status
			// becomes true only in that case.
			File textfolder = new File(textPath);
			if (textfolder.isDirectory()) {
				File[] listTextFile = textfolder.listFiles();
				if (listTextFile != null) {
					for (int i = 0; i < listTextFile.length; i++) {
						BufferedReader br = new BufferedReader(new FileReader(listTextFile[i]));
						String line;
						StringBuilder sb = new StringBuilder();
						while ((line = br.readLine()) != null) {
							sb.append(line).append("\n");
						}
						if (br != null)
							br.close();
						// get file name
						String fileName = listTextFile[i].getName();
						try {
							int dotIndex = fileName.indexOf(".");
							// The page number is the text from the sixth character up to the first
							// dot, so "xxxxx12.txt" gives 12. A name that is too short or not
							// numeric throws, and that file is skipped.
							String pageNum = fileName.substring(5, dotIndex);
							int pageNumberVal = Integer.parseInt(pageNum);
							// The text goes to the first page whose display number matches; text
							// with no matching page is dropped.
							for (Pages pagePDF : pages) {
								if (pagePDF.getDisplayPageNumber() == pageNumberVal) {
									pagePDF.setText(sb.toString());
									break;
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

				// Each page gets the book and chapter IDs before it is stored, and its overlay
				// items are tagged with the chapter ID and inserted after it.
				for (Pages pagePDF : pages) {
					String chapID = mInfo.chapterId;
					pagePDF.setBookID(mBookID);
					pagePDF.setChapterID(chapID);
					db.addPage(pagePDF);
					//insert all ovelay items
					List<OverlayItems> arrOverlayItem = pagePDF.getListOverlayItems();
					if(arrOverlayItem != null){
						for (int j = 0; j < arrOverlayItem.size(); j++) {
							OverlayItems item = arrOverlayItem.get(j);
							item.setChapterID(chapID);
							DatabaseTransactions.getInstance(mContext).insertOverlayItem(item);					
						}							
					}
				}
				status = true;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	
	/**
	 * generate image
	 * @param pdfFile
	 * @param folderViews
	 * @param folderPdf
	 * @param chapter
	 */
	@SuppressLint("NewApi")
	void genViewsFolder(String pdfFile, String folderViews,
			String folderPdf, String chapter) {
		try {
			// gen image
			final String pdfChapterFile = pdfFile;
			final String pdfFolder = folderPdf;
			// Renders the pages off the UI thread while the outer task may still be finishing.
			AsyncTask<Void, Integer, Void> taskSplitPdf2Bitmap = new AsyncTask<Void, Integer, Void>() {
				MuPDFCore pdfCore;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					try {
						// Runs on the thread that started the task, here the UI thread. If opening
						// the PDF fails, pdfCore stays null and doInBackground returns at once.
						pdfCore = new MuPDFCore(pdfFolder.concat("/").concat(
								pdfChapterFile), mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (pdfCore == null)
						return null;
					for (int i = 0; i < pdfCore.countPages(); i++) {
						final int witdh = 1024;
						final int height = 768;
						// Each page is drawn at 1024x768 with pdfFolder passed in; the bitmap is
						// not kept and is recycled right after drawing.
						Bitmap bmImage = pdfCore
								.drawPage(i, witdh, height, 0, 0, witdh,
										height, pdfFolder);
						if (bmImage != null)
							bmImage.recycle();
						publishProgress(i);
					}
					// Reached only after the last page, and only if no drawPage call threw.
					pdfCore.onDestroy();
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					try {
						// The dialog is closed here only after the outer onPostExecute has cleared
						// mUnzipping.
						if(!mUnzipping && mProgressDialog.isShowing()){
							mProgressDialog.dismiss();							
						}
					} catch (Exception e) {
					}
				}
			};
			// On Honeycomb and later, plain execute() runs tasks one after another, so the thread
			// pool is used to keep rendering from waiting behind the outer task.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				taskSplitPdf2Bitmap.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			else
				taskSplitPdf2Bitmap.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * delete file zip
	 */
	private void deleteFileZip(){
		File fileZip = new File(mZipFile);
		if(fileZip != null && fileZip.exists()){
			fileZip.delete();
		}
	}

	
	/**
	 * A directory entry becomes a folder. A file entry gets any missing parent folders, then its
	 * entry stream and output file are opened and closed.
	 */
	public void unzipEntry(ZipFile zipfile, ZipEntry entry,
            String outputDir) throws IOException {

        if (entry.isDirectory()) {
            createDir(entryFile(outputDir, entry));
            return;
        }

        File outputFile = entryFile(outputDir, entry);
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }
        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }
	
	/**
	 * Canonical paths resolve ".." and links, so the entry "../x" under "/data/ch" resolves to
	 * "/data/x" and is rejected. Appending the separator keeps "/data/ch2" from passing as being
	 * inside "/data/ch".
	 */
	private File entryFile(String outputDir, ZipEntry entry) throws IOException {
		File file = new File(outputDir, entry.getName());
		String base = new File(outputDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Entry outside destination folder: " + entry.getName());
		}
		return file;
	}
	
	protected void onPostExecute(Void result) {
    }

	
	/**
	 * A false result from mkdirs throws a RuntimeException, which doInBackground's catch treats as
	 * a failed unzip.
	 */
	public void createDir(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }
    }
	
	/**
	 * Stays false until doInBackground finishes without error.
	 */
	public boolean getStatusUnzip() {
		return this.completed;
	}
	
	/** Read an xml file and return its contents as string, or null when it cannot be opened */
	public String parseXml(String pathToFileXml) {
		InputStream inputStream = null;
		try {
			// A file that cannot be opened gives null instead of an exception.
			inputStream = new FileInputStream(pathToFileXml);
		} catch (IOException e) {
			return null;
		}
		return readTextFile(inputStream);
	}
	
	/** Read a text file from an InputStream and return the contents as string*/
	public String readTextFile(InputStream inputStream) {
		// Reads in 1 KB chunks; a read error ends the loop quietly and returns the bytes read so
		// far, decoded with the platform default charset.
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
		}
		return outputStream.toString();
	}
	
	/** a flag indicate the this thread is currently unzipping the zipped file*/
	private boolean mUnzipping = true;
	
	/** a flag indicate the this thread has error occurred while processing the unzip*/
	private boolean mHasError = false;
	
}
