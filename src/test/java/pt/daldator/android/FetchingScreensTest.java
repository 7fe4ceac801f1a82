/*
 * Checks the screens that download content. Each test fills a data folder or picks the default
 * one, starts SiteServer on it, opens a screen, and calls Screens.awaitFetch until the progress
 * dialog is gone before reading views. Files are laid out by host and then path, so a request with
 * no matching file fails its download. The server each test stores in sites is closed after the
 * test.
 */
package pt.daldator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pt.daldator.android.TopActivities.CruzeirosUmDia;
import pt.daldator.android.TopActivities.Experiencias;
import pt.daldator.android.TopActivities.Noticias;
import pt.daldator.android.TopActivities.Prices;
import pt.daldator.android.TopActivities.Sales;
import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class FetchingScreensTest {
	/**
	 * A new empty folder is made for each test and deleted afterwards. Tests that write nothing
	 * into it make every download fail.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SiteServer sites;

	@After
	public void stop() throws Exception {
		// Every test must assign sites before it ends, since this dereferences it.
		sites.close();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Path page(String name, String html) throws Exception {
		// The name is a path below the root, beginning with the host, so its parent folders are
		// created before writing.
		Path file = folder.getRoot().toPath().resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, html);
	}

	@Test
	public void newsShowsItsParagraphsAndRefreshFetchesAgain() throws Exception {
		Path news = page("www.ferry-news.example/index.php.en",
				"<p class=MsoNormal>Ferry back in service.</p><p class=MsoNormal>New cafe.</p><p>Other</p>");
		sites = SiteServer.start(folder.getRoot().toPath());
		Activity screen = Robolectric.setupActivity(Noticias.class);
		Screens.awaitFetch();
		// Only paragraphs of class MsoNormal are shown, each followed by a newline. The plain
		// paragraph "Other" is left out.
		assertEquals("Ferry back in service.\nNew cafe.\n", text(screen, R.id.newsContentTv));

		// The same file is rewritten before the refresh, which shows the button downloads again
		// instead of reusing the first result.
		Files.writeString(news, "<p class=MsoNormal>Storm warning.</p>");
		screen.findViewById(R.id.atualizarBtn).performClick();
		Screens.awaitFetch();
		assertEquals("Storm warning.\n", text(screen, R.id.newsContentTv));
	}

	@Test
	public void pagesWithoutMatchingParagraphsOrCellsShowTheDefaultText() throws Exception {
		page("www.ferry-news.example/index.php.en", "<p>Nothing new</p>");
		page("www.ferrycompany.example/index.php_itemid=1.en", "<table><tr><td>Not a sale</td></tr></table>");
		sites = SiteServer.start(folder.getRoot().toPath());
		Activity news = Robolectric.setupActivity(Noticias.class);
		Screens.awaitFetch();
		// When no paragraph or table cell matches, the screen keeps its fixed default text rather
		// than showing an empty view.
		assertEquals("There is no news at the moment.", text(news, R.id.newsContentTv));
		Activity sales = Robolectric.setupActivity(Sales.class);
		Screens.awaitFetch();
		assertEquals("There are no sales at the moment.", text(sales, R.id.salesContentTv));
	}

	@Test
	public void salesShowTheirCellsAndFetchOnEveryResumeInTheChosenLanguage() throws Exception {
		sites = SiteServer.start(SiteServer.DEFAULT_DATA);
		ActivityController<Sales> screen = Robolectric.buildActivity(Sales.class).setup();
		Screens.awaitFetch();
		assertEquals("Return trip for two: 99 EUR\nChildren travel free on Saturdays\n",
				text(screen.get(), R.id.salesContentTv));

		Screens.setLanguage("pt");
		// comeBack passes through onResume, so the Portuguese text can only appear if the screen
		// fetches again when it resumes.
		Screens.comeBack(screen);
		Screens.awaitFetch();
		assertEquals("Ida e volta para dois: 99 EUR\nCrianças viajam grátis aos sábados\n",
				text(screen.get(), R.id.salesContentTv));
	}

	@Test
	public void pricesListTheTariffsOpenTheirPdfAndFetchAgainInANewLanguage() throws Exception {
		sites = SiteServer.start(SiteServer.DEFAULT_DATA);
		ActivityController<Prices> screen = Robolectric.buildActivity(Prices.class).setup();
		Screens.awaitFetch();
		ListView list = screen.get().findViewById(R.id.listViewPrices);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Vehicle fares", Start.row(list, 1));
		// Tapping the second tariff must start an ACTION_VIEW intent for that tariff's PDF address
		// with type application/pdf.
		shadowOf(list).performItemClick(1);
		Intent pdf = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("http://www.ferrycompany.example/images/tarifas/vehicles.pdf", pdf.getDataString());
		assertEquals("application/pdf", pdf.getType());

		Screens.setLanguage("pt");
		Screens.comeBack(screen);
		Screens.awaitFetch();
		list = screen.get().findViewById(R.id.listViewPrices);
		assertEquals("Tarifas de viaturas", Start.row(list, 1));
	}

	private ListView open(Class<? extends Activity> screen, int list) throws Exception {
		Activity activity = Robolectric.setupActivity(screen);
		Screens.awaitFetch();
		return activity.findViewById(list);
	}

	@Test
	public void dayCruisesListPriceTitleDescriptionAndImage() throws Exception {
		sites = SiteServer.start(SiteServer.DEFAULT_DATA);
		ListView list = open(CruzeirosUmDia.class, R.id.cruzeiros1dia_lv);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Desertas cruise | 25 € | A day at the Desertas islands.", Start.row(list, 0));
		// getView with a null convertView builds a new row whose image arrives later, so the test
		// waits for the drawable before reading it. 48 is the width of the served image.
		ImageView image = list.getAdapter().getView(1, null, list).findViewById(R.id.imageView1);
		Screens.await(() -> image.getDrawable() != null);
		assertEquals(48, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void experiencesInPortugueseShowThePortugueseTitleAndDescription() throws Exception {
		sites = SiteServer.start(SiteServer.DEFAULT_DATA);
		Screens.setLanguage("pt");
		ListView list = open(Experiencias.class, R.id.experiencias_lv);
		assertEquals("Golfe | 40 € | Uma volta no campo de golfe.", Start.row(list, 1));
	}

	@Test
	public void aFailedDownloadOfCruisesOrExperiencesShowsAnEmptyList() throws Exception {
		sites = SiteServer.start(folder.getRoot().toPath());
		// With an empty folder every download fails, and each screen must still open with an empty
		// list.
		assertEquals(0, open(CruzeirosUmDia.class, R.id.cruzeiros1dia_lv).getAdapter().getCount());
		assertEquals(0, open(Experiencias.class, R.id.experiencias_lv).getAdapter().getCount());
	}

	@Test
	public void anItemMissingAKeyEndsTheListButKeepsTheItemsBeforeIt() throws Exception {
		// The path is the host and path of the cruises request, so only that screen's download
		// finds this file.
		Path json = folder.getRoot().toPath().resolve("203.0.113.10/~example/iphone/backoffice/webservices/getSup.php");
		Files.createDirectories(json.getParent());
		// The file holds three items: a complete one, one with only price and title_en, and one
		// with only price. Parsing stops at the second item's missing key, so exactly one row
		// remains.
		Files.writeString(json, "{\"Result\":[{\"data\":[{\"price\":\"5 €\",\"img\":\"\",\"desc_pt\":\"a\","
				+ "\"title_pt\":\"b\",\"desc_en\":\"Whole\",\"title_en\":\"First\",\"desc_de\":\"c\",\"title_de\":\"d\"},"
				+ "{\"price\":\"6 €\",\"title_en\":\"Second\"},{\"price\":\"7 €\"}]}]}");
		sites = SiteServer.start(folder.getRoot().toPath());
		ListView list = open(CruzeirosUmDia.class, R.id.cruzeiros1dia_lv);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Start.row(list, 0).startsWith("First | 5 €"));
	}
}
