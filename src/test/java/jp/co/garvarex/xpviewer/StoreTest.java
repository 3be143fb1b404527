package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;

import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.download.ListBooksOnServerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;

/**
 * The store: the catalogue from the publisher's server with its covers, a cover opening the book's
 * detail, the reading history and the way back to the book stand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
		// The servers are started only once per process, but each call resets the catalogue, so
		// books a test adds do not reach the next test.
		StubServers.start();
	}

	/**
	 * Waits until the catalogue list has at least one row, which means the server reply has been
	 * applied. It then lays out the screen so that the cover views can be found and clicked.
	 */
	static Activity openStore() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("startup_view", "5").commit();
		Device.launch();
		final Activity store = Device.next();
		final ListView list = (ListView) store.findViewById(R.id.contentList);
		Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		Device.layout(store);
		return store;
	}

	@Test
	public void catalogueShowsEveryBookWithItsCoverAndACoverOpensTheDetail() throws Exception {
		Activity store = openStore();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("Sample Book", DatabaseTransactions.getInstance(app).getEbook("1").getBookName());
		assertEquals("0", DatabaseTransactions.getInstance(app).getEbook("2").getBookLumpPackage());
		// Book "2" has two chapter entries, built from the chapters in its package.
		assertEquals(2, DatabaseTransactions.getInstance(app).getChapterInfos("2").size());
		// Book "1"'s cover is saved in the files directory under ebook_thumbnail_<id>.
		assertTrue(new File(app.getFilesDir(), "ebook_thumbnail_1").length() > 0);
		assertNotNull(((android.widget.ImageView) store.findViewById(R.id.bookImageView2)).getDrawable());

		store.findViewById(R.id.bookImageView2).performClick();
		Intent detail = Device.nextIntent(5000);
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The second cover view belongs to the second catalogue entry, book "2".
		assertEquals("2", detail.getStringExtra("book_id"));
	}

	@Test
	public void readingHistoryOpensTheBookReadLastAlsoWithoutItsContentsFile() throws Exception {
		Activity store = openStore();
		// History is written after the store has opened and before the click. Book "1" is only
		// listed and never downloaded, so the reader opens it without a contents file.
		store.getSharedPreferences("ReadingTime", Context.MODE_PRIVATE).edit().putLong("1", 1000L).commit();
		store.findViewById(R.id.readingHistoryButton).performClick();
		Intent reader = Device.nextIntent(5000);
		assertEquals(ContentsPageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1", reader.getStringExtra("CHAPTER_ID"));
	}

	@Test
	public void readingHistoryWithoutHistorySaysSoAndBackReturnsToTheBookStand() throws Exception {
		Activity store = openStore();
		store.findViewById(R.id.readingHistoryButton).performClick();
		// Waits until the dialog exists before its message is read.
		Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(store.getString(R.string.error_message_no_history),
				org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no history, no screen is launched within the wait.
		assertNull(Device.nextIntent(500));

		store.findViewById(R.id.backButton).performClick();
		Intent back = Device.nextIntent(5000);
		assertEquals(ListBookOnClientActivity.class.getName(), back.getComponent().getClassName());
		// Going back starts the book stand and also finishes the catalogue screen.
		assertTrue(store.isFinishing());
		assertTrue(store instanceof ListBooksOnServerActivity);
	}
}
