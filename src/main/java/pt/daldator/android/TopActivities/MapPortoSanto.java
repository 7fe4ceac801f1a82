/*
 * Shows points of interest on Porto Santo and nearby harbour spots on a hybrid Google map, grouped
 * into clusters. When the device is online, onResume rebuilds the static item and photo tables and
 * fetches and clears the map. It then adds a marker at the user's last known location and hands
 * every item to a ClusterManager whose renderer applies each item's title, snippet and icon. The
 * order of calls matters: centerMap assigns map, which the later steps use, and loadCoords fills
 * markersCoords before addClusteredItems reads it. The static isFirstRun flag, reset in onPause,
 * limits the camera fit to the first map load after each resume.
 */
package pt.daldator.android.TopActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pt.daldator.android.InternetStatus;
import pt.daldator.android.OverflowMenu;
import pt.daldator.android.R;

public class MapPortoSanto extends Activity {

	/**
	 * Set to this in onCreate; used for the connectivity check and as the owner of the offline
	 * dialog.
	 */
	private Context mContext;
	/**
	 * Created anew on every online resume by setUpClusterer, so each visit has its own manager
	 * bound to the current map.
	 */
	private ClusterManager<MyItem> mClusterManager;
	/**
	 * Null until centerMap runs; setUserMarker, setUpClusterer and the info window adapter call
	 * all rely on it being set first.
	 */
	private GoogleMap map;
	/**
	 * LatLngBounds takes the southwest corner first and the northeast corner second: 33.025167 is
	 * below 33.099257 and -16.380152 is west of -16.295866.
	 */
	private LatLngBounds PORTO_SANTO = new LatLngBounds(new LatLng( 33.025167, -16.380152 ),new LatLng( 33.099257, -16.295866 ));
	/**
	 * Static, so it is shared by every instance of this activity; while true, the next onMapLoaded
	 * call fits the camera to PORTO_SANTO and then clears it.
	 */
	private static boolean isFirstRun = true;
	/**
	 * Static and replaced with a new list by each loadCoords call, so returning to the screen does
	 * not add the same items twice.
	 */
	private static ArrayList<MyItem> markersCoords;
	/**
	 * Keys are resolved marker titles and values are drawable ids; the info window adapter shows a
	 * photo only for titles found here.
	 */
	private static HashMap<String, Integer> imagesForMarkers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_map_porto_santo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Initializes the Maps API before onResume runs, since the MyItem constructor calls
		// BitmapDescriptorFactory, which needs the API initialized.
		MapsInitializer.initialize(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (InternetStatus.isOnline(mContext)) {
			// If any step throws, the steps after it are skipped and only the toast appears, so
			// the map can be left half set up.
			try {
				loadCoords();
				centerMap();
				setUserMarker();
				setUpClusterer();
				map.setInfoWindowAdapter(new MyInfoWindowAdapter());
			} catch (Exception e) {
				Toast.makeText(this, "Google Maps is offline!",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// The dialog cannot be dismissed by back or by touching outside, so its only exit is
			// OK, which closes the activity.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			// set title
			alertDialogBuilder.setTitle("OFFLINE!");
			// set dialog message
			alertDialogBuilder
					.setMessage(getString(R.string.semInternet))
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							}).setIcon(R.drawable.ic_alerts_and_states_error);
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Re-arms the camera fit, so that after returning to the screen the map is framed on the
		// island again once it loads.
		isFirstRun = true;
	}

	/**
	 * Items whose latitude is near 32.64 lie outside PORTO_SANTO, so they are clustered on the map
	 * but fall outside the first camera frame. Only the five items with an imagesForMarkers entry
	 * get a photo in their info window.
	 */
	private void loadCoords() {
		markersCoords = new ArrayList<MyItem>();
		imagesForMarkers = new HashMap<String, Integer>();
		markersCoords.add(new MyItem(33.029066, -16.381151,
				getString(R.string.miradouro_morenos),
				getString(R.string.miradouro_morenos_desc),
				R.drawable.miradouro));
		markersCoords.add(new MyItem(33.066154, -16.317449,
				getString(R.string.miradouro_portela),
				getString(R.string.miradouro_portela_desc),
				R.drawable.miradouro));
		markersCoords.add(new MyItem(33.077859, -16.334336,
				getString(R.string.miradouro_pico),
				getString(R.string.miradouro_pico_desc), R.drawable.miradouro));
		markersCoords.add(new MyItem(33.071081, -16.346712,
				getString(R.string.aeroporto),
				getString(R.string.blank_desc), R.drawable.airport));
		markersCoords.add(new MyItem(33.059223, -16.335792,
				getString(R.string.centro), getString(R.string.centro_desc),
				R.drawable.church));
		markersCoords.add(new MyItem(33.059351, -16.335578,
				getString(R.string.colombo),
				getString(R.string.colombo_desc), R.drawable.museum));
		markersCoords.add(new MyItem(33.060284, -16.333515,
				getString(R.string.farmacia),
				getString(R.string.blank_desc), R.drawable.farmacia));
		markersCoords.add(new MyItem(33.059138, -16.334076,
				getString(R.string.mb),
				getString(R.string.blank_desc), R.drawable.atm));
		markersCoords.add(new MyItem(33.059072, -16.333732,
				getString(R.string.taxis),
				getString(R.string.blank_desc), R.drawable.taxi));
		markersCoords.add(new MyItem(33.058679, -16.333877,
				getString(R.string.postoabastecimento),
				getString(R.string.blank_desc), R.drawable.gas));
		markersCoords.add(new MyItem(33.058305, -16.336357,
				getString(R.string.ctt),
				getString(R.string.blank_desc), R.drawable.mail));
		markersCoords.add(new MyItem(33.056981, -16.338520,
				getString(R.string.campismo),
				getString(R.string.blank_desc), R.drawable.tent));
		markersCoords.add(new MyItem(33.062881, -16.334567,
				getString(R.string.bombeiros),
				getString(R.string.blank_desc), R.drawable.centro_saude));
		markersCoords.add(new MyItem(33.059639, -16.332496,
				getString(R.string.centrosaude),
				getString(R.string.blank_desc), R.drawable.centro_saude));
		markersCoords.add(new MyItem(33.062161, -16.316735,
				getString(R.string.marina),
				getString(R.string.blank_desc), R.drawable.marina));
		markersCoords.add(new MyItem(33.087047, -16.354651,
				getString(R.string.fonteareia),
				getString(R.string.fonteareia_desc), R.drawable.fonte));
		markersCoords.add(new MyItem(33.073706, -16.323366,
				getString(R.string.igreja),
				getString(R.string.igreja_desc), R.drawable.church));
		markersCoords.add(new MyItem(33.059554, -16.339523,
				getString(R.string.pousada),
				getString(R.string.blank_desc), R.drawable.pousada));
		// This item and the next share the same literal title, so any lookup by title cannot tell
		// them apart.
		markersCoords.add(new MyItem(33.058962, -16.311375, "Lobo Marinho III",
				getString(R.string.caispx), R.drawable.harbour));
		markersCoords.add(new MyItem(32.641561, -16.914278, "Lobo Marinho III",
				getString(R.string.caisfx), R.drawable.harbour));
		markersCoords.add(new MyItem(33.024730, -16.379349,
				getString(R.string.ponta_calheta),
				getString(R.string.ponta_calheta_desc), R.drawable.restaurant));
		// The key comes from the same getString call as the item's title, so it matches the marker
		// title the adapter later looks up.
		imagesForMarkers.put(getString(R.string.ponta_calheta),
				R.drawable.calhetas);
		markersCoords.add(new MyItem(33.055836, -16.338151,
				getString(R.string.salinas),
				getString(R.string.salinas_desc), R.drawable.restaurant));
		imagesForMarkers.put(getString(R.string.salinas),
				R.drawable.salinas);
		markersCoords.add(new MyItem(33.055973, -16.337949,
				getString(R.string.pizza_areia),
				getString(R.string.pizza_areia_desc), R.drawable.restaurant));
		imagesForMarkers.put(getString(R.string.pizza_areia),
				R.drawable.pizza_areia);
		markersCoords.add(new MyItem(33.058726, -16.311929,
				getString(R.string.terminal_passageiros),
				getString(R.string.terminal_passageiros_desc),
				R.drawable.terminal));
		// Same title and snippet as the item above, placed at a second harbour location.
		markersCoords.add(new MyItem(32.641234, -16.916099,
				getString(R.string.terminal_passageiros),
				getString(R.string.terminal_passageiros_desc),
				R.drawable.terminal));
		markersCoords.add(new MyItem(33.063672, -16.312559,
				getString(R.string.carga),
				getString(R.string.carga_desc), R.drawable.carga));
		markersCoords.add(new MyItem(32.641423, -16.917213,
				getString(R.string.carga),
				getString(R.string.carga_desc), R.drawable.carga));
		markersCoords.add(new MyItem(33.037315, -16.360525,
				getString(R.string.hotel_lua_mar),
				getString(R.string.hotel_lua_mar_desc), R.drawable.hotel));
		imagesForMarkers.put(getString(R.string.hotel_lua_mar),
				R.drawable.hotel_lua_mar);
		markersCoords.add(new MyItem(33.056236, -16.338204,
				getString(R.string.hotel_torre_praia),
				getString(R.string.hotel_torre_praia_desc), R.drawable.hotel));
		imagesForMarkers.put(getString(R.string.hotel_torre_praia),
				R.drawable.hotel_torre_praia);
		markersCoords.add(new MyItem(33.060896, -16.334589,
				getString(R.string.hotel_praia_dourada),
				getString(R.string.hotel_praia_dourada_desc), R.drawable.hotel));
		imagesForMarkers.put(getString(R.string.hotel_praia_dourada),
				R.drawable.hotel_praia_dourada);
		markersCoords.add(new MyItem(33.060642, -16.334690,
				getString(R.string.loja_px),
				getString(R.string.loja_desc), R.drawable.gas));
		markersCoords.add(new MyItem(32.647391, -16.906659,
				getString(R.string.loja_praia),
				getString(R.string.compreBilhetes), R.drawable.shop));
		markersCoords.add(new MyItem(32.638548, -16.928201,
				getString(R.string.loja_monumental),
				getString(R.string.compreBilhetes), R.drawable.shop));
		markersCoords.add(new MyItem(32.647197, -16.906509,
				getString(R.string.loja_avenida),
				getString(R.string.compreBilhetes), R.drawable.shop));
	}

	/**
	 * Needs map from centerMap and the list from loadCoords, so it must run after both.
	 */
	private void setUpClusterer() {
		// Initialize the manager with the context and the map.
		mClusterManager = new ClusterManager<MyItem>(this, map);
		// Point the map's listeners at the listeners implemented by the cluster
		map.setOnCameraChangeListener(mClusterManager);
		// Routing these two listeners through the manager lets it recluster when the camera moves
		// and handle clicks on clustered markers.
		map.setOnMarkerClickListener(mClusterManager);
		// Add cluster items (markers) to the cluster manager.
		addClusteredItems();
		// Custom Renderer
		mClusterManager.setRenderer(new MyClusterRenderer(this, map,
				mClusterManager));
	}

	/**
	 * Reads the static list directly, so it sees whatever the last loadCoords call built.
	 */
	private void addClusteredItems() {
		Iterator<MyItem> it = MapPortoSanto.markersCoords.iterator();
		while (it.hasNext()) {
			mClusterManager.addItem(it.next());
		}
	}

	private void centerMap() {
		// The map comes from the fragment declared in the layout, so it is fetched again on each
		// resume rather than kept between visits.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();
		// The fragment keeps its map between visits: the markers of the last one go first.
		map.clear();
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		// Only the camera fit waits for loading; markers and clusters are added right away.
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (isFirstRun) {
					// A padding of 0 lets the bounds reach the edges of the map view.
					map.animateCamera(CameraUpdateFactory.newLatLngBounds(
							PORTO_SANTO, 0));
					isFirstRun = false;
				}
			}
		});
	}

	/**
	 * This marker goes straight onto the map rather than through the cluster manager, so it is
	 * never clustered, keeps the default icon, and has no photo entry.
	 */
	private void setUserMarker() {
		if (getUserLoc() != null) {
			this.map.addMarker(new MarkerOptions()
					.position(getUserLoc())
					.title(getString(R.string.you))
					.snippet(getString(R.string.thisIsYou)));
		}
	}

	/**
	 * Returns the last fix cached by an enabled provider and does not ask for a new one, so the
	 * position may be old; it returns null when no enabled provider has a fix.
	 */
	private LatLng getUserLoc() {
		LocationManager lm;
		Location l;
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);

		/*
		 * Loop over the providers backwards and stop at the first one that
		 * has a last known location
		 */
		l = null;

		// Walks the enabled providers from the end of the list back to the start, so a later
		// provider's fix is preferred over an earlier one's.
		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}

		if (l != null) {
			return new LatLng(l.getLatitude(), l.getLongitude());
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		new OverflowMenu().openMenuChoice(this, item);
		return true;
	}

	/**
	 * An empty placeholder fragment.
	 */
	public static class PlaceholderFragment extends Fragment {
	}

	/**
	 * Replaces the default marker look of single items with each item's own title, snippet and
	 * icon; clusters keep the default drawing.
	 */
	class MyClusterRenderer extends DefaultClusterRenderer<MyItem> {

		public MyClusterRenderer(Context context, GoogleMap map,
				ClusterManager<MyItem> clusterManager) {
			super(context, map, clusterManager);
		}

		@Override
		protected void onBeforeClusterItemRendered(MyItem item,
				MarkerOptions markerOptions) {
			// Draw the marker.
			super.onBeforeClusterItemRendered(item, markerOptions);
			// Set custom title, snippet and icon
			markerOptions.title(item.getTitle());
			markerOptions.snippet(item.getSnippet());
			// The icon is the descriptor built when the item was created, so each item type keeps
			// the drawable it was given in loadCoords.
			markerOptions.icon(item.getIcon());
		}

		/**
		 * Only calls the superclass; nothing more is done after the marker appears.
		 */
		@Override
		protected void onClusterItemRendered(MyItem clusterItem, Marker marker) {
			// Draw marker and content.
			super.onClusterItemRendered(clusterItem, marker);
		}

	}

	/**
	 * Represents a point of interest on the map.
	 */
	public class MyItem implements ClusterItem {
		/**
		 * Fixed at construction; the cluster manager reads it through getPosition to group nearby
		 * items.
		 */
		private final LatLng mPosition;
		private String mTitle, mSnippet;
		/**
		 * Built once from a drawable resource id in the constructor.
		 */
		private BitmapDescriptor icon;

		public BitmapDescriptor getIcon() {
			return icon;
		}

		public void setIcon(BitmapDescriptor icon) {
			this.icon = icon;
		}

		public String getSnippet() {
			return mSnippet;
		}

		public void setSnippet(String mSnippet) {
			this.mSnippet = mSnippet;
		}

		/**
		 * The int icon is a drawable resource id, not a descriptor; it is converted here.
		 */
		public MyItem(double lat, double lng, String title, String snippet,
				int icon) {
			mPosition = new LatLng(lat, lng);
			mTitle = title;
			mSnippet = snippet;
			this.icon = BitmapDescriptorFactory.fromResource(icon);
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			mTitle = title;
		}
	}

	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Inflated once and reused for every marker, so each getInfoContents call resets the
		 * image, title and snippet to avoid showing the previous marker's values.
		 */
		private final View myContentsView;

		MyInfoWindowAdapter() {
			myContentsView = getLayoutInflater().inflate(
					R.layout.custom_info_contents, null);
		}

		@Override
		public View getInfoContents(Marker marker) {

			// Returning null makes the map fall back to its default info contents.
			if (marker.getTitle() == null) {
				return null;
			}
			ImageView image = ((ImageView) myContentsView
					.findViewById(R.id.imageView));
			// A photo is shown only when the view exists, the title has an entry, and that
			// resource resolves to a drawable.
			if (image != null && imagesForMarkers.get(marker.getTitle()) != null
					&& MapPortoSanto.this.getResources().getDrawable(imagesForMarkers.get(marker.getTitle())) != null) {
				image.setVisibility(View.VISIBLE);
				image.setImageDrawable(MapPortoSanto.this.getResources().getDrawable(imagesForMarkers.get(marker.getTitle())));
			}
			else {
				// Hides the photo for markers without an entry, such as the user's location
				// marker.
				image.setVisibility(View.GONE);
			}

			TextView tvTitle = ((TextView) myContentsView
					.findViewById(R.id.title));
			tvTitle.setText(marker.getTitle());
			TextView tvSnippet = ((TextView) myContentsView
					.findViewById(R.id.snippet));
			// With no snippet the text view is removed from the layout so it leaves no empty gap.
			if (marker.getSnippet() != null) {
				tvSnippet.setVisibility(View.VISIBLE);
				tvSnippet.setText(marker.getSnippet());
			} else {
				tvSnippet.setVisibility(View.GONE);
			}

			return myContentsView;
		}

		/**
		 * Returning null keeps the default window frame and makes the map call getInfoContents for
		 * what goes inside it.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
	}
}
