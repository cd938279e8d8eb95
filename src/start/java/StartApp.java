/*
 * Robolectric entry point that starts the StandIns servers and builds WelcomeActivity through its
 * whole lifecycle. It then pumps the main looper while answers from background threads arrive, and
 * prints the visible text of the activity's window and of the latest showing dialog. StandIns.stop
 * sits in finally, so the servers are shut down even when the activity fails to start. print walks
 * each view tree depth first, so the output follows layout order.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretro.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a person would: the stand-in servers from stubs/, then the launcher activity
 * of the manifest (WelcomeActivity), and prints what its screen shows. Run by the README's start
 * command; left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {

	@Test
	public void start() throws Exception {
		standin.StandIns.start();
		try {
			Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// Gives the update check, which answers from another thread, a moment to come back.
			for (int i = 0; i < 10; i++) {
				// Idling runs the work posted to the main thread, and the sleep gives other
				// threads time to deliver results; ten rounds allow about one second in all.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			// One last idle runs whatever arrived during the final sleep, before the screen is
			// read.
			shadowOf(Looper.getMainLooper()).idle();

			StringBuilder out = new StringBuilder();
			out.append("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
			print(activity.getWindow().getDecorView(), out);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// getLatestDialog can return a dialog that has already been dismissed, so only a
			// showing one is printed.
			if (dialog != null && dialog.isShowing()) {
				out.append("Dialog on top:\n");
				print(dialog.getWindow().getDecorView(), out);
			}
			System.out.print(out);
		} finally {
			standin.StandIns.stop();
		}
	}

	/** Every visible text of the tree, in order; buttons and fields marked as such. */
	private static void print(View view, StringBuilder out) {
		// isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
		// whole, children included.
		if (!view.isShown()) {
			return;
		}
		// Button and EditText are both TextViews, so they must be tested before the plain TextView
		// branch; otherwise they would lose their markers.
		if (view instanceof Button) {
			out.append("  [button] ").append(((Button) view).getText()).append('\n');
		} else if (view instanceof EditText) {
			EditText field = (EditText) view;
			// An empty field prints its hint instead, and a field with neither text nor hint
			// prints an empty marker line.
			CharSequence text = field.getText().length() > 0 ? field.getText() : field.getHint();
			out.append("  [field] ").append(text == null ? "" : text).append('\n');
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append("  ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), out);
			}
		}
	}
}
