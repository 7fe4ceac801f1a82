/*
 * Checks the on-board services list, which needs no server. There are fourteen rows, each with
 * title, description and location texts and two images. The second test covers returning to the
 * screen: its rows stay after a plain resume, while a changed lang_list makes the screen finish.
 */
package pt.daldator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pt.daldator.android.TopActivities.OnboardServices;

@RunWith(RobolectricTestRunner.class)
public class OnboardServicesTest {

	@Test
	public void showsFourteenServicesWithTitleDescriptionImagesAndLocation() {
		OnboardServices activity = Robolectric.setupActivity(OnboardServices.class);
		ListView list = activity.findViewById(R.id.listViewServicesOnboard);
		assertEquals(14, list.getAdapter().getCount());
		// The row's texts appear in layout order, joined by " | ".
		assertEquals("Games room | Arcade machines and table games for all ages. | Deck 5, aft",
				Start.row(list, 0));
		// Row 13 is the last of the fourteen. Its two images are compared by the resource each was
		// loaded from.
		View last = list.getAdapter().getView(13, null, list);
		assertEquals(R.drawable.s_sbar1classe,
				shadowOf(((ImageView) last.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.s_bar1calsse,
				shadowOf(((ImageView) last.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void comingBackKeepsTheRowsUnlessTheLanguageChanged() {
		ActivityController<OnboardServices> screen = Robolectric.buildActivity(OnboardServices.class).setup();
		Screens.comeBack(screen);
		ListView list = screen.get().findViewById(R.id.listViewServicesOnboard);
		assertEquals(14, list.getAdapter().getCount());
		assertFalse(screen.get().isFinishing());

		// Changing lang_list between visits, as the settings screen would, must make the screen
		// finish when it resumes.
		Screens.setLanguage("pt");
		Screens.comeBack(screen);
		assertTrue(screen.get().isFinishing());
	}
}
