/*
 * Robolectric tests run the app against stub servers. setUp resets Device and starts StubServers,
 * and a test can swap the package a server serves for a book with StubServers.start().put. The
 * helpers chain: openDetail goes through the store, the buy helpers confirm the dialogs and wait
 * on database state with idleUntil, and relaunchOnTheBookStand sets the start screen before
 * launching.
 */
package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.java.zipfile.UnZipChapterTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.customview.ChapterDetail;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.download.TaskSplitPdf2Bitmap;
import jp.co.garvarex.xpviewer.model.ItemRects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PublisherServer;
import stubserver.StubServers;

/**
 * Book detail and book stand: buying a free book or a free chapter records it and returns to the
 * book stand, which downloads it; a ready book opens in the reader; a long press toggles a
 * favourite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookStandTest {

	@Before
	public void setUp() throws Exception {
		// Device is reset before the servers start, so each test begins from a fresh state.
		Device.reset();
		StubServers.start();
	}

	/**
	 * The same singleton the app writes to, so the assertions see its changes.
	 */
	static DatabaseTransactions db() {
		return DatabaseTransactions.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Opens the detail of a book from its cover in the store. */
	static Activity openDetail(int cover) throws Exception {
		Activity store = StoreTest.openStore();
		store.findViewById(cover).performClick();
		Activity detail = Device.next();
		// ListView rows exist only after layout, and the tests look rows up by index.
		Device.layout(detail);
		return detail;
	}

	/** Buys the whole free book 1 and lets the book stand download it. */
	static Activity buyAndDownloadSampleBook() throws Exception {
		Activity detail = openDetail(R.id.bookImageView1);
		Button price = (Button) detail.findViewById(R.id.totalPriceButton);
		assertEquals(detail.getString(R.string.free_text), price.getText().toString());
		price.performClick();
		// Answers the purchase confirmation with its positive button.
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(db().getEbook("1").isPurchased());

		// The detail screen hands over to the book stand by an intent instead of downloading the
		// book itself.
		Intent stand = Device.nextIntent(5000);
		assertEquals(ListBookOnClientActivity.class.getName(), stand.getComponent().getClassName());
		assertEquals("1", stand.getStringExtra("book_id"));
		Activity bookStand = Device.start(stand);
		// Confirms the download prompt on the book stand.
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		// Done once both chapters are stored and "apple" gives two search results.
		Device.idleUntil(() -> db().getChapters("1").size() == 2 && db().searchText("1", "apple").size() == 2);
		return bookStand;
	}

	@Test
	public void freeBookBoughtInTheDetailIsDownloadedOnTheStandAndOpensInTheReader() throws Exception {
		Activity bookStand = buyAndDownloadSampleBook();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(1, db().getEbook("1").getIsDownload());
		// The PDF of chapter c2 is unzipped under files/1/c2.
		assertTrue(new File(app.getFilesDir(), "1/c2/c2.pdf").isFile());
		assertTrue(new File(app.getFilesDir(), "1/contents.xml").isFile());

		Device.layout(bookStand);
		View cover = bookStand.findViewById(R.id.boughtItemListView).findViewById(R.id.bookImageView1);
		cover.performClick();
		Intent reader = Device.nextIntent(5000);
		assertEquals(ContentsPageActivity.class.getName(), reader.getComponent().getClassName());
		// The reader intent carries the book id under the key CHAPTER_ID.
		assertEquals("1", reader.getStringExtra("CHAPTER_ID"));

		assertFalse(db().getEbook("1").isFavoriteBook());
		// the long press is used up, so the book doesn't open as well
		assertTrue(cover.performLongClick());
		assertTrue(db().getEbook("1").isFavoriteBook());
		// Looked up again so the second long press goes to the view the list shows now.
		cover = bookStand.findViewById(R.id.boughtItemListView).findViewById(R.id.bookImageView1);
		cover.performLongClick();
		assertFalse(db().getEbook("1").isFavoriteBook());
	}

	@Test
	public void freeChapterIsBoughtAndDownloadedWhileThePaidOneStaysUnbought() throws Exception {
		Activity detail = openDetail(R.id.bookImageView2);
		ListView chapters = (ListView) detail.findViewById(R.id.chapterListView);
		assertEquals(View.VISIBLE, chapters.getVisibility());
		Device.layout(detail);
		// Row 0 holds the column titles, rows 1 and 2 the chapters.
		Button paid = (Button) chapters.getChildAt(2).findViewById(R.id.priceButton);
		// The paid chapter is priced 200 yen.
		assertEquals("¥200", paid.getText().toString());
		paid.performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming a paid chapter doesn't record it as bought.
		assertFalse(db().getChapterInfo("2", "c2").isPurchased());
		// No intent within 500 means the app never moved to the book stand.
		assertTrue(Device.nextIntent(500) == null);

		Button free = (Button) chapters.getChildAt(1).findViewById(R.id.priceButton);
		assertEquals(detail.getString(R.string.free_text), free.getText().toString());
		free.performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		BooksEntity.ChapterEntity c1 = db().getChapterInfo("2", "c1");
		assertTrue(c1.isPurchased());

		Intent stand = Device.nextIntent(5000);
		// A chapter purchase names the chapter in the intent, under chapter_id.
		assertEquals("c1", stand.getStringExtra("chapter_id"));
		Device.start(stand);
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		Device.idleUntil(() -> db().getChapterInfo("2", "c1").isDownloaded());
		// Only the bought chapter is downloaded.
		assertFalse(db().getChapterInfo("2", "c2").isDownloaded());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "2/c1/chapter.xml").isFile());
		assertEquals(2, db().searchText("2", "").size());
		assertTrue(detail instanceof BookDetailActivity);
	}

	/** Buys the free chapter in a row of book 2's chapter table and lets the book stand download it. */
	static Activity buyAndDownloadChapter(int row, String chapterId) throws Exception {
		Activity detail = openDetail(R.id.bookImageView2);
		Device.layout(detail);
		((ListView) detail.findViewById(R.id.chapterListView)).getChildAt(row).findViewById(R.id.priceButton).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		Activity stand = Device.start(Device.nextIntent(5000));
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		Device.idleUntil(() -> db().getChapterInfo("2", chapterId).isDownloaded());
		return stand;
	}

	/** A copy of a book's package whose first chapter is newer, for the server to serve. */
	static File withNewerFirstChapter(String folder) throws Exception {
		// Builds the copy in a folder named update under the cache directory.
		File update = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update");
		update.mkdirs();
		for (File file : new File(folder).listFiles()) {
			Files.copy(file.toPath(), new File(update, file.getName()).toPath());
		}
		File contentsXml = new File(update, "contents.xml");
		String xml = new String(Files.readAllBytes(contentsXml.toPath()), StandardCharsets.UTF_8);
		// Moves the first occurrence of the date one year later, from 2014 to 2015, which makes
		// the chapter newer than the stored one.
		Files.write(contentsXml.toPath(), xml.replaceFirst("2014/04/01 10:00:00", "2015/04/01 10:00:00").getBytes(StandardCharsets.UTF_8));
		return update;
	}

	/** Starts the app again with the book stand as its start screen. */
	static Activity relaunchOnTheBookStand() throws Exception {
		// commit writes synchronously, so the launch already reads "2" as the start screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("startup_view", "2").commit();
		Device.launch();
		return Device.next();
	}

	@Test
	public void bookBoughtByChapterWithoutItsFirstChapterIsSearchableAndOpensInTheReader() throws Exception {
		// The chapter pairs give c1 a price of 200 and c2 a price of 0, so only c2 can be bought
		// for free.
		StubServers.start().put(new PublisherServer.Book("2", "jp.co.example.chapters", "chapters", "300", "0", new File("stubs/server/books/chapters"), "c1", "200", "c2", "0"));
		// Row 2 of the chapter table is c2.
		Activity stand = buyAndDownloadChapter(2, "c2");
		// Waits for the 2x thumbnail of display page 3 before opening the book.
		Device.idleUntil(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "2/c2/thums/thumb_3@2x.png").isFile());
		Device.layout(stand);
		stand.findViewById(R.id.boughtItemListView).findViewById(R.id.bookImageView1).performClick();
		Activity reader = Device.next();
		ReaderTest.settle(reader);
		assertFalse(reader.isFinishing());
		// the chapter's text_3.txt is its display page 3, its PDF's page 1
		ReaderListsTest.search(reader, "water");
		// The result comment shows PDF page 1 for display page 3.
		assertTrue(((TextView) ReaderListsTest.popup().getContentView().findViewById(R.id.textView_comment)).getText().toString().contains("(1"));
	}

	@Test
	public void bookWithEveryChapterBoughtCountsAsDownloadedOnlyOnceEachChapterIs() throws Exception {
		// A copy of the package without c2.zip, so the server cannot serve chapter 2.
		File withoutChapter2 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "partial");
		withoutChapter2.mkdirs();
		for (File file : new File("stubs/server/books/chapters").listFiles()) {
			if (!file.getName().equals("c2.zip")) {
				Files.copy(file.toPath(), new File(withoutChapter2, file.getName()).toPath());
			}
		}
		StubServers.start().put(new PublisherServer.Book("2", "jp.co.example.chapters", "chapters", "300", "0", withoutChapter2, "c1", "0", "c2", "0"));
		Activity detail = openDetail(R.id.bookImageView2);
		((ListView) detail.findViewById(R.id.chapterListView)).getChildAt(2).findViewById(R.id.priceButton).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(Device.nextIntent(5000));
		// the book stand downloads both chapters, and the server fails chapter 2
		buyAndDownloadChapter(1, "c1");
		// Only c1 arrives, so the book isn't counted as downloaded.
		Device.idleUntil(() -> db().getChapters("2").size() == 1);
		assertEquals(0, db().getEbook("2").getIsDownload());

		// at a later start no book detail is open, and the book stand downloads the other chapter
		StubServers.start().put(new PublisherServer.Book("2", "jp.co.example.chapters", "chapters", "300", "0", new File("stubs/server/books/chapters"), "c1", "0", "c2", "0"));
		Device.reset();
		Activity stand = relaunchOnTheBookStand();
		Device.layout(stand);
		stand.findViewById(R.id.boughtItemListView).findViewById(R.id.bookImageView1).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		// The book counts as downloaded once c2 arrives as well.
		Device.idleUntil(() -> db().getEbook("2").getIsDownload() == 1);
	}

	@Test
	public void chapterFilesThatCannotBeOpenedEndTheirTasks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// Waits until the task's dialog has closed.
		new TaskSplitPdf2Bitmap(activity, "2/c1", "c1.pdf", new ItemRects(), null).execute();
		Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// parseXml gives null for this chapter.xml.
		assertNull(new UnZipChapterTask(activity, new ChapterDetail(1, "c1", "0", "0")).parseXml("2/c1/chapter.xml"));
	}

	@Test
	public void theStandKeepsItsBooksWhenTheLastOnesCoverIsMissing() throws Exception {
		buyAndDownloadSampleBook();
		Activity detail = openDetail(R.id.bookImageView2);
		((ListView) detail.findViewById(R.id.chapterListView)).getChildAt(1).findViewById(R.id.priceButton).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(Device.nextIntent(5000));
		// Deletes book 2's cover file before the relaunch.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ebook_thumbnail_2").delete());
		Activity stand = relaunchOnTheBookStand();
		Device.layout(stand);
		// The book stand still shows its first cover without book 2's cover file.
		assertNotNull(stand.findViewById(R.id.boughtItemListView).findViewById(R.id.bookImageView1));
	}

	@Test
	public void newerChapterOnTheServerFlagsTheBookUpdatedAtTheNextLaunch() throws Exception {
		buyAndDownloadSampleBook();
		assertFalse(db().getEbook("1").isUpdated());
		// Book 1 is served again from the app's own assets package with a newer first chapter.
		StubServers.start().put(new PublisherServer.Book("1", "jp.co.example.sample", "sample", "0", "1", withNewerFirstChapter("src/main/assets/contents"), "c1", "0", "c2", "0"));

		Activity stand = relaunchOnTheBookStand();
		// The update flag is set during launch, before any layout.
		assertTrue(db().getEbook("1").isUpdated());
		Device.layout(stand);
		ImageView newIcon = (ImageView) stand.findViewById(R.id.boughtItemListView).findViewById(R.id.newIconImage1);
		// The "new" icon of the first cover has a drawable.
		assertNotNull(newIcon.getDrawable());
	}

	@Test
	public void updatedBookBoughtByChapterIsDownloadedAgainFromTheBookStand() throws Exception {
		buyAndDownloadChapter(1, "c1");
		// Now c2 costs 200 while c1 stays free.
		StubServers.start().put(new PublisherServer.Book("2", "jp.co.example.chapters", "chapters", "300", "0", withNewerFirstChapter("stubs/server/books/chapters"), "c1", "0", "c2", "200"));
		Activity stand = relaunchOnTheBookStand();
		assertTrue(db().getEbook("2").isUpdated());
		Device.layout(stand);
		stand.findViewById(R.id.boughtItemListView).findViewById(R.id.bookImageView1).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		// Downloading again clears the update flag.
		Device.idleUntil(() -> !db().getEbook("2").isUpdated());
	}

	@Test
	public void downloadTheServerCannotServeEndsInTheAppsMessage() throws Exception {
		Activity detail = openDetail(R.id.bookImageView1);
		detail.findViewById(R.id.totalPriceButton).performClick();
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		// After the purchase, book 1 is served from a folder named missing, so the download cannot
		// succeed.
		StubServers.start().put(new PublisherServer.Book("1", "jp.co.example.sample", "sample", "0", "1", new File("missing")));
		Device.start(Device.nextIntent(5000));
		Device.answer(DialogInterface.BUTTON_POSITIVE);
		final String failed = detail.getString(R.string.error_message_download_contents);
		// Waits until the latest alert shows the app's download error text.
		Device.idleUntil(() -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The book stays not downloaded.
		assertEquals(0, db().getEbook("1").getIsDownload());
	}
}
