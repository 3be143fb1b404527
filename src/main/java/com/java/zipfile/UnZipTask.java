/*
 * Extracts one downloaded chapter archive in the background, then registers that chapter's pages
 * in the database and updates open screens on the UI thread. doInBackground clears the destination
 * and runs a directory-only pass over the ZipFile, which rejects entries that resolve outside the
 * destination. It then lets UnzipUtil write the file data and deletes the archive. onPostExecute
 * records the chapter through insertPagesToDatabase(String) and notifies any open list or detail
 * screen. In edition 1 it waits for the shared CountDownLatch to reach zero before showing an
 * error dialog or starting ContentsPageActivity, and the static mHasError links the tasks of such
 * a batch.
 */
package com.java.zipfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.garvarex.xpviewer.ContentsPageActivity;
import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.XPViewerSystem;
import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.base.ContentsUtil;
import jp.co.garvarex.xpviewer.config.Chapters_;
import jp.co.garvarex.xpviewer.config.Constants;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.debug.ALog;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.download.BooksInfo;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.download.ListBooksOnServerActivity;
import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.Comments;
import jp.co.garvarex.xpviewer.model.OverlayItems;
import jp.co.garvarex.xpviewer.model.Pages;
import jp.co.garvarex.xpviewer.readxml.ReadChapters;

/**
 * Asyn task to unzip
 */
public class UnZipTask extends AsyncTask<String, String, Boolean> {

  private Context mContext;
  private UnzipUtil mUnzipUtil = null;
  /**
   * Set true only after both extraction passes succeed and the archive is deleted; read by
   * onPostExecute and getStatusUnzip.
   */
  private boolean completed = false;
  private String mZipFile;
  private boolean mUnzipping = true;
  private SharedPreferences prefs;

  private BooksInfo mBooksInfo;
  private ProgressDialog mProgressDialog;
  private String mFirstChapterName = null;
  private String mLastChapterName = null;
  /**
   * Last directory name of the destination, derived in doInBackground and used by onPostExecute to
   * pick the single chapter to insert and to delete beforehand.
   */
  private String chapterID;
  
  /**
   * Static, so it is shared by every UnZipTask. Any failed task sets it, and only the code paths
   * that show an error dialog clear it. In edition 1 a failure in one task therefore sends the
   * last task of the batch down the error path; outside it each task checks its own result.
   */
  private static boolean mHasError = false;
  private String destinationPath;
  private String filePath;
  private String mBookID;
  private boolean mLastChapter = false;
  
  /**
   * Shared by the tasks of one batch; when null, doInBackground skips the countdown.
   */
  CountDownLatch mLatch = null;
  
  

  /**
   * Each task that shares the latch counts it down exactly once, at the end of doInBackground.
   */
  public UnZipTask(Context c, BooksInfo booksInfo, CountDownLatch latch) {
    this.mContext = c;
    mBooksInfo = booksInfo;
    mBookID = mBooksInfo.getmBookID();
    prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    mLatch = latch;
    
  }

  /**
   * Runs on the UI thread before doInBackground; the dialog cannot be dismissed by the user and is
   * closed only in onPostExecute.
   */
  protected void onPreExecute() {

    mProgressDialog = new ProgressDialog(mContext);
    mProgressDialog.setMessage(mContext.getString(R.string.unzipping_text));
    mProgressDialog.setCanceledOnTouchOutside(false);
    mProgressDialog.setCancelable(false);
    // An exception from show() is ignored; the dialog then never shows, and onPostExecute skips
    // its dismiss branch and everything nested inside it.
    try {
      mProgressDialog.show();
    } catch (Exception ex) {

    }
  }

