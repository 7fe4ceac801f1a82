/*
 * Fetches a product page in the chosen language and shows the text of its table cells, one cell
 * per line, in a TextView. Every onResume rebuilds the language-tagged URL and starts a
 * SalesParser, and the refresh button starts another with the URL as last built. The task checks
 * connectivity and shows a progress dialog first, collects the text in the background, then writes
 * either that text or a default message on the UI thread.
 */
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

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pt.daldator.android.InternetStatus;
import pt.daldator.android.OverflowMenu;
import pt.daldator.android.R;

public class Sales extends Activity {

	private SharedPreferences prefs;
	
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private String url = "http://www.ferrycompany.example/index.php?itemid=1";
	private String originalUrl = "http://www.ferrycompany.example/index.php?itemid=1";
	private String selector = "table[class=tableitemproduct]";
	private String mSysLang;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales);
		mContext = this;
		setupActionBar();
		
		// Each tap starts a new SalesParser, since an AsyncTask can run only once, and uses the
		// url built at the last onResume.
		Button atualizaBtn =(Button) this.findViewById(R.id.salesAtualizarBtn);
		
		atualizaBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new SalesParser().execute();
			}
		});
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just after a language change, so returning to this screen
		// always reloads the content.
		redoUrl();
		new SalesParser().execute();
	}
	
	/**
	 * Rebuilds url from originalUrl: with "pt" stored it becomes originalUrl followed by
	 * "&lang=pt", and the preference defaults to "en".
	 */
	private void redoUrl() {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.mSysLang = prefs.getString("lang_list", "en");	
			url = originalUrl;	
			if (!url.contains("&lang=")){
				url = url.concat("&lang=" + mSysLang);  // add language
			}		
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);// build up navigation
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		OverflowMenu overflow = new OverflowMenu();
		overflow.openMenuChoice(this, item);
		return true;
	}
	
	
private class SalesParser extends AsyncTask<Void, Void, Void> {
				
		/**
		 * Stays null if the fetch throws before it is created; onPostExecute then leaves the text
		 * view unchanged.
		 */
		StringBuilder desc;

		protected void onPreExecute() {
			super.onPreExecute();

			boolean online = InternetStatus
					.isOnline(Sales.this.mContext);
			// When offline, the task is cancelled so onPostExecute is not delivered, and the
			// alert's OK button closes the activity.
			if (online == false) {
				cancel(true);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						Sales.this.mContext);

				// set title
				alertDialogBuilder.setTitle("OFFLINE!");

				// set dialog message
				alertDialogBuilder
						.setMessage(
								getString(R.string.semInternet))
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										Sales.this.finish();
									}
								}).setIcon(R.drawable.ic_alerts_and_states_error);

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			} else {

				// show progress dialog
				
				mProgressDialog = new ProgressDialog(Sales.this);
				mProgressDialog.setTitle(getString(R.string.salesPsl));
				mProgressDialog.setMessage(getString(R.string.refresh) + "...");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}

		}

		protected Void doInBackground(Void... params) {

			try {
		        Connection con = Jsoup.connect(url);
		        con.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1944.0 Safari/537.36");
		        Document document = con.get(); 
		        
		        Elements tables = document.select(selector);  
		        // Walks every td inside the matching tables in document order, and each cell's
		        // text becomes one line of desc.
		        Iterator<Element> ite = tables.select("td").iterator();
		        
		        desc = new StringBuilder();
		        
		        while (ite.hasNext()) {
		           Element e = ite.next();

		           desc.append(e.text() + "\n");

		        }
		        
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			
			TextView txtdesc = (TextView) Sales.this.findViewById(R.id.salesContentTv);
			
			// Non-empty text replaces the view's content. An empty result, meaning the page loaded
			// but had no matching cells, shows salesDefaultText instead.
			if (desc != null && desc.length() > 0){
				txtdesc.setText(desc);
			}
			
			if (desc != null && (desc.length() == 0 || desc.equals(""))){
				txtdesc.setText(getString(R.string.salesDefaultText));
			}
							
			// Reached only after a run that was not cancelled, in which onPreExecute created this
			// dialog.
			mProgressDialog.dismiss();
		}
		

	}



	
}
