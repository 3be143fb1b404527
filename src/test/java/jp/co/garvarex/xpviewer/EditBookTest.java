/*
 * Drives the book list screen from end to end. BookStandTest.buyAndDownloadSampleBook sets up book
 * 1. The database is then edited directly so that book 2 counts as bought but not downloaded.
 * Pressing the stand's list or edit button opens the screen, and EditBookActivity.mode is read to
 * tell which one did. Dialogs raised by row clicks are answered through Device.answer. Results are
 * checked in the database, on disk, and in the intents the screen sends.
 */
package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import jp.co.garvarex.xpviewer.activities.EditBookActivity;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;

/**
 * The list screen: list mode opens a ready book or offers its download; edit mode moves books up
 * and down, deletes the download data or the contents, and deletes all of a book.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditBookTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
		StubServers.start();
	}

	/** Book 1 bought and downloaded through the app, book 2 bought whole but not downloaded. */
	private static ListView openList(int button) throws Exception {
		Activity stand = BookStandTest.buyAndDownloadSampleBook();
		BookStandTest.db().updatePurchasedEbook("2", true);
		// The 2 is book 2's place in the stored order. After book 1 is moved down, the test
		// expects book 1 to hold 2 and book 2 to hold 1.
		BookStandTest.db().insertPurechasedContents("2", 2);
		stand.findViewById(button).performClick();
		Activity list = Device.next();
		// Layout is needed before the rows exist as children of the ListView.
		Device.layout(list);
		return (ListView) list.findViewById(R.id.contentList);
	}

	private static String title(ListView list, int row) {
		// getChildAt counts the rows on screen; they match adapter positions here only because the
		// list is short and unscrolled.
		return ((TextView) list.getChildAt(row).findViewById(R.id.titleText)).getText().toString();
	}

	@Test
	public void listModeOpensAReadyBookAndOffersTheDownloadOfAnother() throws Exception {
		ListView list = openList(R.id.listButton);
		assertEquals(0, EditBookActivity.mode);
		assertEquals("Sample Book", title(list, 0));
		// Row 0 is book 1, which is downloaded, so a click goes straight to the reader with
		// chapter "1".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent reader = Device.nextIntent(5000);
		assertEquals(ContentsPageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1", reader.getStringExtra("CHAPTER_ID"));

		// Row 1 is book 2, which has no download, so the click asks first. The positive answer
		// sends ListBookOnClientActivity the book id with "auto" set.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		Intent stand = Device.nextIntent(5000);
		assertEquals(ListBookOnClientActivity.class.getName(), stand.getComponent().getClassName());
		assertEquals("2", stand.getStringExtra("book_id"));
		assertTrue(stand.getBooleanExtra("auto", false));
		Device.start(stand);
		// Starting that screen performs the download against the stub servers. The wait ends once
		// book 2 is marked downloaded and has both chapters.
		Device.idleUntil(() -> BookStandTest.db().getEbook("2").getIsDownload() == 1 && BookStandTest.db().getChapters("2").size() == 2);
	}

	@Test
	public void editModeMovesAndDeletesBooks() throws Exception {
		ListView list = openList(R.id.editButton);
		assertEquals(1, EditBookActivity.mode);
		// Moving row 0 down swaps the two books' stored order values, as the two lookups that
		// follow show.
		list.getChildAt(0).findViewById(R.id.button_contents_down).performClick();
		assertEquals(Integer.valueOf(2), BookStandTest.db().getPurchasedContensB().get("1"));
		assertEquals(Integer.valueOf(1), BookStandTest.db().getPurchasedContensB().get("2"));
		// Layout runs again so the rows show the new order before a title is read.
		Device.layout((Activity) list.getContext());
		assertEquals("Sample Book", title(list, 1));

		// Row 1 is book 1 now: its download data goes, the book stays bought.
		list.getChildAt(1).findViewById(R.id.button_contents_delete).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, BookStandTest.db().getEbook("1").getIsDownload());
		assertTrue(BookStandTest.db().getEbook("1").isDeleted());
		assertTrue(BookStandTest.db().getEbook("1").isPurchased());

		Device.layout((Activity) list.getContext());
		list.getChildAt(0).findViewById(R.id.button_contents_delete).performClick();
		// The neutral answer on the same dialog takes away the purchase itself. Book 2 is no
		// longer bought, and its order entry is gone.
		Device.answer(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(BookStandTest.db().getEbook("2").isPurchased());
		assertNull(BookStandTest.db().getPurchasedContensB().get("2"));

		Device.layout((Activity) list.getContext());
		// Book 2 dropped out of the list once its purchase was removed, leaving only book 1.
		assertEquals(1, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.deleteImage).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		// Deleting all of book 1 removes its record, its chapters and its folder under the files
		// directory.
		assertNull(BookStandTest.db().getEbook("1"));
		assertEquals(0, BookStandTest.db().getChapters("1").size());
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "1").exists());
		// The licence release goes to the licence server's stand-in, which refuses it.
		final String refused = GarvaRexUtil.getErrorMessage("E2001");
		// The list is checked only after the refusal's message is showing. It is expected to be
		// empty even though the release was refused.
		Device.idleUntil(() -> refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(0, list.getAdapter().getCount());
	}
}