  /**
   * Expects params[0] as the archive path and params[1] as the destination directory ending with a
   * separator; returns completed.
   */
  protected Boolean doInBackground(String... params) {
    filePath = params[0];
    destinationPath = params[1];
    
    chapterSize = 0;
    // params[4] and params[5] are read only when at least six values are passed; otherwise
    // chapterSize is 0 and name keeps its current value.
    if( params.length > 5 ){
    	chapterSize = Integer.parseInt(params[4]);
    	name = params[5];
    }
    if (params.length > 2) {
      if (XPViewerSystem.getAppEdition() == 1) {
        mFirstChapterName = params[2];
      }
    }

    // The destination is deleted first, so files from an earlier extraction of this chapter do not
    // survive next to the new ones.
    File temp = new File(destinationPath);
    ContentsUtil.delete(temp);

    File archive = new File(filePath);
    try {
      // First pass only creates directories; resolveEntry throws for any entry whose path leaves
      // destinationPath, so such an archive fails before UnzipUtil writes a single file.
      ZipFile zipfile = new ZipFile(archive);    
      for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
          ZipEntry entry = e.nextElement();
          unzipEntry(zipfile, entry, destinationPath);
      }
      zipfile.close();
      
      // Second pass writes the file data. UnzipUtil reports failure through isCloseUnzip instead
      // of throwing, so the failure is turned into an exception here to reach the shared catch.
      mUnzipUtil = new UnzipUtil(filePath, destinationPath);
      mUnzipUtil.unzip();
      if (!mUnzipUtil.isCloseUnzip()) {
        throw new IOException("Unzip failed: " + filePath);
      }

      mZipFile = filePath;
      // The archive is deleted only after a successful extraction; on failure it stays on disk.
      deleteFileZip();
      completed = true;

      // Makes the chapter directory traversable by all users and each regular file directly inside
      // it readable by all; files in subdirectories are left as they are.
      File chapterDir = new File(destinationPath);
      chapterDir.setExecutable(true, false);
      for (File file : chapterDir.listFiles()) {
        if (!file.isDirectory()) {
          file.setReadable(true, false);
        }
      }

    } catch (Exception ex) {
    	// Any failure, including a RuntimeException from createDir, leaves completed false and
    	// raises the shared mHasError flag.
    	ex.printStackTrace();
    	mHasError = true;
    }

    // Runs on failure too. The cut index comes from filePath's last slash but is applied to
    // destinationPath, and then the trailing separator is dropped: filePath /d/x/c.zip (last slash
    // at 4) with destinationPath /d/x/ch1/ gives ch1/ and then ch1. This yields the last directory
    // name only when both paths have the same prefix length.
    chapterID = destinationPath.substring(filePath.lastIndexOf('/') + 1);
    chapterID = chapterID.substring(0, chapterID.length() - 1);
    
    // Counted down on success and failure alike, from the background thread, so the count can
    // reach zero before some tasks of the batch have run onPostExecute.
    if (mLatch != null) {
        mLatch.countDown();
    }

