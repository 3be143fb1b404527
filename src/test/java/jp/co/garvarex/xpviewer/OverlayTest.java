/*
 * Exercises the overlay items of the bundled book in the reader that ReaderTest.openBundledBook
 * opens. Overlay views are found by walking the view tree under root_view and testing the type of
 * each visible view's tag. The tests therefore rely on the reader tagging each overlay view with
 * its ButtonItem, ImageItem or VideoItem. Every MediaPlayer the app creates is caught by the
 * listener set in setUp, and the last one in mPlayers is taken as the newest. Screens the reader
 * opens are started through Device, and the way back is played by ReaderTest.returnTo with the
 * finished screen.
 */
package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.garvarex.xpviewer.model.Comments;
import jp.co.garvarex.xpviewer.model.Images;
import jp.co.garvarex.xpviewer.model.ItemRects;
import jp.co.garvarex.xpviewer.model.OverlayItems;
import jp.co.garvarex.xpviewer.model.TapActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The overlays of the bundled book: buttons on page 1 (page jump, video, map, URL, sound), and on
 * page 2 an image slider, an inline video and a sound item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest {
	/**
	 * Filled in creation order by ShadowMediaPlayer's create listener. JUnit makes a new instance
	 * for each test, so each test starts with an empty list.
	 */
	private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		Device.reset();
		// The listener is set before the reader opens, so players the reader creates while showing
		// a page are caught too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
	}

	/** Tells the media player about the book's media files, as the device knows them. */
	private static ContentsPageActivity openBook() throws Exception {
		ContentsPageActivity reader = ReaderTest.openBundledBook();
		File chapter = new File(RuntimeEnvironment.getApplication().getFilesDir(), "contents/c1");
		for (String media : new String[] { "click.mp3", "sound.mp3", "movie.mp4" }) {
			// MediaInfo takes a duration and a preparation delay: each file is 5000 ms long and
			// prepares at once. This lets the shadow player accept the three chapter files as data
			// sources.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(chapter, media).getPath()),
					new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		return reader;
	}

	/** The overlay views of the shown page whose tag is of the given type. */
	private static <T> List<View> tagged(View view, Class<T> type, List<View> found) {
		// A view is collected only if it is visible, but its children are walked either way, so a
		// visible child of a hidden group is still found.
		if (view.getVisibility() == View.VISIBLE && type.isInstance(view.getTag())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tagged(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/** The top one of the overlay views tagged with the given type. */
	private static View top(Activity reader, Class<?> type) {
		List<View> found = tagged(reader.findViewById(R.id.root_view), type, new ArrayList<View>());
		// The walk is depth-first in child order, and later children draw above earlier ones, so
		// the last match is the top one. No match throws IndexOutOfBoundsException.
		return found.get(found.size() - 1);
	}

	private static View button(Activity reader, int action) {
		View button = null;
		for (View view : tagged(reader.findViewById(R.id.root_view), ButtonItem.class, new ArrayList<View>())) {
			// The loop never breaks, so among several buttons with the same action type the last
			// in tree order wins; no match returns null.
			if (((ButtonItem) view.getTag()).getActionType() == action) {
				button = view;
			}
		}
		return button;
	}


	@Test
	public void buttonsJumpOpenAUrlPlayAVideoAndASound() throws Exception {
		ContentsPageActivity reader = openBook();
		// The button with action type 3 is expected to send a VIEW intent for the URL the book
		// gives.
		button(reader, 3).performClick();
		Intent url = Device.nextIntent(1000);
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals(Uri.parse("https://www.publisher.example/"), url.getData());

		// Action type 1 is expected to open VideoActivity with the chapter's movie.mp4 first in
		// its path list, and the player must not finish at start.
		button(reader, 1).performClick();
		Intent video = Device.nextIntent(1000);
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getStringArrayListExtra("video_file_path_list").get(0).endsWith("/contents/c1/movie.mp4"));
		Activity player = Device.start(video);
		assertFalse(player.isFinishing());

		button(reader, 5).performClick();
		// Action type 5 is expected to start the newest player.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mPlayers.get(mPlayers.size() - 1)).getState());

		// Action type 0 is expected to jump the reader to page index 2 and enable the return
		// button.
		button(reader, 0).performClick();
		ReaderTest.settle(reader);
		assertEquals(2, ReaderTest.pageView(reader).getCurrentPageIndex());
		assertTrue(reader.findViewById(R.id.returnButton).isEnabled());
	}

	@Test
	public void mapButtonFillsTheMapPageAndAPinLinkMovesTheReader() throws Exception {
		ContentsPageActivity reader = openBook();
		((ButtonItem) button(reader, 2).getTag()).getMapInfo().getPinInfoList().get(1).setInfoHtml("<b>Tower</b> from $1");
		button(reader, 2).performClick();
		Activity map = Device.next();
		assertTrue(map instanceof GoogleMapActivity);
		WebView web = (WebView) map.findViewById(R.id.map);
		ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
		String html = page.data;
		assertTrue(html.contains("new google.maps.LatLng(35.6812, 139.7671)"));
		assertTrue(html.contains("zoom: 12,"));
		assertTrue(html.contains("google.maps.MapTypeId.SATELLITE"));
		// Splitting on the marker call gives one more piece than there are calls, so subtracting 1
		// counts the two pins.
		assertEquals(2, html.split("addMarker\\('").length - 1);
		assertTrue(html.contains("addMarker('35.6586','139.7454','','','<b>Tower</b> from $1');"));
		assertFalse(html.contains("@@"));

		// No page script runs here, so the pin link is passed straight to the WebViewClient.
		// pageMove(2) is expected to finish the map and leave the reader at index 1.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "map-api://pageMove(2)");
		assertTrue(map.isFinishing());
		ReaderTest.returnTo(reader, map);
		assertEquals(1, ReaderTest.pageView(reader).getCurrentPageIndex());
	}

	private static ContentsPageActivity openSecondPage() throws Exception {
		ContentsPageActivity reader = openBook();
		// A tap 5 px inside the right edge of the page view turns one page forward, from index 0
		// to 1.
		ReaderTest.tap(reader, ReaderTest.pageView(reader).getWidth() - 5, 200);
		assertEquals(1, ReaderTest.pageView(reader).getCurrentPageIndex());
		return reader;
	}

	/** Taps the slider and, on the full-screen view it opens, the gallery button; returns that view. */
	private static Activity openGallery(ContentsPageActivity reader) throws Exception {
		ViewPager slider = (ViewPager) top(reader, ImageItem.class);
		long time = SystemClock.uptimeMillis();
		// A down and an up at the same point 30 ms apart form a tap, not a swipe, so the slider
		// opens its image full screen instead of changing image.
		slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 20, 20, 0));
		ReaderTest.settle(reader);
		Activity image = Device.next();
		image.findViewById(R.id.btn_gallery_image_activity).performClick();
		return image;
	}

	/** Taps a thumbnail of the gallery; the image screen it opens, to be destroyed as the system destroys it. */
	private static ActivityController<? extends Activity> tapThumbnail(Activity gallery, int index) throws Exception {
		((GridView) gallery.findViewById(R.id.gridview_image_gallery_activity)).performItemClick(null, index, index);
		// build plus setup, rather than Device.start, keeps the controller, so the caller can
		// destroy the screen as the system would.
		ActivityController<? extends Activity> image = Device.build(Device.nextIntent(1000)).setup();
		// The full-screen pager must open on the image of the tapped thumbnail.
		assertEquals(index, ((ViewPager) image.get().findViewById(R.id.pager_image_activity)).getCurrentItem());
		return image;
	}

	@Test
	public void imageSliderOpensFullScreenAndTheGalleryAndShowsTheImageLastShown() throws Exception {
		ContentsPageActivity reader = openSecondPage();
		ViewPager slider = (ViewPager) top(reader, ImageItem.class);
		assertEquals(2, slider.getAdapter().getCount());
		assertEquals(0, slider.getCurrentItem());

		Activity image = openGallery(reader);
		assertTrue(image instanceof ImageActivity);
		ViewPager pager = (ViewPager) image.findViewById(R.id.pager_image_activity);
		assertEquals(2, pager.getAdapter().getCount());
		Activity gallery = Device.next();
		assertTrue(gallery instanceof ImageGalleryActivity);
		assertEquals(2, ((GridView) gallery.findViewById(R.id.gridview_image_gallery_activity)).getAdapter().getCount());

		// the thumbnail's image screen, its gallery button, the gallery's back button: the first image screen again
		ActivityController<? extends Activity> thumbnail = tapThumbnail(gallery, 1);
		thumbnail.get().findViewById(R.id.btn_gallery_image_activity).performClick();
		assertTrue(thumbnail.get().isFinishing());
		// The screen has only finished; destroy runs the rest of its lifecycle, as the system
		// would after finish.
		thumbnail.destroy();
		gallery.findViewById(R.id.btn_back_image_gallery_activity).performClick();
		assertTrue(gallery.isFinishing());

		// Image 1 is shown before going back, and the slider is then expected to move from 0 to 1.
		pager.setCurrentItem(1);
		image.findViewById(R.id.btn_back_image_activity).performClick();
		ReaderTest.returnTo(reader, image);
		slider = (ViewPager) top(reader, ImageItem.class);
		assertEquals(1, slider.getCurrentItem());
	}

	@Test
	public void aMissingImageLeavesItsPageAndCellEmptyAndTheScreensSoundIsReleased() throws Exception {
		ContentsPageActivity reader = openSecondPage();
		((ImageItem) top(reader, ImageItem.class).getTag()).setPlaySoundFileInFullScreen("sound.mp3");
		// slide_2.png is deleted so the second image is missing, yet the pager and the grid are
		// still expected to have two children each.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "contents/c1/slide_2.png").delete());
		Activity image = openGallery(reader);
		// By the time the gallery opens, the image screen's player must have been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(mPlayers.size() - 1)).getState());
		ViewPager pager = (ViewPager) image.findViewById(R.id.pager_image_activity);
		// Layout is needed before the pager creates its page views.
		Device.layout(image);
		assertEquals(2, pager.getChildCount());
		Activity gallery = Device.next();
		Device.layout(gallery);
		assertEquals(2, ((GridView) gallery.findViewById(R.id.gridview_image_gallery_activity)).getChildCount());
	}

	@Test
	public void anImageOpenedFromTheGalleryHandsTheImageLastShownToTheSlider() throws Exception {
		ContentsPageActivity reader = openSecondPage();
		openGallery(reader);
		// The thumbnail at index 1 opens its image screen, and the back button from there must
		// reach the reader rather than the gallery.
		Activity image = tapThumbnail(Device.next(), 1).get();
		image.findViewById(R.id.btn_back_image_activity).performClick();
		Intent back = Device.nextIntent(1000);
		assertEquals(ContentsPageActivity.class.getName(), back.getComponent().getClassName());
		// The flags are compared exactly, so any extra flag on the intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		// CLEAR_TOP with SINGLE_TOP hands the intent to the reader beneath, as the system does
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(reader, Device.delivered(back));
		ReaderTest.settle(reader);
		assertEquals(1, ((ViewPager) top(reader, ImageItem.class)).getCurrentItem());
	}

	@Test
	public void fullScreenVideoPlaysTheClipTheInlinePlayerIsOn() throws Exception {
		ContentsPageActivity reader = openSecondPage();
		UICustomVideoView video = (UICustomVideoView) top(reader, VideoItem.class);
		((ViewGroup) video.getParent()).findViewById(R.id.btn_media_play_and_pause).performClick();
		// One prepared-and-completed round ends the first clip, and the inline player moves on to
		// movie_2.mp4.
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(shadowOf(video).getVideoPath().endsWith("/contents/c1/movie_2.mp4"));

		((ViewGroup) video.getParent()).findViewById(R.id.btn_media_fullscreen).performClick();
		// Full screen is expected to start at clip index 1, the clip the inline player is on.
		assertEquals(1, Device.nextIntent(1000).getIntExtra("play_index", -1));
	}

	@Test
	public void inlineVideoWithoutItsPosterStopsAfterItsLastClipAndPlaysFromTheFirstAgain() throws Exception {
		ContentsPageActivity reader = openSecondPage();
		UICustomVideoView video = (UICustomVideoView) top(reader, VideoItem.class);
		View controller = ((ViewGroup) video.getParent()).findViewById(R.id.btn_media_play_and_pause);
		controller.performClick();
		// The poster is deleted while playback runs. Two rounds then play both clips, and the next
		// click must start again from movie.mp4 even with no poster to show.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "contents/c1/poster.png").delete());
		for (int clip = 0; clip < 2; clip++) {
			shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
			shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
		}
		controller.performClick();
		assertTrue(shadowOf(video).getVideoPath().endsWith("/contents/c1/movie.mp4"));
	}

	@Test
	public void fullScreenVideoPausedByTheUserStaysPausedWhenTheDeviceTurns() throws Exception {
		ContentsPageActivity reader = openBook();
		button(reader, 1).performClick();
		// The controller is kept so that configurationChange can recreate the player screen.
		ActivityController<? extends Activity> player = Device.build(Device.nextIntent(1000)).setup();
		VideoView video = (VideoView) ((ViewGroup) player.get().findViewById(R.id.video)).getChildAt(0);
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertTrue(video.isPlaying());
		video.pause();
		Configuration turned = new Configuration(player.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		player.configurationChange(turned);
		// The screen is recreated on the turn, so its VideoView is looked up again. Once prepared,
		// it must stay paused, as the user left it.
		video = (VideoView) ((ViewGroup) player.get().findViewById(R.id.video)).getChildAt(0);
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertFalse(video.isPlaying());
	}

	@Test
	public void inlineVideoPlaysPausesAndResumesWhereFullScreenLeftIt() throws Exception {
		ContentsPageActivity reader = openSecondPage();
		UICustomVideoView video = (UICustomVideoView) top(reader, VideoItem.class);
		View controller = ((ViewGroup) video.getParent()).findViewById(R.id.btn_media_play_and_pause);
		controller.performClick();
		assertTrue(shadowOf(video).getVideoPath().endsWith("/contents/c1/movie.mp4"));
		MediaPlayer prepared = new MediaPlayer();
		// Preparing the player moves the shadow video to START, and the second click on the
		// controller moves it to PAUSE.
		shadowOf(video).getOnPreparedListener().onPrepared(prepared);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		controller.performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());

		((ViewGroup) video.getParent()).findViewById(R.id.btn_media_fullscreen).performClick();
		Activity full = Device.next();
		assertTrue(full instanceof VideoActivity);
		full.findViewById(R.id.btn_back_video_activity).performClick();
		Intent result = shadowOf(full).getResultIntent();
		// The finished screen's result gets a position of 1500 ms before returnTo delivers it, so
		// the inline view must resume at 1500.
		result.putExtra("play_position", 1500);
		ReaderTest.returnTo(reader, full);
		assertEquals(1500, video.getPlayPosition());
	}

	@Test
	public void soundItemPlaysPausesAndStopsWhenThePageTurns() throws Exception {
		ContentsPageActivity reader = openSecondPage();
		View controller = null;
		List<View> all = new ArrayList<View>();
		collect(reader.findViewById(R.id.root_view), all);
		for (View view : all) {
			// The sound controller is the one without a full-screen button.
			if (view.getId() == R.id.btn_media_play_and_pause
					&& ((View) view.getParent()).findViewById(R.id.btn_media_fullscreen) == null) {
				controller = view;
			}
		}
		// The frame two levels above the controller takes the clicks: the first starts the sound,
		// the second pauses it, and the third resumes it.
		FrameLayout frame = (FrameLayout) controller.getParent().getParent();
		// The newest player is taken as the sound item's, created when the page was shown.
		MediaPlayer sound = mPlayers.get(mPlayers.size() - 1);
		frame.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
		frame.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(sound).getState());
		frame.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
		// Turning the page with a tap near the right edge is expected to stop and release that
		// player.
		ReaderTest.tap(reader, ReaderTest.pageView(reader).getWidth() - 5, 200);
		// stopped, and the player the page no longer needs released
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
	}

	private static void collect(View view, List<View> all) {
		all.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	@Test
	public void anOverlayItemWithoutVideosComesBackWholeFromAParcel() throws Exception {
		ItemRects rect = new ItemRects();
		rect.setHeight(80);
		ArrayList<Images> images = new ArrayList<Images>();
		images.add(new Images());
		OverlayItems item = new OverlayItems("1", "1", "c1", rect, "button_1.png", "button_1_tap.png", false, new TapActions(), images, new Comments("Top"));
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// A string written after the item checks that createFromParcel reads exactly what
		// writeToParcel wrote. Reading too little or too much would misplace "after".
		parcel.writeString("after");
		parcel.setDataPosition(0);
		OverlayItems copy = OverlayItems.CREATOR.createFromParcel(parcel);
		assertEquals(80, copy.getItemRect().getHeight());
		assertEquals("Top", copy.getCommentOverlayItem().getComments());
		assertEquals(1, copy.getListImages().size());
		assertEquals("after", parcel.readString());
	}

	@Test
	public void aSoundItemWithoutSoundsStillGetsItsController() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		FrameLayout frame = new FrameLayout(activity);
		// The item is given null where its sounds would go, and the view must still add exactly
		// one child, its controller, to the frame.
		new UICustomSoundView(activity, frame, new SoundItem("1", null, 0, 0, 100, 50));
		assertEquals(1, frame.getChildCount());
	}
}
