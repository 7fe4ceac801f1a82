/*
 * Removes the active network so InternetStatus.isOnline returns false. It then opens each fetching
 * screen and the map in turn, checks that each shows the OFFLINE! alert with the semInternet
 * message, and checks that its positive button finishes the screen. The network stays off for the
 * whole loop, and getLatestAlertDialog reads the alert of the screen just opened.
 */
package pt.daldator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.daldator.android.TopActivities.CruzeirosUmDia;
import pt.daldator.android.TopActivities.Experiencias;
import pt.daldator.android.TopActivities.MapPortoSanto;
import pt.daldator.android.TopActivities.Noticias;
import pt.daldator.android.TopActivities.Prices;
import pt.daldator.android.TopActivities.Sales;
import pt.daldator.android.TopActivities.TimeTable;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	@Test
	public void everyFetchingScreenAndTheMapSayOfflineAndOkClosesThem() {
		// With no active network info, getActiveNetworkInfo returns null, which isOnline treats as
		// offline.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		for (Class<? extends Activity> type : Arrays.asList(CruzeirosUmDia.class, Experiencias.class,
				Noticias.class, Sales.class, Prices.class, TimeTable.class, MapPortoSanto.class)) {
			Activity screen = Robolectric.setupActivity(type);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The class name is the failure message, so a failure names the screen that broke.
			assertTrue(type.getSimpleName(), dialog.isShowing());
			assertEquals("OFFLINE!", shadowOf(dialog).getTitle().toString());
			assertEquals(screen.getString(R.string.semInternet), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs whatever the button click posted before isFinishing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(type.getSimpleName(), screen.isFinishing());
		}
	}
}
