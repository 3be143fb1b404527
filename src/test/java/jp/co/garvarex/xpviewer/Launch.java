/*
 * Walks the app's screens in order, starting from the launcher activity. Each started screen is
 * drawn into a bitmap, saved as a PNG under target, and its visible texts are printed. Then the
 * next intent the app sends is started. The walk ends when no intent comes within five seconds, or
 * when the intent names no component, as with an implicit one that Device.start could not load.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServers;

/**
 * The start: launches the app as a user starts it, follows each screen it opens, saves each screen
 * as target/launch-N-Name.png and prints the texts it shows. Run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		StubServers.start();
		Activity screen = Device.launch();
		for (int step = 1; screen != null; step++) {
			show(step, screen);
			Intent next = Device.nextIntent(5000);
			screen = next == null || next.getComponent() == null ? null : Device.start(next);
		}
	}

	private static void show(int step, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view was already sized by setup; a zero width or height here would make
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "launch-" + step + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen " + step + ": " + activity.getClass().getSimpleName() + " (" + png + ")" + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// An invisible or gone view is skipped together with its whole subtree, so hidden texts
		// never print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
