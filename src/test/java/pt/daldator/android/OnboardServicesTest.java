package pt.daldator.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.daldator.android.TopActivities.OnboardServices;

@RunWith(RobolectricTestRunner.class)
public class OnboardServicesTest {

	@Test
	public void showsFourteenServices() {
		OnboardServices activity = Robolectric.setupActivity(OnboardServices.class);
		ListView list = activity.findViewById(R.id.listViewServicesOnboard);
		assertEquals(14, list.getAdapter().getCount());
	}
}
