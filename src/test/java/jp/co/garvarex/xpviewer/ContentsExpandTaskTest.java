/*
 * Checks the two-stage unpacking of the bundled book package, plus two helpers it relies on. The
 * first test chains two background tasks through Handlers on the main looper. AssetCopyTask copies
 * the "contents" asset into the external cache, and its message starts ContentsExpandTask on that
 * staging folder. The expand task's message is then recorded in a list that Device.idleUntil
 * polls. The unpacked files are read back through Contents, and the database through
 * DatabaseTransactions. The other tests cover a missing package, a zip entry whose parent folder
 * has no entry of its own, and a folder copy that fails part way.
 */
package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.java.zipfile.UnzipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.Ebooks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentsExpandTaskTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	@Test
	public void expandsTheBundledPackageIntoFilesAndDatabase() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// The staging path is built by plain concatenation, so it ends in a slash, and the same
		// string goes to both tasks.
		final String staging = activity.getExternalCacheDir().getPath().concat("/contents/");
		final List<Integer> results = new ArrayList<Integer>();
		// Overriding dispatchMessage rather than handleMessage records every message, including
		// those posted with a callback, which handleMessage would never see.
		final Handler expanded = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				results.add(msg.what);
			}
		};
		final Activity host = activity;
		Handler copied = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				// Only the copy's message starts the expansion, so ContentsExpandTask never runs
				// before the staging folder is filled. The message's own content is ignored.
				new ContentsExpandTask(host, expanded, 2).execute(staging);
			}
		};
		new AssetCopyTask(activity, "contents", staging, copied, false).execute();
		// Both Handlers are bound to the main looper, so neither runs unless the looper is driven.
		// idleUntil fails after 30 seconds if no result arrives.
		Device.idleUntil(() -> !results.isEmpty());
		// Success is expected to come back as the same number, 2, that was passed to
		// ContentsExpandTask.
		assertEquals(Integer.valueOf(2), results.get(0));

		Contents contents = new Contents("contents");
		// The root is the app's files folder, not the staging cache, so loading succeeds only if
		// the expansion placed the book there.
		contents.setContentsRootDirectory(activity.getFilesDir().getPath());
		assertTrue(contents.load());
		assertEquals(2, contents.getChapterList().size());
		assertEquals(3, contents.getPageList().size());
		// The page list has three entries; getPageIndex(3) is expected to give 2, the last of
		// them.
		assertEquals(2, contents.getPageIndex(3));

		DatabaseTransactions database = DatabaseTransactions.getInstance(activity);
		Ebooks book = database.getEbook("contents");
		assertTrue(book.isPurchased());
		assertEquals(1, book.getIsDownload());
		List<Chapters> chapters = database.getChapters("contents");
		assertEquals(2, chapters.size());
		// Two hits for "apple" show that the chapter texts were written to the searchable table
		// during the expansion.
		assertEquals(2, database.searchText("contents", "apple").size());
	}

	@Test
	public void reportsFailureWhenThePackageIsMissing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		final List<Integer> results = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				results.add(msg.what);
			}
		};
		// This folder was never created, so the task finds no package to expand.
		new ContentsExpandTask(activity, handler, 2).execute(activity.getCacheDir().getPath().concat("/none/"));
		Device.idleUntil(() -> !results.isEmpty());
		// Failure is expected to arrive as what -1, not as the 2 passed in.
		assertEquals(Integer.valueOf(-1), results.get(0));
	}

	@Test
	public void unzipsAFileWhoseFolderTheArchiveDoesNotList() throws Exception {
		File cache = Robolectric.buildActivity(Activity.class).create().get().getCacheDir();
		File zip = new File(cache, "c1.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("text/text_1.txt"));
		out.write("apple".getBytes(StandardCharsets.UTF_8));
		out.close();
		// Neither c1 nor c1/text exists yet, and the archive holds only the file entry, so unzip
		// must create both folders from the entry's path.
		UnzipUtil unzipUtil = new UnzipUtil(zip.getPath(), cache.getPath().concat("/c1/"));
		unzipUtil.unzip();
		assertTrue(unzipUtil.isCloseUnzip());
		assertEquals("apple", new String(Files.readAllBytes(new File(cache, "c1/text/text_1.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aFailedFolderCopyKeepsTheFolderItWasToMove() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		File source = new File(activity.getCacheDir(), "package");
		assertTrue(source.mkdirs());
		Files.write(new File(source, "contents.xml").toPath(), "<contents/>".getBytes(StandardCharsets.UTF_8));
		File destination = new File(activity.getCacheDir(), "contents");
		// a folder where the file is to go makes its copy fail
		assertTrue(new File(destination, "contents.xml").mkdirs());
		final List<Integer> results = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				results.add(msg.what);
			}
		};
		// The copy hits the folder at destination/contents.xml and fails; the test then expects -1
		// and the source left whole.
		new DirCopyTask(activity, source.getPath(), destination.getPath(), handler, false, true).execute();
		Device.idleUntil(() -> !results.isEmpty());
		assertEquals(Integer.valueOf(-1), results.get(0));
		// The source file must still be in place, so a failed copy never goes on to remove what it
		// was moving.
		assertTrue(new File(source, "contents.xml").isFile());
	}
}
