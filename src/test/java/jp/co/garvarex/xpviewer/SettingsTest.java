/*
 * Drives the book stand's menu, account dialog, add-contents button and help button, with the stub
 * servers started after Device.reset for every test. Menu items are chosen by calling the latest
 * PopupMenu's click listener directly, and dialogs are read through Robolectric's dialog shadows.
 * Choices persist in the default shared preferences. The tests check them there, and write the
 * account there directly to skip the dialog.
 */
package jp.co.garvarex.xpviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.lang.reflect.Field;

import jp.co.garvarex.xpviewer.download.ListBooksOnServerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.StubServers;

/**
 * The book stand's menu (settings and account), adding licensed contents and help.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
		StubServers.start();
	}

	private static Activity bookStand() throws Exception {
		Device.launch();
		Activity stand = Device.next();
		Device.layout(stand);
		return stand;
	}

	private static void menu(Activity screen, int item) {
		screen.findViewById(R.id.configButton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called without the menu being shown. The looper is then run, so that
		// work the item posts, such as starting a screen or showing a dialog, happens before the
		// test goes on.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(android.app.Dialog dialog) {
		// String.valueOf turns a missing message into the text "null", so a comparison fails
		// instead of throwing.
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	@Test
	public void startScreenChosenInTheSettingsOpensAtTheNextLaunchAndFlipReachesTheReader() throws Exception {
		Activity stand = bookStand();
		menu(stand, R.id.menu_item_preference);
		PreferenceActivity settings = (PreferenceActivity) Device.next();
		ListView list = settings.getListView();
		Device.layout(settings);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 of the first preference's choices stores startup_view as "5", so the list
		// position and the stored value differ.
		shadowOf(choices).clickOnItem(3);
		// The choice closes the dialog through a post to its window, which is not attached here.
		choices.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// The second preference is toggled. The reader opened later is expected to have its flip
		// animation turned on.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(settings).getString("startup_view", ""));

		Device.launch();
		// With that start screen chosen, the next launch opens ListBooksOnServerActivity instead
		// of the stand.
		assertTrue(Device.next() instanceof ListBooksOnServerActivity);

		ContentsPageActivity reader = ReaderTest.openBundledBook();
		Field flip = ContentsPageView.class.getDeclaredField("mFlipAnimEnable");
		flip.setAccessible(true);
		assertTrue(flip.getBoolean(ReaderTest.pageView(reader)));
	}

	@Test
	public void accountIsSavedAndShownAgain() throws Exception {
		Activity stand = bookStand();
		menu(stand, R.id.menu_item_user);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mailAddress)).setText("reader@example.com");
		((EditText) dialog.findViewById(R.id.password)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reader@example.com", PreferenceManager.getDefaultSharedPreferences(stand).getString("mail_address", ""));

		menu(stand, R.id.menu_item_user);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("reader@example.com", ((EditText) dialog.findViewById(R.id.mailAddress)).getText().toString());
		// On reopening, both fields are filled from the saved values.
		assertEquals("secret", ((EditText) dialog.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void addingLicensedContentsNeedsAnAccountAndEndsInTheLicenceServersRefusal() throws Exception {
		Activity stand = bookStand();
		stand.findViewById(R.id.contentsAddButton).performClick();
		// With no account saved, the button shows the empty-account error at once.
		assertEquals(stand.getString(R.string.userinfo_empty_error_message), message(ShadowAlertDialog.getLatestAlertDialog()));

		PreferenceManager.getDefaultSharedPreferences(stand).edit().putString("mail_address", "reader@example.com")
				.putString("password", "secret").commit();
		// The earlier dialog is kept so that the wait ends only when a different dialog appears.
		// The licence server's answer arrives later than the click.
		final android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		stand.findViewById(R.id.contentsAddButton).performClick();
		Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(GarvaRexUtil.getErrorMessage("E2001"), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void helpOpensTheHelpPage() throws Exception {
		Activity stand = bookStand();
		stand.findViewById(R.id.helpButton).performClick();
		// The help button starts a view intent for the help page.
		Intent help = Device.nextIntent(1000);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(Uri.parse("http://www.publisher.example/ebook/help/"), help.getData());
	}
}
