/*
 * Builds the launcher menu from the main_menu string array and hands it to MainMenuAdapter for
 * display. A tapped row's position is looked up in SCREENS to find the activity to start. The
 * options menu is inflated here, but every choice goes to OverflowMenu, so settings and home
 * handling are shared with the other screens.
 */
package pt.daldator.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import pt.daldator.android.TopActivities.CruzeirosUmDia;
import pt.daldator.android.TopActivities.Experiencias;
import pt.daldator.android.TopActivities.MapPortoSanto;
import pt.daldator.android.TopActivities.Noticias;
import pt.daldator.android.TopActivities.OnboardServices;
import pt.daldator.android.TopActivities.Prices;
import pt.daldator.android.TopActivities.Sales;
import pt.daldator.android.TopActivities.TimeTable;
import pt.daldator.android.adapters.MainMenuAdapter;

/**
 * Launcher: the main menu. Each row opens its screen; the islands and contacts rows have none.
 */
public class MainActivity extends Activity {

	/**
	 * Indexed by row, in the order of R.array.main_menu and of MainMenuAdapter's icons.
	 */
	private static final Class<?>[] SCREENS = { CruzeirosUmDia.class,
			Noticias.class, Sales.class, TimeTable.class, Prices.class,
			OnboardServices.class, null, Experiencias.class,
			MapPortoSanto.class, null };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ListView listView = (ListView) findViewById(R.id.mainMenuList);
		// The string array is copied into an ArrayList because the adapter takes a list rather
		// than an array.
		listView.setAdapter(new MainMenuAdapter(this, new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(R.array.main_menu)))));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null entry means the row opens nothing, so the tap is ignored. For example,
				// row 6 finds null while row 7 starts Experiencias. SCREENS needs one entry per
				// menu row, since a position past its end throws here.
				if (SCREENS[position] != null) {
					startActivity(new Intent(MainActivity.this, SCREENS[position]));
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled even when OverflowMenu matches none of its ids.
		new OverflowMenu().openMenuChoice(this, item);
		return true;
	}
}
