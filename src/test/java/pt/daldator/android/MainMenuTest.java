/*
 * Checks the launcher menu, the options menu and the language list on the settings screen.
 * launch() resolves the manifest's launch intent and builds MainActivity from it. The expected
 * labels, icons and screens are kept in row order here, so they must change together with
 * R.array.main_menu, MainMenuAdapter's icons and MainActivity.SCREENS.
 */
package pt.daldator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.daldator.android.TopActivities.CruzeirosUmDia;
import pt.daldator.android.TopActivities.Experiencias;
import pt.daldator.android.TopActivities.MapPortoSanto;
import pt.daldator.android.TopActivities.Noticias;
import pt.daldator.android.TopActivities.OnboardServices;
import pt.daldator.android.TopActivities.Prices;
import pt.daldator.android.TopActivities.Sales;
import pt.daldator.android.TopActivities.TimeTable;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pt.daldator.android");
		// Fails at once if the manifest names a different launcher activity.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherShowsTenRowsWithTheirIconsAndEachRowOpensItsScreen() {
		Activity main = launch();
		ListView menu = main.findViewById(R.id.mainMenuList);
		String[] labels = main.getResources().getStringArray(R.array.main_menu);
		int[] icons = { R.drawable.cruzeiro, R.drawable.noticias, R.drawable.sales, R.drawable.horarios,
				R.drawable.tarifas, R.drawable.servicos, R.drawable.ilhas, R.drawable.experiencias,
				R.drawable.mapa, R.drawable.contactos };
		Class<?>[] screens = { CruzeirosUmDia.class, Noticias.class, Sales.class, TimeTable.class,
				Prices.class, OnboardServices.class, null, Experiencias.class, MapPortoSanto.class, null };
		assertEquals(10, menu.getAdapter().getCount());
		// Each pass clicks one row. getNextStartedActivity removes the intent it returns, so each
		// check sees only its own row's start, and null for rows 6 and 9.
		for (int i = 0; i < 10; i++) {
			assertEquals(labels[i], Start.row(menu, i));
			ImageView logo = menu.getAdapter().getView(i, null, menu).findViewById(R.id.logo);
			// getCreatedFromResId gives the resource the drawable was loaded from, so the icon
			// check does not depend on pixels.
			assertEquals(icons[i], shadowOf(logo.getDrawable()).getCreatedFromResId());
			shadowOf(menu).performItemClick(i);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i] == null ? null : screens[i].getName(),
					started == null ? null : started.getComponent().getClassName());
		}
	}

	@Test
	public void optionsMenuOpensSettingsAndHomeClosesTheScreen() {
		Activity main = launch();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Activity screen = Robolectric.setupActivity(OnboardServices.class);
		// clickMenuItem goes through onOptionsItemSelected, so the home id must end with the
		// screen finishing.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void settingsSetTheLanguage() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference lang = (ListPreference) settings.getPreferenceScreen().findPreference("lang_list");
		assertEquals(Arrays.asList("pt", "en", "de"), Arrays.asList(lang.getEntryValues()));
		// Before any change, the stored value reads "en", the value the preference starts with.
		assertEquals("en", PreferenceManager.getDefaultSharedPreferences(settings).getString("lang_list", null));
		// setValue both changes the preference and stores it, so the shared preferences read "de"
		// straight away.
		lang.setValue("de");
		assertEquals("de", PreferenceManager.getDefaultSharedPreferences(settings).getString("lang_list", null));
	}
}
