/*
 * Test-side helpers that play the device's part. They clear process-wide statics between tests,
 * start activities from intents as the system would, and drive Robolectric's main looper while the
 * app's background tasks run on real threads. Waiting is done by polling: idleFor advances the
 * looper's clock and runs due messages, then a short sleep gives worker threads time to post.
 * Every intent passes through a Parcel before an activity receives it. launch, next and start all
 * end in build, which loads the class that the intent's component names.
 */
package jp.co.garvarex.xpviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does the device's part for tests and the start: launches the manifest's launcher activity,
 * runs the main looper while background work goes on, and starts each activity the app asks for.
 */
public final class Device {
	private Device() {
	}

	/**
	 * Forgets what a process keeps from one start to the next and a new test must not see: the
	 * database singleton, with the previous test's database file, the start screen the
	 * settings last named and the book detail screen last opened.
	 */
	public static void reset() throws Exception {
		// These fields are reached by name through reflection, so renaming any of them in the app
		// makes reset throw NoSuchFieldException.
		Field instance = DatabaseTransactions.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field startupView = XPViewerSystem.class.getDeclaredField("mStartupView");
		startupView.setAccessible(true);
		// The start screen is an int, so it is set back to 1 rather than cleared to null.
		startupView.setInt(null, 1);
		Field detail = BookDetailActivity.class.getDeclaredField("instance");
		detail.setAccessible(true);
		detail.set(null, null);
	}

	/** Starts the activity the manifest names as MAIN/LAUNCHER, as a user starts the app. */
	public static Activity launch() throws Exception {
		// getNextStartedActivity removes each intent it returns, so this empty loop drains the
		// queue until it yields null.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the app asked for before is forgotten, as a new start of the app forgets it
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is taken; with no launcher activity in the manifest, get(0) throws
		// IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** Starts the activity an explicit intent names, as the system would. */
	public static Activity start(Intent intent) throws Exception {
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// already on screen.
		return build(intent).setup().get();
	}

	/** The activity an explicit intent names, not yet created, to be driven through its lifecycle. */
	public static ActivityController<? extends Activity> build(Intent intent) throws Exception {
		// The intent must be explicit: for an implicit one getComponent is null and this throws
		// NullPointerException, and a class that is not an Activity throws ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, delivered(intent));
	}

	/** The intent as the system hands it to an activity: a copy that has crossed in a parcel. */
	public static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel is rewound so reading starts at the first byte written.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// The copy has been fully read out, so the parcel can go back to its pool.
		parcel.recycle();
		return copy;
	}

	/** Runs the app until it asks for an activity and returns that intent; null when none comes in time. */
	public static Intent nextIntent(long timeoutMillis) throws Exception {
		// The timeout runs on the wall clock, while each round advances the looper's own clock by
		// 100 ms, so delayed messages come due much sooner than real time suggests.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// The sleep gives the app's worker threads a chance to post their results before the
			// next round.
			Thread.sleep(20);
		}
		return null;
	}

	/** Starts the next activity the app asks for; fails when none comes in time. */
	public static Activity next() throws Exception {
		Intent intent = nextIntent(15000);
		if (intent == null) {
			throw new AssertionError("the app started no activity");
		}
		return start(intent);
	}

	/** Measures and lays out the activity's window as the screen would. */
	public static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Measuring EXACTLY at the window's current size and laying it out makes list and grid
		// views create their child rows, which the tests read through getChildAt.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		// Runs what measuring and layout posted, such as adapter updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's latest dialog and presses one of its buttons (DialogInterface.BUTTON_...). */
	public static AlertDialog answer(int button) throws Exception {
		// Waiting for isShowing as well skips a latest dialog that exists but is not shown, or has
		// already been dismissed.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Runs the work the button's listener posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Runs the main looper until the condition holds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the first round, so one that already holds returns
		// without running the looper; otherwise the limit is 30 seconds of real time.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Each round gives the looper 50 ms of its own time, then sleeps 20 ms of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
