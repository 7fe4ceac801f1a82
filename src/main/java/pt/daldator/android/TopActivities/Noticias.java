package pt.daldator.android.TopActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import pt.daldator.android.InternetStatus;
import pt.daldator.android.OverflowMenu;
import pt.daldator.android.R;

/**
 * Downloads the news page, extracts its paragraphs and shows them as plain text. The user can
 * reload with the refresh button.
 */
public class Noticias extends Activity {

	private ProgressDialog mProgressDialog;
	/**
	 * Must keep "?lang=". redoUrl cuts at that index, and without it indexOf returns -1 and
	 * substring throws.
	 */
	private String url = "http://www.ferry-news.example/index.php?lang=pt";
	private Context mContext;
	private SharedPreferences prefs;
	private String mLanguage = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticias);
		mContext = this;
		setupActionBar();
		redoUrl();
		new NoticiasParser().execute();
		Button atualizaBtn = (Button) findViewById(R.id.atualizarBtn);
		atualizaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new NoticiasParser().execute();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		redoUrl();
	}

	/**
	 * Runs before the first fetch too, since that fetch reads url on its own thread and may start
	 * before onResume.
	 */
	private void redoUrl() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "en". For example, "lang_list" = "pt" gives ".../index.php?lang=pt".
		String mSysLang = prefs.getString("lang_list", "en");
		// Replace the language parameter instead of appending another one
		url = url.substring(0, url.indexOf("?lang=")).concat("?lang=" + mSysLang);
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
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

	private class NoticiasParser extends AsyncTask<Void, Void, Void> {

		StringBuilder desc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!InternetStatus.isOnline(mContext)) {
				// Cancelling here means onPostExecute, which dismisses mProgressDialog, does not
				// run on this path. No dialog was created on this path either.
				cancel(true);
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
								})
						.setIcon(R.drawable.ic_alerts_and_states_error);
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			} else {
				// Create a progressdialog
				mProgressDialog = new ProgressDialog(Noticias.this);
				// Set progressdialog title
				mProgressDialog.setTitle(getString(R.string.noticiasPsl));
				// Set progressdialog message
				mProgressDialog.setMessage(getString(R.string.refresh) + "...");
				// Back dismisses the dialog, but the download keeps running.
				mProgressDialog.setCancelable(true);
				// Not cancelable when touching outside the dialog
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setIndeterminate(false);
				// Show progressdialog
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Connect to the web site and collect the news paragraphs
				Document doc = Jsoup
						.connect(url)
						.userAgent(
								"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1944.0 Safari/537.36")
						.get();
				// Each matching paragraph's text is appended on its own line.
				Iterator<Element> ite = doc.select("p.MsoNormal")
						.select("p").iterator();
				desc = new StringBuilder();
				while (ite.hasNext()) {
					desc.append(ite.next().text() + "\n");
				}
			} catch (IOException e) {
				// On failure desc stays null, so onPostExecute leaves the current text untouched.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Set the news text into the TextView
			TextView txtdesc = (TextView) findViewById(R.id.newsContentTv);
			// A page with no matching paragraphs yields an empty desc, and the default text is
			// shown instead.
			if (desc != null && desc.length() > 0) {
				txtdesc.setText(desc);
			}
			if (desc != null && (desc.length() == 0 || desc.equals(""))) {
				txtdesc.setText(getString(R.string.newsDefaultText));
			}
			// Close the progressdialog
			mProgressDialog.dismiss();
		}
	}

}
