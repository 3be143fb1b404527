/*
 * Copies a staged package into the app's files folder and records it in the database as one book,
 * in two steps. doInBackground parses contents.xml, deletes and rebuilds the target folder and
 * unzips every chapter. It also fills mBookName and mChapterIds. onPostExecute runs afterwards on
 * the UI thread and registerContents reads those two fields, so registration depends on the
 * background step having run first. The completion handler always gets exactly one message.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.java.zipfile.UnzipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jp.co.garvarex.xpviewer.config.Chapters_;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.Comments;
import jp.co.garvarex.xpviewer.model.Ebooks;
import jp.co.garvarex.xpviewer.model.OverlayItems;
import jp.co.garvarex.xpviewer.model.Pages;
import jp.co.garvarex.xpviewer.readxml.ReadChapters;
import jp.co.garvarex.xpviewer.readxml.XMLParser;

/**
 * パッケージ展開タスク
 * Expands the package in a staging folder (contents.xml, index.txt and one <chapterID>.zip a
 * chapter) into getFilesDir()/contents/ and the database as the book "contents", purchased and
 * downloaded. The handler gets the source number on success and -1 on failure.
 */
public class ContentsExpandTask extends AsyncTask<String, Void, Boolean> {
    /** 展開先のブックID */
    public static final String BOOK_ID = "contents";

    private Activity mActivity = null;
    private Handler mCompletedHandler = null;
    private int mSource = 0;
    private String mBookName = null;
    /**
     * Chapter ids in contents.xml order. They are written by doInBackground and read by
     * registerContents, and the list is never cleared, which is fine because an AsyncTask runs
     * once.
     */
    private List<String> mChapterIds = new ArrayList<String>();

    public ContentsExpandTask(Activity activity, Handler completedHandler, int source) {
        mActivity = activity;
        mCompletedHandler = completedHandler;
        mSource = source;
    }

    /**
     * Unzips the chapters; params[0] is the staging folder with a trailing "/".
     */
    @Override
    protected Boolean doInBackground(String... params) {
        String srcDirPath = params[0];
        XMLParser parser = new XMLParser();
        // Both failures end up here: parseXml returns null for a missing file, and getDomElement
        // returns null for null or malformed text.
        Document doc = parser.getDomElement(parser.parseXml(srcDirPath.concat("contents.xml")));
        if (doc == null) {
            return false;
        }
        // getValue searches every descendant of the root, so this is the first "name" element in
        // document order, or "" when there is none.
        mBookName = parser.getValue(doc.getDocumentElement(), "name");
        NodeList chapters = doc.getElementsByTagName("chapter");
        for (int i = 0; i < chapters.getLength(); i++) {
            mChapterIds.add(parser.getValue((Element) chapters.item(i), "chapterID"));
        }

        File destDir = new File(mActivity.getFilesDir(), BOOK_ID);
        // Removes the previous expansion so no chapter folders from an older package are left
        // behind; if the delete fails, nothing is copied.
        if (destDir.exists() && !AndroidUtil.deleteDirAndFile(destDir)) {
            return false;
        }
        String destDirPath = destDir.getAbsolutePath().concat("/");
        // mkdirs runs first because of short-circuiting, so the copy is tried only once the folder
        // exists.
        if (!destDir.mkdirs() || !AndroidUtil.CopyFile(srcDirPath.concat("contents.xml"), destDirPath.concat("contents.xml"))) {
            return false;
        }
        // index.txt is optional: it is copied only when present, and a missing one is not a
        // failure.
        if (new File(srcDirPath.concat("index.txt")).exists()
                && !AndroidUtil.CopyFile(srcDirPath.concat("index.txt"), destDirPath.concat("index.txt"))) {
            return false;
        }
        for (String chapterId : mChapterIds) {
            // Each chapter unpacks into a folder named by its id, e.g. "c1" goes from <src>c1.zip
            // to files/contents/c1/.
            UnzipUtil unzipUtil = new UnzipUtil(srcDirPath.concat(chapterId).concat(".zip"),
                    destDirPath.concat(chapterId).concat("/"));
            unzipUtil.unzip();
            // The first chapter that fails stops the loop, and the chapters unzipped before it
            // stay on disk until the next run deletes the folder.
            if (!unzipUtil.isCloseUnzip()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registers the book, its chapters and pages on the UI thread, where ReadChapters is made.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // Short-circuiting means the database is touched only when every file step succeeded.
        if (result && registerContents()) {
            mCompletedHandler.sendEmptyMessage(mSource);
        } else {
            mCompletedHandler.sendEmptyMessage(-1);
        }
    }

    private boolean registerContents() {
        DatabaseTransactions database = DatabaseTransactions.getInstance(mActivity);
        // Clears every existing record for BOOK_ID so a second expansion replaces the book instead
        // of duplicating it.
        database.deleteAllEbookInfos(BOOK_ID);
        // The last argument is the chapter count as text, e.g. "2" for two chapter elements.
        Ebooks book = new Ebooks(BOOK_ID, "", "", mBookName, "", "", "", "0", "1",
                String.valueOf(mChapterIds.size()));
        book.setPurchased(true);
        book.setIsDownload(true);
        // A negative row id from insertEbook means the insert failed; then no chapters are
        // registered.
        if (database.insertEbook(book) < 0) {
            return false;
        }
        XMLParser parser = new XMLParser();
        for (String chapterId : mChapterIds) {
            ReadChapters readChapters = new ReadChapters(mActivity);
            readChapters.readChapterXml(chapterId, BOOK_ID);
            Chapters_ chapterObj = readChapters.getChapterObject();
            // A chapter whose XML cannot be read stops registration, and the book row and any
            // earlier chapters stay in the database.
            if (chapterObj == null || chapterObj.getListPages() == null) {
                return false;
            }
            // The version is parsed as an int after trimming; a non-numeric value throws
            // NumberFormatException out of onPostExecute.
            database.insertChapter(new Chapters(BOOK_ID, chapterObj.getTitleChapter(),
                    Integer.parseInt(chapterObj.getVersionChapter().trim()), chapterObj.getChapterID(),
                    chapterObj.getBasePdfFile(), chapterObj.getStartPageNumber(), chapterObj.getPageCount(),
                    new Comments(chapterObj.getCommentChapter()), chapterObj.getLastUpdateDate(),
                    chapterObj.getListPages()));
            // The search text of a page is text/text_<displayPageNumber>.txt, as the whole-book
            // download reads it.
            String textDirPath = mActivity.getFilesDir().getAbsolutePath()
                    .concat("/" + BOOK_ID + "/" + chapterId + "/text/text_");
            for (Pages page : chapterObj.getListPages()) {
                // parseXml is used only to read the file's text; e.g. display page 3 reads
                // text_3.txt, and a page with no such file keeps its text unchanged.
                String text = parser.parseXml(textDirPath + page.getDisplayPageNumber() + ".txt");
                if (text != null) {
                    page.setText(text);
                }
                // The book and chapter ids are set before addPage so the stored page is linked to
                // this book and chapter.
                page.setBookID(BOOK_ID);
                page.setChapterID(chapterId);
                database.addPage(page);
                if (page.getListOverlayItems() != null) {
                    for (OverlayItems item : page.getListOverlayItems()) {
                        // Each overlay item is tagged with its chapter before it is inserted;
                        // pages with a null item list add no items.
                        item.setChapterID(chapterId);
                        database.insertOverlayItem(item);
                    }
                }
            }
        }
        return true;
    }
}