    return completed;
  }

  /**
   * Returns the file whose name sorts first by String.compareTo, so p10.png comes before p2.png;
   * an empty array throws ArrayIndexOutOfBoundsException at files[0].
   */
  private File getFirstFile(File[] files) {
    File first = files[0];
    for (File f : files) {
      if (f.getName().compareTo(first.getName()) < 0) {
        first = f;
      }
    }
    return first;
  }

  /**
   * Runs on the UI thread; it branches on the completed field, which holds the same value as
   * result.
   */
  @Override
  protected void onPostExecute(Boolean result) {

    if (completed) {
      mBooksInfo.setDownloaded(true);
    }
    
    // Outside edition 1 a failed task reports its own error at once and returns; in edition 1
    // failures fall through, so only a task that finds the latch at zero reports them.
    if(XPViewerSystem.getAppEdition() != 1 && !completed){
    	
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();           
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.error_title_expansion));
        alertDialogBuilder.setMessage(mContext.getString(R.string.error_message_expansion_store));
        
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
        	  
          }

        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        
        mHasError = false;
        
        return;
    	
    }else{
    
	    // Only a successful extraction touches the database. The chapter is removed through
	    // ContentsUtil and then added again from the extracted XML and text files, after which the
	    // book is flagged as downloaded.
	    if (completed) {
	      ContentsUtil.deleteChapter(mContext, mBookID, chapterID);
	      
	      insertPagesToDatabase(chapterID);
	      
	
	      int id = DatabaseTransactions.getInstance(mContext)
	          .updateDownloadedEbook(mBookID, true);
	      ALog.d("Update downloaded ebook", "bookId = " + mBookID + ", id = " + id);
	    }

	    // Each screen is notified only if its shared instance exists; an exception here is printed
	    // and does not stop the dialog handling below.
	    try {
	      if (BookDetailActivity.sharedInstance() != null) {
	        BookDetailActivity.sharedInstance().setTotalPriceButtonWhenBookDownloaded(
	            true);
	      }

	      if (ListBooksOnServerActivity.sharedInstance() != null) {
	        ListBooksOnServerActivity.sharedInstance().notifySoldBookAdapterChange(
	            mBookID, 0);
	      }

	      if (null != ListBookOnClientActivity.sharedInstance()) {
	        if ((XPViewerSystem.getAppEdition() == 1)) {
	          ListBookOnClientActivity.sharedInstance().displayPurchasedBooks();
	        }
	      }

	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }

	
	    try {
	      if (mProgressDialog.isShowing()) {
	        mProgressDialog.dismiss();
	        if (XPViewerSystem.getAppEdition() == 1) {
	        
	        // The latch is zero only after every task sharing it has counted down, so tasks that
	        // get here earlier just close their own progress dialog.
	        if(mLatch.getCount() == 0){	        
	          
	        // mHasError may have been set by any task of the batch, so a single failed chapter
	        // makes the batch end with this dialog instead of opening ContentsPageActivity.
	        if(mHasError){
	        	
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
	        	alertDialogBuilder.setTitle(mContext.getString(R.string.error_title_expansion));
	        	alertDialogBuilder.setMessage(mContext.getString(R.string.error_message_expansion_standalone));
	        	
	        	alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	  @Override
	        	  public void onClick(DialogInterface dialog, int which) {
	        		  // On OK, the folder named by name (params[5]) under the app files directory
	        		  // is deleted and the current screen is finished; the context must be an
	        		  // Activity for the cast to succeed.
	        		  File baseDir = mContext.getFilesDir();
	        		  String pathToFileExtracted = baseDir.getAbsolutePath().concat("/").concat(name);
	                  File chapterDirError = new File(pathToFileExtracted);
	        		  ContentsUtil.delete(chapterDirError);
	        		  
	        		  
	        		  
	        		  ((Activity) mContext).finish();
	        	  }

	        	});

	        	AlertDialog alertDialog = alertDialogBuilder.create();
	        	alertDialog.show();
	        	mHasError = false;
	        	
	        }else{
	        	
		          // commit writes the standalone flag synchronously, before the next screen
		          // starts.
		          SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
		          prefsPrivateEditor.putBoolean("standalone",true);
		          prefsPrivateEditor.commit();
		
		
		          // Only entries directly inside the cache folder are deleted. File.delete returns
		          // false for a non-empty directory, so a subdirectory with content stays, and
		          // then so does the folder itself.
		          File folder = new File(Constants.BASE_PATH_CACHE);
		          if ( folder != null && folder.listFiles() != null) {
		            for (File f : folder.listFiles()) {
		              f.delete();
		            }
		          }
		          folder.delete();
		
		          // CHAPTER_ID carries name, the sixth task parameter, not chapterID.
		          Intent intent = new Intent(mContext, ContentsPageActivity.class);
		          intent.putExtra("CHAPTER_ID", name);
		          mContext.startActivity(intent);
	        }  
	      }
	      }
	      }
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }
    
    }

  }

  /**
   * Registers every chapter listed in mBooksInfo. For each one it reads the chapter XML, inserts
   * the chapter row, attaches text from the chapter's text folder to pages by PDF page number,
   * then inserts the pages and their overlay items. Returns false on any exception, or when a
   * chapter has no text folder; that chapter's row is already inserted at that point, and later
   * chapters are skipped.
   */
  private boolean insertPagesToDatabase() {
    try {
      DatabaseTransactions databaseTransactions = DatabaseTransactions
          .getInstance(mContext);

      List<BooksEntity.ChapterEntity> listChaptersEntity = mBooksInfo.getmListChapterEntity();
      for (BooksEntity.ChapterEntity chapEntity : listChaptersEntity) {
        ReadChapters readChapters = new ReadChapters(mContext);        
        readChapters.readChapterXml(chapEntity.getChapterId(), mBookID);        
        Chapters_ chapterObj = readChapters.getChapterObject();
        // The version stays 1 when the XML value is empty, not a number, or null, since each of
        // these either skips the parse or throws inside the try.
        int versionChapter = 1;
        try {
          if (!chapterObj.getVersionChapter().equals(""))
            versionChapter = Integer.parseInt(chapterObj.getVersionChapter().trim());
        } catch (Exception e) {
        }
        Chapters chapter_ = new Chapters(mBookID, chapterObj.getTitleChapter(),
            versionChapter, chapterObj.getChapterID(), chapterObj.getBasePdfFile(),
            chapterObj.getStartPageNumber(), chapterObj.getPageCount(),
            new Comments(chapterObj.getCommentChapter()), chapterObj.getLastUpdateDate(),
            chapterObj.getListPages());

        chapter_.setBookID(mBookID);

        // Overwritten for each chapter, so after the loop it holds the ID of the last chapter
        // inserted.
        mLastChapterName = chapterObj.getChapterID();

        long id = databaseTransactions.insertChapter(chapter_);
        ALog.d("Insert chapters", "bookId = " + mBookID + ", chapter = "
            + chapter_.getChapterID() + ",id = " + id);

        ArrayList<Pages> arrPage = chapterObj.getListPages();
        
        // Read text file
        String pathToFileTXT = this.mContext.getFilesDir().getAbsolutePath()
                .concat("/").concat(mBookID).concat("/")
                .concat(chapEntity.getChapterId()).concat("/text/");

        File directoryTXT = new File(pathToFileTXT);

        if (directoryTXT.isDirectory()) {
          File[] listTXT = directoryTXT.listFiles();
          if (listTXT != null) {
            for (int i = 0; i < listTXT.length; i++ ) {
              // Each line is re-terminated with a newline, so the page text ends with one even if
              // the file did not.
              BufferedReader br = new BufferedReader(new FileReader(listTXT[i]));
              StringBuilder sb = new StringBuilder();
              String line;
              while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
              }
              br.close();
              String fileName = listTXT[i].getName();
              try {
                // The page number is the text between the fifth character and the first dot, so
                // xxxxx12.txt gives 12; a name with no dot, or with non-digits there, throws, and
                // that file's text is skipped.
                int index = fileName.indexOf(".");
                int pageNumber = Integer.parseInt(fileName.substring(5, index));
                for (Pages page : arrPage) {
                  // Matched by PDF page number; every page carrying that number receives the same
                  // text.
                  if(page.getPdfPageNumber() == pageNumber){
                      page.setText(sb.toString());
                  }
                }
              }catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        } else {
          return false;
        }

        // Insert pages
        for (Pages p : arrPage) {
          String chapterID = chapEntity.getChapterId();
          p.setBookID(mBookID);
          p.setChapterID(chapterID);
          databaseTransactions.addPage(p);

          List<OverlayItems> arrOverlayItem = p.getListOverlayItems();
          if (arrOverlayItem != null) {
            for (int i = 0; i < arrOverlayItem.size(); i++) {
              OverlayItems item = arrOverlayItem.get(i);
              item.setChapterID(chapterID);

              DatabaseTransactions.getInstance(mContext).insertOverlayItem(
                  item);
            }
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Same steps as insertPagesToDatabase(), but only for the first list entry whose chapter ID
   * equals chapterID, with text files matched by display page number instead of PDF page number.
   * Returns true without inserting anything when no entry matches, and false on an exception or a
   * missing text folder.
   */
  private boolean insertPagesToDatabase(String chapterID) {
    try {
      DatabaseTransactions databaseTransactions = DatabaseTransactions
          .getInstance(mContext);
      List<BooksEntity.ChapterEntity> listChaptersEntity = mBooksInfo.getmListChapterEntity();
      for (BooksEntity.ChapterEntity chapEntity : listChaptersEntity) {
    	  String chapterIDXml = chapEntity.getChapterId();
    	  // equals is case-sensitive, so the ID derived from the destination path must match the
    	  // list entry exactly.
    	  if(chapterIDXml.equals(chapterID)){
    		  
		        ReadChapters readChapters = new ReadChapters(mContext);
		        readChapters.readChapterXml(chapEntity.getChapterId(), mBookID);
		        Chapters_ chapterObj = readChapters.getChapterObject();
		        int versionChapter = 1;
		        try {
		          if (!chapterObj.getVersionChapter().equals(""))
		            versionChapter = Integer.parseInt(chapterObj.getVersionChapter().trim());
		        } catch (Exception e) {
		        }
		        Chapters chapter_ = new Chapters(mBookID, chapterObj.getTitleChapter(),
		            versionChapter, chapterObj.getChapterID(), chapterObj.getBasePdfFile(),
		            chapterObj.getStartPageNumber(), chapterObj.getPageCount(),
		            new Comments(chapterObj.getCommentChapter()), chapterObj.getLastUpdateDate(),
		            chapterObj.getListPages());
		
		        chapter_.setBookID(mBookID);
		
		        mLastChapterName = chapterObj.getChapterID();
		
		        long id = databaseTransactions.insertChapter(chapter_);
		        ALog.d("Insert chapters", "bookId = " + mBookID + ", chapter = "
		            + chapter_.getChapterID() + ",id = " + id);
		
		        ArrayList<Pages> arrPage = chapterObj.getListPages();
		        
		        // Read text file
		        String pathToFileTXT = this.mContext.getFilesDir().getAbsolutePath()
		                .concat("/").concat(mBookID).concat("/")
		                .concat(chapEntity.getChapterId()).concat("/text/");
		
		        File directoryTXT = new File(pathToFileTXT);
		
		        if (directoryTXT.isDirectory()) {
		          File[] listTXT = directoryTXT.listFiles();
		          if (listTXT != null) {
		            for (int i = 0; i < listTXT.length; i++ ) {
		              BufferedReader br = new BufferedReader(new FileReader(listTXT[i]));
		              StringBuilder sb = new StringBuilder();
		              String line;
		              while ((line = br.readLine()) != null) {
		                sb.append(line).append("\n");
		              }
		              br.close();
		              String fileName = listTXT[i].getName();
		              try {
		                int index = fileName.indexOf(".");
		                int pageNumber = Integer.parseInt(fileName.substring(5, index));
		                for (Pages page : arrPage) {
		                  if(page.getDisplayPageNumber() == pageNumber){
		                      page.setText(sb.toString());
		                  }
		                }
		              }catch (Exception e) {
		                e.printStackTrace();
		              }
		            }
		          }
		        } else {
		          return false;
		        }
		
		        // Insert pages
		        for (Pages p : arrPage) {
		          String chapterIDExtra = chapEntity.getChapterId();
		          p.setBookID(mBookID);
		          p.setChapterID(chapterIDExtra);
		          databaseTransactions.addPage(p);
		
		          List<OverlayItems> arrOverlayItem = p.getListOverlayItems();
		          if (arrOverlayItem != null) {
		            for (int i = 0; i < arrOverlayItem.size(); i++) {
		              OverlayItems item = arrOverlayItem.get(i);
		              item.setChapterID(chapterIDExtra);
		
		              DatabaseTransactions.getInstance(mContext).insertOverlayItem(
		                  item);
		            }
		          }
		        }
		        // Stops after the first match, so a chapter ID listed twice is inserted once.
		        break;
    	  }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Removes the archive at mZipFile, which must be set before this call; a failed delete is not
   * reported.
   */
  private void deleteFileZip() {
    File file = new File(mZipFile);
    if (file.exists()) {
      file.delete();
    }
  }

  protected void onPostExecute(Void unused) {
  }

  /**
   * Creates the directories needed for a specific ZipEntry.
   * 
   * @param zipfile The ZIP file
   * @param entry The entry whose directories are created
   * @param outputDir The output dir
   * @throws IOException
   */
  public void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir)
      throws IOException {

    // A directory entry is created as it is; for a file entry only its parent directory is
    // created, and no data is written here.
    if (entry.isDirectory()) {
      createDir(resolveEntry(outputDir, entry.getName()));
      return;
    }

    // The parent is created here because an archive need not hold separate directory entries.
    File outputFile = resolveEntry(outputDir, entry.getName());
    if (!outputFile.getParentFile().exists()) {
      createDir(outputFile.getParentFile());
    }
  }

  /**
   * Canonical paths collapse .. and symbolic links before the prefix test, and the trailing
   * separator keeps a sibling from passing: entry ../out2/x under /data/out resolves to
   * /data/out2/x, which lacks the prefix /data/out/, so it throws.
   */
  private File resolveEntry(String outputDir, String name) throws IOException {
    String base = new File(outputDir).getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    File target = new File(outputDir, name);
    String path = target.getCanonicalPath();
    if (!path.equals(base) && !path.startsWith(prefix)) {
      throw new IOException("Zip entry outside output dir: " + name);
    }
    return target;
  }

  /**
   * mkdirs also creates missing parents; a false result throws a RuntimeException, which
   * doInBackground's catch turns into a failed task.
   */
  public void createDir(File dir) {
    if (!dir.exists()) {
      if (!dir.mkdirs())
        throw new RuntimeException("Can not create dir " + dir);
    }
  }

  /**
   * Reports completed, which becomes true only at the end of a successful doInBackground.
   */
  public boolean getStatusUnzip() {
    return completed;
  }

  /**
   * Opens the file at the given path and returns its full content through readTextFile.
   */
  public String parseXml(String pathToFileXml) {
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(pathToFileXml);
    } catch (IOException e2) {
    }

    String message = readTextFile(inputStream);
    return message;
  }

  /**
   * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default charset;
   * an IOException ends the copy and returns whatever was read so far.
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
    }
    return outputStream.toString();
  }
  
  /**
   * Both are set from params[4] and params[5] in doInBackground; name is the folder deleted on the
   * edition 1 error path and the CHAPTER_ID passed to ContentsPageActivity.
   */
  int chapterSize = 0;
  String name = "";

}
