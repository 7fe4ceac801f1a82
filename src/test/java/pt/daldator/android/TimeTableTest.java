/*
 * Robolectric tests of the TimeTable screen, run against a local SiteServer whose start sets the
 * JVM proxy properties so that the screen's requests reach it. Before each test the server starts
 * and the same weekly schedule file it builds rows from is loaded here, so the expected rows come
 * from identical data; after each test the server closes. Each test waits for a fetch, then checks
 * the month button and the per-day rows through assertMonth: once for the current month, and again
 * after another date is picked or the language changes.
 */
package pt.daldator.android;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import java.io.Reader;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pt.daldator.android.TopActivities.TimeTable;
import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {
	private SiteServer sites;
	/**
	 * Weekday name, such as MONDAY, to that day's times separated by spaces.
	 */
	private final Properties schedule = new Properties();

	@Before
	public void start() throws Exception {
		// Must run before any screen is created, because start sets the JVM-wide proxy and
		// trust-store properties that connections then use.
		sites = SiteServer.start(SiteServer.DEFAULT_DATA);
		try (Reader reader = Files.newBufferedReader(
				SiteServer.DEFAULT_DATA.resolve("ferry.example/horarios/schedule.properties"))) {
			schedule.load(reader);
		}
	}

	@After
	public void stop() throws Exception {
		sites.close();
	}

	/** The button names the month, and the list has one row per day of it in that language. */
	private void assertMonth(TimeTable screen, LocalDate month, Locale lang) {
		assertEquals(month.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, lang) + " - " + month.getYear(),
				((Button) screen.findViewById(R.id.button1)).getText().toString());
		ListView list = screen.findViewById(R.id.listView);
		assertEquals(month.lengthOfMonth(), list.getAdapter().getCount());
		for (LocalDate day = month; day.getMonth() == month.getMonth(); day = day.plusDays(1)) {
			// The server puts each space-separated time in its own cell, so the expected row joins
			// them with " | ".
			assertEquals(day.getDayOfMonth() + " - " + day.getDayOfWeek().getDisplayName(TextStyle.FULL, lang)
					+ " | " + schedule.getProperty(day.getDayOfWeek().name()).replace(" ", " | "),
					Start.row(list, day.getDayOfMonth() - 1));
		}
	}

	@Test
	public void showsThisMonthAndAChosenDateFetchesItsMonth() throws Exception {
		TimeTable screen = Robolectric.setupActivity(TimeTable.class);
		Screens.awaitFetch();
		// The first day of the current month, which the screen is expected to open on.
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		assertMonth(screen, month, Locale.ENGLISH);

		screen.findViewById(R.id.button1).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate next = month.plusMonths(1);
		// DatePicker months count from 0, hence getMonthValue() - 1; from December, plusMonths
		// also moves the year.
		dialog.updateDate(next.getYear(), next.getMonthValue() - 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.awaitFetch();
		assertMonth(screen, next, Locale.ENGLISH);
	}

	@Test
	public void followsTheLanguageAndFetchesAgainWhenItChanges() throws Exception {
		// Set before the activity is built, so the first month shown is expected in Portuguese.
		Screens.setLanguage("pt");
		ActivityController<TimeTable> screen = Robolectric.buildActivity(TimeTable.class).setup();
		Screens.awaitFetch();
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		assertMonth(screen.get(), month, new Locale("pt"));

		Screens.setLanguage("de");
		// The same activity is brought back rather than rebuilt, and German names are expected
		// only after the fetch that follows.
		Screens.comeBack(screen);
		Screens.awaitFetch();
		assertMonth(screen.get(), month, Locale.GERMAN);
	}
}
