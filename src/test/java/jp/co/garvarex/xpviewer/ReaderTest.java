/*
 * Exercises the reader on the bundled three-page book. Each page carries a band at its top, red,
 * green or blue, which the tests sample to tell which page is drawn and at what size.
 * openBundledBook marks the app as the standalone edition, launches it and takes the first started
 * activity as the reader. Every other helper ends in settle, which runs pending main-thread work,
 * waits until the page has loaded and draws a frame, so pixel checks see the current page. Touches
 * are built as MotionEvents and dispatched straight to the page view, with their times and
 * coordinates spelled out.
 */
package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The reader on the bundled book, installed as the standalone edition installs it: the page
 * rendered from its PDF, page turns, the return button, toolbars, thumbnail strip, seek bar, zoom
 * and the page number.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	/** Launches the standalone edition, which expands the bundled book and opens it. */
	static ContentsPageActivity openBundledBook() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The edition is read from the application's metadata, so it has to be written before
		// Device.launch.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("edition", "standalone");
		Device.launch();
		// The cast assumes the reader is the first activity the standalone edition starts;
		// anything else started first fails it.
		ContentsPageActivity reader = (ContentsPageActivity) Device.next();
		settle(reader);
		return reader;
	}

	static ContentsPageView pageView(Activity reader) {
		ViewGroup root = (ViewGroup) reader.findViewById(R.id.root_view);
		// The page view is found as the first direct child of root_view that is a
		// ContentsPageView, not by its id.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof ContentsPageView) {
				return (ContentsPageView) root.getChildAt(i);
			}
		}
		throw new AssertionError("no page view");
	}

	/** Waits until the page is rendered, and shows it as the display lays out and draws a frame. */
	static void settle(Activity reader) throws Exception {
		// Each of the two rounds advances the looper clock by 500 ms, waits for loading to end,
		// then sleeps in real time. The second round lets a load set off by the first one finish
		// as well.
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Device.idleUntil(() -> !pageView(reader).isPageLoading());
			Thread.sleep(300);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Drawing the whole window once stands in for a displayed frame before the final layout.
		screen(reader);
		Device.layout(reader);
	}

	/** Hands the result of a screen the reader started back to the reader, as the system does. */
	static void returnTo(Activity reader, Activity screen) throws Exception {
		// The most recent activity the reader started for a result supplies the request intent.
		// That intent is paired with the screen's result code and data, so the reader handles them
		// as its own request's answer.
		Intent request = shadowOf(reader).getNextStartedActivityForResult().intent;
		shadowOf(reader).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle(reader);
	}

	/** A finger touching the page view at (x, y) and lifting again. */
	static void tap(Activity reader, float x, float y) throws Exception {
		View view = pageView(reader);
		long time = SystemClock.uptimeMillis();
		// Down and up at one point, 50 ms apart, give the view a tap with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(reader);
	}

	static Bitmap screen(Activity reader) {
		View root = reader.getWindow().getDecorView();
		// Each call draws a fresh bitmap the size of the decor view, so pixel reads reflect the
		// views as they are now.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	static int pixel(Activity reader, int x, int y) {
		return screen(reader).getPixel(x, y);
	}

	static int lastReadPage() {
		// The last page read is saved per book id in one-based form. After one turn to index 1,
		// the stored value is 2.
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref_last_read_page", Context.MODE_PRIVATE)
				.getInt("contents", 0);
	}

	/** True where a pixel is mostly red, the colour of page 1's band (page 2 is green, page 3 blue). */
	static boolean red(int color) {
		// Red must be above 150 with green and blue below 100. White, at 255 in each channel,
		// fails, and so do the green and blue bands.
		return Color.red(color) > 150 && Color.green(color) < 100 && Color.blue(color) < 100;
	}

	@Test
	public void aPageWhosePdfCannotBeOpenedLeavesTheReaderTurningPages() throws Exception {
		ContentsPageActivity reader = openBundledBook();
		// With page 1's PDF deleted, turning from index 0 has to carry on and still reach index 2.
		assertTrue(new File(reader.getFilesDir(), "contents/c1/c1.pdf").delete());
		ContentsPageView page = pageView(reader);
		page.movePage(1);
		settle(reader);
		page.movePage(2);
		settle(reader);
		assertEquals(2, page.getCurrentPageIndex());
	}

	@Test
	public void opensTheBookRenderedFromItsPdfWithItsPageNumberAndAtTheSavedPage() throws Exception {
		ContentsPageActivity reader = openBundledBook();
		ContentsPageView page = pageView(reader);
		assertEquals(0, page.getCurrentPageIndex());
		assertTrue(red(pixel(reader, 10, 10)));
		assertEquals(Color.WHITE, pixel(reader, 10, 300));
		// The page number "1" stands at x 700, y 980 of the 768 x 1024 page.
		Bitmap shown = screen(reader);
		boolean numberDrawn = false;
		// The scan runs from 5 pixels left of the scaled x 700, and from the scaled y 940, to the
		// view's edges. On a 768 by 1024 view it covers x 695 to 766 and y 940 to 1022. A red
		// channel below 100 marks dark ink, which neither the white page nor a red band gives.
		for (int x = page.getWidth() * 700 / 768 - 5; x < page.getWidth() - 1; x++) {
			for (int y = page.getHeight() * 940 / 1024; y < page.getHeight() - 1; y++) {
				numberDrawn |= Color.red(shown.getPixel(x, y)) < 100;
			}
		}
		assertTrue(numberDrawn);
		// its size is given in points, 72 to the inch
		assertEquals(reader.getResources().getDisplayMetrics().densityDpi, AndroidUtil.point2pixel(reader, 72), 0.01f);

		tap(reader, page.getWidth() - 5, 200);
		assertEquals(1, page.getCurrentPageIndex());
		assertEquals(2, lastReadPage());

		// The book stand opens a book at the page saved for it.
		Activity again = Device.start(new Intent(reader, ContentsPageActivity.class)
				.putExtra("CHAPTER_ID", "contents").putExtra("OPEN_PAGE_NUMBER", lastReadPage()));
		// The reader given the saved number 2 opens at index 1.
		settle(again);
		assertEquals(1, pageView(again).getCurrentPageIndex());
		// Page 2's band is green, so the pixel at (10, 10) is no longer red.
		assertFalse(red(pixel(again, 10, 10)));
		// the counter, the seek bar and the thumbnail strip's selection show the page opened
		assertEquals("2/3", ((TextView) again.findViewById(R.id.textView_Nav)).getText().toString());
		// The seek bar's progress is one-based here: 2 stands for index 1.
		assertEquals(2, ((SeekBar) again.findViewById(R.id.seekBar_Nav)).getProgress());
		AdapterView<?> strip = (AdapterView<?>) again.findViewById(R.id.listview);
		// The current page's thumbnail has a wider background than the others, which is how the
		// strip marks its selection.
		assertTrue(strip.getAdapter().getView(1, null, strip).getBackground().getIntrinsicWidth()
				> strip.getAdapter().getView(0, null, strip).getBackground().getIntrinsicWidth());
	}

	@Test
	public void edgeTapsAndFlingsTurnPagesAndReturnGoesBackBeforeAJump() throws Exception {
		ContentsPageActivity reader = openBundledBook();
		ContentsPageView page = pageView(reader);
		tap(reader, page.getWidth() - 5, 200);
		tap(reader, page.getWidth() - 5, 200);
		assertEquals(2, page.getCurrentPageIndex());
		// A right-edge tap on the last page does not go past index 2.
		tap(reader, page.getWidth() - 5, 200);
		assertEquals("the last page stays", 2, page.getCurrentPageIndex());
		tap(reader, 5, 200);
		assertEquals(1, page.getCurrentPageIndex());

		long time = SystemClock.uptimeMillis();
		// A 200-pixel drag to the left in 40 ms, from x 250 to x 50, is read as a fling rather
		// than a tap.
		page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 50, 200, 0));
		settle(reader);
		assertEquals("a fling to the left turns forward", 2, page.getCurrentPageIndex());

		View returnButton = reader.findViewById(R.id.returnButton);
		// Edge taps and flings are not jumps, so the return button stays disabled.
		assertFalse(returnButton.isEnabled());
		SeekBar seekBar = (SeekBar) reader.findViewById(R.id.seekBar_Nav);
		seekBar.setProgress(1);
		// The listener's stop-tracking call is made by hand, since setProgress alone ends no
		// touch. Progress 1 maps to index 0, and the counter shows "1/3".
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		settle(reader);
		assertEquals(0, page.getCurrentPageIndex());
		assertEquals("1/3", ((TextView) reader.findViewById(R.id.textView_Nav)).getText().toString());
	}

	@Test
	public void middleTapShowsTheToolbarsWhoseThumbnailStripJumps() throws Exception {
		ContentsPageActivity reader = openBundledBook();
		ContentsPageView page = pageView(reader);
		View top = reader.findViewById(R.id.toolbar_top);
		View bottom = reader.findViewById(R.id.toolbar_bottom);
		assertEquals(View.GONE, top.getVisibility());
		// A tap at mid-width toggles both toolbars instead of turning the page, and a second tap
		// there hides them again.
		tap(reader, page.getWidth() / 2, 200);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// The strip has only just been made visible, so it is laid out again to get its thumbnail
		// views.
		Device.layout(reader);

		ViewGroup strip = (ViewGroup) reader.findViewById(R.id.listview);
		assertEquals(3, ((AdapterView<?>) strip).getAdapter().getCount());
		assertTrue(strip.getChildCount() >= 3);
		View third = strip.getChildAt(2);
		long time = SystemClock.uptimeMillis();
		// The touch lands on the centre of the third thumbnail, near its top. A jump from the
		// strip enables the return button, which then goes back to index 0 and disables itself.
		float x = third.getLeft() + third.getWidth() / 2f;
		strip.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, 10, 0));
		settle(reader);
		assertEquals(2, page.getCurrentPageIndex());
		assertTrue(reader.findViewById(R.id.returnButton).isEnabled());

		reader.findViewById(R.id.returnButton).performClick();
		settle(reader);
		assertEquals(0, page.getCurrentPageIndex());
		assertFalse(reader.findViewById(R.id.returnButton).isEnabled());

		tap(reader, page.getWidth() / 2, 200);
		assertEquals(View.GONE, top.getVisibility());
	}

	/** Two fingers on the page view, moved apart along y = 5 from a span of 200 to 310 pixels. */
	private static void pinchOut(Activity reader) throws Exception {
		View page = pageView(reader);
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		long time = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Step 0 puts the second finger down at x 205, so the span is 200. Steps 1 to 10 move it
		// 10 pixels each, and step 11 lifts it at x 315, a span of 310. The page grows by about
		// 1.55.
		for (int step = 0; step <= 11; step++) {
			MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
			for (int i = 0; i < 2; i++) {
				at[i] = new MotionEvent.PointerCoords();
				at[i].x = i == 0 ? 5 : 205 + step * 10;
				at[i].y = 5;
				at[i].pressure = 1;
				at[i].size = 1;
			}
			// The pointer-down and pointer-up actions carry pointer index 1 in their index bits,
			// which tells the view that the second finger joined or left.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: step == 11 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			page.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 + step * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0,
					android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 5, 5, 0));
		settle(reader);
	}

	private static void doubleTap(Activity reader) throws Exception {
		View page = pageView(reader);
		long time = SystemClock.uptimeMillis();
		// Two taps at the origin start 100 ms apart, close enough together to be read as one
		// double tap.
		page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 0, 0, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(time + 100, time + 100, MotionEvent.ACTION_DOWN, 0, 0, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(time + 100, time + 130, MotionEvent.ACTION_UP, 0, 0, 0));
		settle(reader);
	}

	@Test
	public void pinchAndDoubleTapZoomAndADragPansTheZoomedPage() throws Exception {
		ContentsPageActivity reader = openBundledBook();
		ContentsPageView page = pageView(reader);
		// The red band covers the top fifth of page 1: 200 of 1024 points.
		int belowBand = page.getHeight() * 300 / 1024;
		assertEquals(Color.WHITE, pixel(reader, 10, belowBand));

		pinchOut(reader);
		assertTrue("pinched out, the band reaches lower", red(pixel(reader, 10, belowBand)));
		doubleTap(reader);
		assertFalse("a double tap on a zoomed page returns it to its size", red(pixel(reader, 10, belowBand)));
		doubleTap(reader);
		assertTrue("at twice the size the band reaches lower", red(pixel(reader, 10, belowBand)));
		assertEquals(0, page.getCurrentPageIndex());

		long time = SystemClock.uptimeMillis();
		// A slow drag of 200 pixels upward over a second, from y 300 to y 100, pans the enlarged
		// page instead of turning it, so the index stays 0.
		page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, MotionEvent.ACTION_MOVE, 100, 300 - i * 20, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(time, time + 1200, MotionEvent.ACTION_UP, 100, 100, 0));
		settle(reader);
		assertFalse("dragged up, the band leaves the top", red(pixel(reader, 10, 10)));
		assertEquals(0, page.getCurrentPageIndex());
	}
}
