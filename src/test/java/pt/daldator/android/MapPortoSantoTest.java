/*
 * Checks the map screen through its map fragment. openMap builds the activity, idles the main
 * looper so posted map setup has run, and returns the fragment's map for inspection. Markers are
 * found by title, so each title must be unique, or byTitle keeps only the last marker with it. The
 * activity is torn down after each test.
 */
package pt.daldator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.daldator.android.TopActivities.MapPortoSanto;

@RunWith(RobolectricTestRunner.class)
public class MapPortoSantoTest {

	private ActivityController<MapPortoSanto> screen;

	private GoogleMap openMap() {
		screen = Robolectric.buildActivity(MapPortoSanto.class).setup();
		// Idling runs the work posted during setup before any marker is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((MapFragment) screen.get().getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Leaving the map resets its once-per-visit camera move, as it does for the user. */
	@After
	public void leave() {
		screen.pause().stop().destroy();
	}

	private static Map<String, Marker> byTitle(GoogleMap map) {
		Map<String, Marker> markers = new HashMap<String, Marker>();
		for (Marker marker : map.getMarkers()) {
			// A later marker with the same title replaces an earlier one in the result.
			markers.put(marker.getTitle(), marker);
		}
		return markers;
	}

	@Test
	public void loadedMapCentresOnPortoSantoAndShowsEveryPointWithItsTitleSnippetAndIcon() {
		GoogleMap map = openMap();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		// The camera target is compared within 1e-6 degrees, about a tenth of a metre.
		assertEquals(33.062212, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(-16.338009, map.getCameraPosition().target.longitude, 1e-6);
		// No location permission is granted here, so only the fixed points are counted and no user
		// marker is added.
		assertEquals(34, map.getMarkers().size());
		Marker airport = byTitle(map).get("Airport");
		assertEquals("Porto Santo", airport.getSnippet());
		assertEquals(R.drawable.airport, airport.getIcon().getResourceId());
		assertEquals(33.071081, airport.getPosition().latitude, 1e-9);
	}

	@Test
	public void lastKnownLocationAddsTheUserMarkerAndComingBackShowsEachMarkerOnce() {
		// The permission, an enabled GPS provider and a last known fix are all set before the map
		// opens, because the user marker's position is taken from the last known location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(33.06);
		here.setLongitude(-16.33);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		GoogleMap map = openMap();
		Marker you = byTitle(map).get("You");
		assertNotNull(you);
		assertEquals("You are here", you.getSnippet());
		assertEquals(-16.33, you.getPosition().longitude, 1e-9);

		// The same map object is read again after resuming, so any markers added a second time on
		// resume would raise the count.
		Screens.comeBack(screen);
		shadowOf(Looper.getMainLooper()).idle();
		// The 34 points and one user marker, as on the first visit.
		assertEquals(35, map.getMarkers().size());
	}

	@Test
	public void infoWindowShowsThePhotoOnlyForPlacesThatHaveOne() {
		GoogleMap map = openMap();
		byTitle(map).get("Salinas restaurant").showInfoWindow();
		View window = map.getInfoWindow();
		assertEquals("Salinas restaurant", ((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals("Grilled fish by the beach.", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
		// The photo view is visible for a place that has a picture. For the airport it is GONE
		// rather than INVISIBLE, so it takes no space in the window.
		assertEquals(View.VISIBLE, window.findViewById(R.id.imageView).getVisibility());
		assertEquals(R.drawable.salinas,
				shadowOf(((ImageView) window.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

		byTitle(map).get("Airport").showInfoWindow();
		assertEquals("Airport", ((TextView) map.getInfoWindow().findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, map.getInfoWindow().findViewById(R.id.imageView).getVisibility());
	}
}
