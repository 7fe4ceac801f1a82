/*
 * Loads a tariff web page in the chosen language and lists the documents linked from its tariff
 * cells; tapping a row opens that PDF through PDFTools. onCreate builds the language-tagged URL
 * and starts a PricesParser task, and onResume does both again when the language preference has
 * changed. The task checks connectivity on the UI thread, fills pdfNames and pdfLinks in the
 * background, then binds the names to the list and ties each position to its URL.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pt.daldator.android.InternetStatus;
import pt.daldator.android.OverflowMenu;
import pt.daldator.android.PDFTools;
import pt.daldator.android.R;

public class Prices extends Activity {

	private SharedPreferences prefs;
	private PricesParser pricesParser;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Working address. redoUrl rebuilds it from originalUrl each time, so only one lang parameter
	 * is ever appended.
	 */
	private String url = "http://www.ferrycompany.example/index.php?option=com_content&view=article&id=9&Itemid=8";
	private String originalUrl = "http://www.ferrycompany.example/index.php?option=com_content&view=article&id=9&Itemid=8";
	/**
	 * Jsoup CSS selector for the tariff table cells; only links inside these cells become list
	 * rows.
	 */
	private String selector = "td.tbtarifa";
	private String mSysLang;
	/**
	 * Parallel lists filled by doInBackground: pdfNames feeds the list rows, and pdfLinks holds
	 * the URL for the same index.
	 */
	private ArrayList<String> pdfLinks = new ArrayList<String>();
	private ArrayList<String> pdfNames = new ArrayList<String>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prices);
		mContext = this;
		
		setupActionBar();
		redoUrl();
		getPricesSite();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The null check guards the case where redoUrl has not yet set mSysLang. After that, a
		// changed preference triggers a new URL and a fresh fetch.
		if (mSysLang != null){
			if (!mSysLang.equalsIgnoreCase(prefs.getString("lang_list", "en"))){
				redoUrl();
				getPricesSite();
			}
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
	
	/**
	 * Starts from originalUrl each time, so a language switch replaces the parameter instead of
	 * stacking it. For example, with "pt" stored the URL becomes originalUrl followed by
	 * "&lang=pt", and with no stored value it gets "&lang=en".
	 */
	private void redoUrl() {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.mSysLang = prefs.getString("lang_list", "en");	
			url = originalUrl;	
			if (!url.contains("&lang=")){
				url = url.concat("&lang=" + mSysLang);  // add language
			}		
	}

	private void getPricesSite() {

		if (!url.contains("&lang=")){
			url = url.concat("&lang=" + mSysLang);  // add language
		}
		// A running parser is cancelled before a new one starts, so only the latest task reaches
		// onPostExecute. A new object is needed because an AsyncTask instance cannot be executed
		// twice.
		if (pricesParser == null) {
			pricesParser = new PricesParser();
		} else {
			pricesParser.cancel(true);
			pricesParser = new PricesParser();
		}
		pricesParser.execute();
	}

	

	private class PricesParser extends AsyncTask<Void, Void, Void> {

		
		
		protected void onPreExecute() {
			super.onPreExecute();

			boolean online = InternetStatus
					.isOnline(Prices.this.mContext);
			// When offline, the task is cancelled, so AsyncTask delivers onCancelled rather than
			// onPostExecute. A non-cancelable alert is shown, and its OK button closes the whole
			// activity.
			if (online == false) {
				cancel(true);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						Prices.this.mContext);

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
										Prices.this.finish();
									}
								}).setIcon(R.drawable.ic_alerts_and_states_error);

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			} else {

				// show progress dialog
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				mProgressDialog = new ProgressDialog(Prices.this);
				mProgressDialog
						.setTitle(getString(R.string.title_activity_prices));
				mProgressDialog.setMessage(getString(R.string.wait));
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}

		}

		protected Void doInBackground(Void... params) {

			
			// Fresh lists on each run, so rows from an earlier fetch are never mixed in;
			// onPostExecute reads these fields after this method returns.
			pdfLinks = new ArrayList<String>();
			pdfNames = new ArrayList<String>();	
			
	        try { 
	            Document doc = Jsoup.connect(url) 
	                    .userAgent("Mozilla/5.0")  
	                    .timeout(30 * 1000) 
	                    .get();
	           
	           // Takes every a element with an href inside the tariff cells. absUrl resolves
	           // relative hrefs against the page address, and the link text becomes the row label.
	           Elements tariffLinks = doc.select(selector).select("a[href]"); 
	            
	            for(int i=0;i<tariffLinks.size();i++){
	            	pdfLinks.add(tariffLinks.get(i).absUrl("href"));
	            	pdfNames.add(tariffLinks.get(i).text());
	            } 
	            
	            System.out.println(tariffLinks.size());
	            
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        }


			return null;
		}
		
		
				
		@Override
		protected void onPostExecute(Void result) {
			
			
			ListView listview = (ListView) findViewById(R.id.listViewPrices);
			final StableArrayAdapter adapter = new StableArrayAdapter(getApplicationContext(),
					R.layout.simple_list_view, pdfNames);			
			listview.setAdapter(adapter);
			// The links of this list: a later fetch replaces pdfLinks while this list still shows.
			final ArrayList<String> links = pdfLinks;
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, final View view,
			        int position, long id) {			       
			      // position indexes links directly, relying on the adapter showing pdfNames in
			      // the same order.
			      PDFTools.showPDFUrl(mContext, links.get(position));
			    }

			  });
			
			mProgressDialog.dismiss();
			
		}

	}
	
	private class StableArrayAdapter extends ArrayAdapter<String> {

	    /**
	     * Maps each label to its index so getItemId can return a stable id. With duplicate labels
	     * the later index wins: labels A, B, A map A to 2, so rows 0 and 2 both report id 2.
	     */
	    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

	    public StableArrayAdapter(Context context, int textViewResourceId,
	        List<String> objects) {
	        super(context, textViewResourceId, objects);
	        for (int i = 0; i < objects.size(); ++i) {
	            mIdMap.put(objects.get(i), i);
	        }
	    }

	    @Override
	    public long getItemId(int position) {
	        String item = getItem(position);
	        return mIdMap.get(item);
	    }

	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }

	}
	
}
