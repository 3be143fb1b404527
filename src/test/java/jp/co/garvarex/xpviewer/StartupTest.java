/*
 * Robolectric tests of which screen the app opens at launch, driven through Device: each test
 * writes its setup first (preferences, database rows, files or the edition meta-data) and only
 * then calls Device.launch(), then reads the intent Device.nextIntent returns. The
 * default-preferences value startup_view chooses the store edition's start screen: "2" the book
 * stand, "3" the last book read, "4" the edit screen, "5" the server catalogue. The standalone
 * edition expands its bundled book, or a package found in the download folder, and opens it in the
 * reader.
 */
package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.garvarex.xpviewer.activities.EditBookActivity;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.download.ListBooksOnServerActivity;
import jp.co.garvarex.xpviewer.model.Ebooks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher: the store edition opens the start screen the settings name; the standalone edition
 * expands its bundled book and opens it in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from Device.reset(). The default test writes no startup_view and still
		// expects the book stand, so it relies on no earlier test's value reaching it.
		Device.reset();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the class name of the first screen launched for one startup_view value, for example
	 * "5" gives ListBooksOnServerActivity. commit() writes synchronously, so the value is stored
	 * before the launch reads it.
	 */
	private static String startScreenFor(String startupView) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("startup_view", startupView).commit();
		Device.launch();
		return Device.nextIntent(15000).getComponent().getClassName();
	}

	@Test
	public void storeEditionOpensTheBookStandByDefault() throws Exception {
		Device.launch();
		Intent next = Device.nextIntent(15000);
		assertEquals(ListBookOnClientActivity.class.getName(), next.getComponent().getClassName());
		// The intent must also start a real ListBookOnClientActivity, not just name it.
		assertTrue(Device.start(next) instanceof ListBookOnClientActivity);
	}

	@Test
	public void startupViewPreferenceChoosesTheStartScreen() throws Exception {
		assertEquals(EditBookActivity.class.getName(), startScreenFor("4"));
		// Choosing "4" must also leave EditBookActivity's static mode at 0.
		assertEquals(0, EditBookActivity.mode);
		assertEquals(ListBooksOnServerActivity.class.getName(), startScreenFor("5"));
		assertEquals(ListBookOnClientActivity.class.getName(), startScreenFor("2"));
	}

	@Test
	public void lastReadBookFallsBackToTheBookStandWithoutHistory() throws Exception {
		// With no reading history yet, "3" gives the same screen as "2".
		assertEquals(ListBookOnClientActivity.class.getName(), startScreenFor("3"));

		// Book "7" is made the last read through its ReadingTime entry (1000) and given a saved
		// page of 2; both preference files are keyed by the book id.
		DatabaseTransactions.getInstance(app()).insertEbook(new Ebooks("7", "", "", "Read", "", "", "", "0", "1", "1"));
		app().getSharedPreferences("ReadingTime", Context.MODE_PRIVATE).edit().putLong("7", 1000L).commit();
		app().getSharedPreferences("pref_last_read_page", Context.MODE_PRIVATE).edit().putInt("7", 2).commit();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("startup_view", "3").commit();
		Device.launch();
		Intent reader = Device.nextIntent(15000);
		assertEquals(ContentsPageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("7", reader.getStringExtra("CHAPTER_ID"));
		// The default 0 differs from the expected 2, so a missing extra fails here.
		assertEquals(2, reader.getIntExtra("OPEN_PAGE_NUMBER", 0));
	}

	private static void standalone() {
		// The edition is read from the application meta-data that Robolectric's package manager
		// holds, so this change lasts for the rest of the test.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData.putString("edition", "standalone");
	}

	@Test
	public void standaloneEditionExpandsTheBundledBookAndOpensItAtOnceLater() throws Exception {
		standalone();
		Device.launch();
		Intent reader = Device.nextIntent(30000);
		assertEquals(ContentsPageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("contents", reader.getStringExtra("CHAPTER_ID"));
		// The bundled book is recorded under the id "contents" with the name from its package.
		assertEquals("Sample Book", DatabaseTransactions.getInstance(app()).getEbook("contents").getBookName());
		Activity opened = Device.start(reader);
		// The reader must stay open on the expanded book instead of finishing at once.
		assertFalse(opened.isFinishing());

		File marker = new File(app().getFilesDir(), "contents/marker");
		// createNewFile returns true only if the file did not exist, and it throws if
		// files/contents is missing. So this also proves the first launch expanded the book there.
		assertTrue(marker.createNewFile());
		Device.launch();
		reader = Device.nextIntent(15000);
		assertEquals(ContentsPageActivity.class.getName(), reader.getComponent().getClassName());
		// A second launch must open the reader again and leave the marker in place.
		assertTrue("a second launch expands nothing", marker.exists());
	}

	@Test
	public void standaloneEditionPrefersAPackageInTheDownloadFolder() throws Exception {
		standalone();
		File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				app().getPackageName());
		// The mkdirs check makes sure the folder is new, because Files.copy throws if a target
		// file already exists.
		assertTrue(download.mkdirs());
		for (String name : app().getAssets().list("contents")) {
			Files.copy(app().getAssets().open("contents/" + name), new File(download, name).toPath());
		}
		File contentsXml = new File(download, "contents.xml");
		String xml = new String(Files.readAllBytes(contentsXml.toPath()), StandardCharsets.UTF_8);
		// Renaming the book in the copied contents.xml shows which package was expanded: the
		// database name is "Downloaded Book" only if the download folder won over the bundled
		// assets.
		Files.write(contentsXml.toPath(), xml.replace("Sample Book", "Downloaded Book").getBytes(StandardCharsets.UTF_8));

		Device.launch();
		Intent reader = Device.nextIntent(30000);
		assertNotNull(reader);
		assertEquals("contents", reader.getStringExtra("CHAPTER_ID"));
		assertEquals("Downloaded Book", DatabaseTransactions.getInstance(app()).getEbook("contents").getBookName());
		// After it is used, the package folder must be gone from Downloads.
		assertFalse(download.exists());
	}
}
