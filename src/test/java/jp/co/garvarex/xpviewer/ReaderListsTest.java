/*
 * Drives the reader's contents list, bookmark list and full-text search on the bundled three-page
 * book that ReaderTest.openBundledBook opens. In the popup form, the list is read from the
 * application shadow's latest popup window, and its rows are the children of the tracks container.
 * In the full-screen form, the TocWindowFull metadata flag is set first. The reader then starts
 * TocActivity or BookMarkActivity, and ReaderTest.returnTo hands that screen's result back. Every
 * jump is checked on the page view's zero-based page index once ReaderTest.settle has let
 * rendering finish.
 */
package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's contents, bookmarks and full-text search, as popups and, with TocWindowFull, as
 * the full-screen TocActivity and BookMarkActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderListsTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	static PopupWindow popup() {
		// This is the popup most recently shown by the application. Read right after a click, it
		// is the list that click opened, so every helper and test calls this again rather than
		// keeping an earlier popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The rows of the popup on show, each with its title. */
	private static List<View> rows(PopupWindow popup) {
		// Each direct child of the tracks container counts as one row. A header or spacer added
		// there would shift every row index the tests use.
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < tracks.getChildCount(); i++) {
			rows.add(tracks.getChildAt(i));
		}
		return rows;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	private static void fullScreenLists() {
		Context app = RuntimeEnvironment.getApplication();
		// The flag is written into the package manager's mutable package info, where the app reads
		// its metadata. It must be set before the reader loads its settings: the chapter test sets
		// it late and so calls XPViewerSystem.load again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putBoolean("TocWindowFull", true);
	}


	@Test
	public void contentsPopupListsTheIndexAndJumps() throws Exception {
		ContentsPageActivity reader = ReaderTest.openBundledBook();
		View index = reader.findViewById(R.id.toolbar_top_btn_index);
		index.performClick();
		assertTrue(popup().isShowing());
		// the button stands at the top of the screen, so the list opens below it
		int[] anchor = new int[2];
		index.getLocationOnScreen(anchor);
		// The popup's window layout params hold its screen position. A y at or past the button's
		// bottom edge therefore means the list opened below the button and does not cover it.
		assertTrue(((WindowManager.LayoutParams) popup().getContentView().getRootView().getLayoutParams()).y >= anchor[1] + index.getHeight());
		List<View> rows = rows(popup());
		assertEquals(3, rows.size());
		assertEquals("Chapter 1", title(rows.get(0)));
		assertEquals("Second page", title(rows.get(1)));
		// The third row points at page index 2. Reaching it from the list counts as a jump, which
		// is why the return button becomes enabled.
		rows.get(2).performClick();
		ReaderTest.settle(reader);
		assertEquals(2, ReaderTest.pageView(reader).getCurrentPageIndex());
		assertTrue(reader.findViewById(R.id.returnButton).isEnabled());
	}

	@Test
	public void indexLinesWithTooFewFieldsAreSkipped() throws Exception {
		File index = new File(RuntimeEnvironment.getApplication().getCacheDir(), "index.txt");
		// There are three lines, split on tabs. "Prologue" has a single field, so only the two
		// lines with three fields become entries.
		Files.write(index.toPath(), "1\tChapter 1\t1\nPrologue\n2\tSecond page\t2\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(2, IndexInfo.parseIndexFile(index.getPath()).size());
	}

	@Test
	public void chapterNotDownloadedOffersTheBooksDetail() throws Exception {
		Activity first = ReaderTest.openBundledBook();
		File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "contents");
		// With index.txt gone, the titles no longer come from it, so the second row reads Chapter
		// 2 rather than Second page. Removing c2 leaves that chapter listed but absent from disk.
		assertTrue(new File(book, "index.txt").delete());
		AndroidUtil.deleteDirAndFile(new File(book, "c2"));
		Intent open = new Intent(first, ContentsPageActivity.class).putExtra("CHAPTER_ID", "contents");

		Activity reader = Device.start(open);
		ReaderTest.settle(reader);
		reader.findViewById(R.id.toolbar_top_btn_index).performClick();
		List<View> rows = rows(popup());
		assertEquals("Chapter 2", title(rows.get(1)));
		// A chapter missing from disk is labelled as not purchased in the place where a page
		// number would stand.
		assertEquals(reader.getString(R.string.label_nopurchase),
				((TextView) rows.get(1).findViewById(R.id.tv_title_star_page_number)).getText().toString());
		rows.get(1).performClick();
		// Accepting the dialog that the row opens leads to BookDetailActivity, which is given this
		// book's id.
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		Intent detail = Device.nextIntent(2000);
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("contents", detail.getStringExtra("book_id"));

		// The same missing chapter is now chosen from the full-screen TocActivity. Its result
		// returns to the reader, and the reader asks the same question.
		fullScreenLists();
		XPViewerSystem.load(reader);
		reader.findViewById(R.id.toolbar_top_btn_index).performClick();
		Activity toc = Device.next();
		ListView list = (ListView) toc.findViewById(R.id.contentList);
		// A ListView creates its child views only during layout, so the screen is laid out before
		// getChildAt is used.
		Device.layout(toc);
		// Position 1 with id 1 selects the second entry, Chapter 2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ReaderTest.returnTo(reader, toc);
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(BookDetailActivity.class.getName(), Device.nextIntent(2000).getComponent().getClassName());
	}

	@Test
	public void tocActivityJumpsToItsEntry() throws Exception {
		fullScreenLists();
		ContentsPageActivity reader = ReaderTest.openBundledBook();
		reader.findViewById(R.id.toolbar_top_btn_index).performClick();
		Activity toc = Device.next();
		assertTrue(toc instanceof TocActivity);
		ListView list = (ListView) toc.findViewById(R.id.contentList);
		Device.layout(toc);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The TocActivity's result is delivered to the reader by hand, and only then does the
		// reader move to the chosen entry, index 1.
		ReaderTest.returnTo(reader, toc);
		assertEquals(1, ReaderTest.pageView(reader).getCurrentPageIndex());
	}

	@Test
	public void bookmarksAreAddedListedJumpedToAndDeletedInThePopup() throws Exception {
		ContentsPageActivity reader = ReaderTest.openBundledBook();
		ContentsPageView page = ReaderTest.pageView(reader);
		// A tap near the right edge turns to page index 1. The bookmark added there is stored as 1
		// and listed as Page 2.
		ReaderTest.tap(reader, page.getWidth() - 5, 200);
		reader.findViewById(R.id.bookmarkButton).performClick();
		assertEquals(reader.getString(R.string.bookmark_add), ShadowToast.getTextOfLatestToast());
		// A second add on the same page is refused with a toast, so the database keeps a single
		// bookmark.
		reader.findViewById(R.id.bookmarkButton).performClick();
		assertEquals(reader.getString(R.string.bookmark_already_exist), ShadowToast.getTextOfLatestToast());
		DatabaseTransactions db = DatabaseTransactions.getInstance(reader);
		assertEquals(Integer.valueOf(1), db.getAllBookmarks("contents").get(0));

		// Going back to index 0 first makes the later jump from the bookmark observable.
		ReaderTest.tap(reader, 5, 200);
		reader.findViewById(R.id.toolbar_top_btn_index).performClick();
		// This button in the index popup swaps its rows for the bookmark list.
		popup().getContentView().findViewById(R.id.button_bookmark_list).performClick();
		List<View> rows = rows(popup());
		assertEquals(1, rows.size());
		assertEquals("Page 2", title(rows.get(0)));
		rows.get(0).performClick();
		ReaderTest.settle(reader);
		assertEquals(1, page.getCurrentPageIndex());

		reader.findViewById(R.id.toolbar_top_btn_index).performClick();
		popup().getContentView().findViewById(R.id.button_edit_bookmark).performClick();
		View row = rows(popup()).get(0);
		// In edit mode, a row must be selected through its select frame before its delete button
		// removes the bookmark from the database.
		row.findViewById(R.id.framelayout_button_select).performClick();
		row.findViewById(R.id.button_delete).performClick();
		assertTrue(db.getAllBookmarks("contents").isEmpty());
	}

	@Test
	public void bookMarkActivityAddsListsJumpsAndDeletes() throws Exception {
		fullScreenLists();
		ContentsPageActivity reader = ReaderTest.openBundledBook();
		ReaderTest.tap(reader, ReaderTest.pageView(reader).getWidth() - 5, 200);
		reader.findViewById(R.id.toolbar_top_btn_index).performClick();
		Activity toc = Device.next();
		// The bookmark button in TocActivity gives the reader a result from which the reader
		// starts BookMarkActivity. This is why returnTo comes before Device.next.
		toc.findViewById(R.id.bookmark_button).performClick();
		ReaderTest.returnTo(reader, toc);
		Activity bookmarks = Device.next();
		assertTrue(bookmarks instanceof BookMarkActivity);
		bookmarks.findViewById(R.id.button_add_bookmark).performClick();
		assertEquals(reader.getString(R.string.bookmark_add), ShadowToast.getTextOfLatestToast());
		DatabaseTransactions db = DatabaseTransactions.getInstance(reader);
		assertEquals(Integer.valueOf(1), db.getAllBookmarks("contents").get(0));

		ReaderTest.tap(reader, 5, 200);
		reader.findViewById(R.id.toolbar_top_btn_index).performClick();
		bookmarks = Device.next();
		ListView list = (ListView) bookmarks.findViewById(R.id.contentList);
		Device.layout(bookmarks);
		assertEquals(1, list.getAdapter().getCount());
		bookmarks.findViewById(R.id.button_edit_bookmark).performClick();
		// Edit mode rebuilds the rows, so the list is laid out again before its first child is
		// read.
		Device.layout(bookmarks);
		View row = list.getChildAt(0);
		row.findViewById(R.id.framelayout_button_select).performClick();
		row.findViewById(R.id.button_delete).performClick();
		assertTrue(db.getAllBookmarks("contents").isEmpty());

		// Leaving edit mode and adding from index 0 stores a bookmark for that page. Choosing it
		// hands index 0 back to the reader.
		bookmarks.findViewById(R.id.button_edit_bookmark).performClick();
		bookmarks.findViewById(R.id.button_add_bookmark).performClick();
		Device.layout(bookmarks);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ReaderTest.returnTo(reader, bookmarks);
		assertEquals(0, ReaderTest.pageView(reader).getCurrentPageIndex());
	}

	static void search(Activity reader, String word) {
		// Opens the search popup, types the word and sends a single Enter key-down with no key-up.
		// The result rows then take the place of the popup's tracks.
		reader.findViewById(R.id.button_search).performClick();
		EditText edit = (EditText) popup().getContentView().findViewById(R.id.searchEditText);
		edit.setText(word);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void searchListsThePagesHoldingAWordAndJumps() throws Exception {
		ContentsPageActivity reader = ReaderTest.openBundledBook();
		search(reader, "nowhere");
		assertEquals(0, rows(popup()).size());
		// A word found on no page gives no rows, and the comment line reports the count in
		// parentheses, here "(0".
		assertTrue(((TextView) popup().getContentView().findViewById(R.id.textView_comment)).getText().toString().contains("(0"));
		popup().dismiss();
		// the query finds a word whatever its case, and so does the row's snippet
		search(reader, "an apple");
		assertTrue(title(rows(popup()).get(0)).contains("An apple"));
		popup().dismiss();

		// "apple" occurs on two pages, so there are two rows. The second row jumps to index 2, and
		// the comment line shows "(2".
		search(reader, "apple");
		List<View> rows = rows(popup());
		assertEquals(2, rows.size());
		assertTrue(title(rows.get(0)).contains("apple"));
		assertTrue(((TextView) popup().getContentView().findViewById(R.id.textView_comment)).getText().toString().contains("(2"));
		rows.get(1).performClick();
		ReaderTest.settle(reader);
		assertEquals(2, ReaderTest.pageView(reader).getCurrentPageIndex());
	}
}
