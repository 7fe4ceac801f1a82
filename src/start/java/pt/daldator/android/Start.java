/*
 * Drives the app by hand inside Robolectric. run() opens the launch screen, optionally taps one
 * menu row and opens whatever activity that tap queued, then lets the main looper run until work
 * settles before dumping the screen. open turns an intent into a set-up activity, settle waits out
 * progress dialogs, and show prints text, map markers and any dialog, then renders the window to a
 * PNG. print, row and collect walk the view tree. The server is closed by try-with-resources only
 * after show returns.
 */
package pt.daldator.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import sites.SiteServer;

/**
 * The start: plays the host's part, not a test, and asserts nothing. It starts the sites'
 * stand-in (data folder -Dsites.data, stubs/data by default), sets "lang_list" to -Dlang if given,
 * launches the manifest's launcher, taps menu row -Drow if given, waits for the screen and its
 * fetch, then prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try (SiteServer server = SiteServer.start(Paths.get(System.getProperty("sites.data",
				SiteServer.DEFAULT_DATA.toString())))) {
			// The preference is written before any activity is built, so the first screen opened
			// already reads the chosen value.
			if (System.getProperty("lang") != null) {
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString("lang_list", System.getProperty("lang")).commit();
			}
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity screen = open(launch);
			if (System.getProperty("row") != null) {
				ListView menu = (ListView) screen.findViewById(R.id.mainMenuList);
				// The click goes through the list's item listener, so MainActivity's SCREENS
				// lookup decides what is queued. A row without a screen leaves next null, and the
				// menu itself is then dumped.
				shadowOf(menu).performItemClick(Integer.parseInt(System.getProperty("row")));
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					screen = open(next);
				}
			}
			settle();
			show(screen);
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// The class is taken from the intent's component, so the intent must name its class
		// explicitly. Both the package's launch intent and MainActivity's intents do.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and its fetch has begun when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread until no progress dialog shows and two seconds pass quietly. */
	private static void settle() throws InterruptedException {
		// Each poll sleeps 100 ms so fetch threads can progress, then idles the main looper to
		// deliver their results. A showing progress dialog restarts the clock, so the wait ends
		// 2000 ms after the last one was seen. For example, a dialog gone at 700 ms ends the wait
		// near 2700 ms.
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 2000) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				quietSince = System.currentTimeMillis();
			}
		}
	}

	private static void show(Activity screen) throws Exception {
		System.out.println("== Screen: " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
		print(screen.findViewById(android.R.id.content));
		// findFragmentById gives null on screens without a map, and instanceof is false for null,
		// so only the map screen prints markers.
		if (screen.getFragmentManager().findFragmentById(R.id.map) instanceof MapFragment) {
			MapFragment map = (MapFragment) screen.getFragmentManager().findFragmentById(R.id.map);
			for (Marker marker : map.getMap().getMarkers()) {
				System.out.println("marker: " + marker.getTitle() + " - " + marker.getSnippet() + " at "
						+ marker.getPosition());
			}
		}
		// Only the newest dialog is checked, such as the alert a screen shows when offline.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + (dialog instanceof AlertDialog
					? shadowOf((AlertDialog) dialog).getTitle() + " - " + shadowOf((AlertDialog) dialog).getMessage()
					: dialog.getClass().getSimpleName()));
		}
		View root = screen.getWindow().getDecorView();
		// The decor view must already be laid out, since createBitmap throws for a width or height
		// of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the stream fails if the target folder
		// does not exist.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** Prints the text views in order; a list prints each of its rows on one line. */
	private static void print(View view) {
		// A list is read through its adapter rather than its child views, so rows scrolled off
		// screen still print.
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.println("row " + i + ": " + row((ListView) view, i));
			}
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The texts of a list row, joined with " | ". */
	static String row(ListView list, int position) {
		StringBuilder text = new StringBuilder();
		// Passing null as convertView makes the adapter inflate a fresh row, leaving the list's
		// own row views untouched.
		collect(list.getAdapter().getView(position, null, list), text);
		// substring(3) drops the " | " added before the first text. A row with no text view leaves
		// the builder empty, and this call throws.
		return text.substring(3);
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
