/*
 * Shows a list of priced items fetched as JSON from a fixed web service, in the language chosen in
 * the app preferences. onCreate reads the language, sets the layout and starts DownloadTask. The
 * task checks connectivity and shows a progress dialog, then downloads the body on a background
 * thread through downloadHTML. It parses the body into PriceItem objects and hands them to
 * CustomListViewAdapter, which picks each item's pt, en or de title and description by the
 * language read at creation. onResume closes the screen if that preference has changed since then,
 * and when offline an alert replaces the download.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pt.daldator.android.InternetStatus;
import pt.daldator.android.OverflowMenu;
import pt.daldator.android.PriceItem;
import pt.daldator.android.R;

public class CruzeirosUmDia extends Activity {

	/**
	 * Language code from the lang_list preference, read once in onCreate with en as the default;
	 * getView picks texts by it and onResume compares it with the current preference.
	 */
	private String mSysLang;
	private SharedPreferences prefs;
	/**
	 * This activity itself, kept so DownloadTask can run the online check and build the alert
	 * dialog from an activity context.
	 */
	private Context mContext;
	private String url;
	/**
	 * Shared with DownloadTask: created and shown in onPreExecute, dismissed in onPostExecute once
	 * the list has its adapter.
	 */
	private ProgressDialog mProgressDialog;
	ListView mListView;
	/**
	 * Both set in onPostExecute, from the items parsed out of the downloaded body.
	 */
	private ListView listview;
	private CustomListViewAdapter adapter;

	// ----------------------------------------------------------------------------------
	// onCreate
	// ----------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSysLang = prefs.getString("lang_list", "en");

		// Set layout.
		setContentView(R.layout.activity_cruzeiros_um_dia);
		setupActionBar();
		mListView = (ListView) findViewById(R.id.cruzeiros1dia_lv);

		// Fixed service address; execute passes it as the single argument that doInBackground
		// reads as url[0].
		url = "http://203.0.113.10/~example/iphone/backoffice/webservices/getSup.php";

		// Start download task.
		new DownloadTask().execute(url);

	}

	// ----------------------------------------------------------------------------------
	// onResume
	// ----------------------------------------------------------------------------------
	protected void onResume() {
		super.onResume();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// If the language was changed in settings while this screen was away, for example en at
		// creation and de now, the activity finishes, because the adapter chose its texts with the
		// old code.
		if (mSysLang != null
				&& !mSysLang.equalsIgnoreCase(prefs.getString("lang_list", "en"))) {
			reload();
		}
	}

	/**
	 * Only finishes the activity; nothing here starts it again.
	 */
	private void reload() {
		finish();
	}

	// ----------------------------------------------------------------------------------
	// setupActionBar
	// ----------------------------------------------------------------------------------
	private void setupActionBar() {
		// Turns on the up arrow in the action bar.
		android.app.ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

	}

	// ----------------------------------------------------------------------------------
	// downloadHTML
	// ----------------------------------------------------------------------------------
	private String downloadHTML(String psUrl) throws Exception {

		// Reads the whole response body line by line with the platform default charset and joins
		// the lines with \n, so a body a\r\nb comes back as a\nb\n; any network or read error
		// propagates to doInBackground.
		String line;

		// Open connection.
		URL urlObject = new URL(psUrl);
		InputStream is = urlObject.openStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} finally {
			// Closing the reader closes the stream and frees the connection, after a failed read too.
			br.close();
		}

		// Return HTML.
		return sb.toString();
	}

	// ----------------------------------------------------------------------------------
	// onCreateOptionsMenu
	// ----------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared main menu; returning true lets it be shown.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item is handed to OverflowMenu.openMenuChoice with this activity, and
		// returning true reports it as handled.
		OverflowMenu ofm = new OverflowMenu();
		ofm.openMenuChoice(CruzeirosUmDia.this, item);
		return true;
	}

	// ----------------------------------------------------------------------------------
	// CustomListViewAdapter
	// ----------------------------------------------------------------------------------
	public class CustomListViewAdapter extends ArrayAdapter<PriceItem> {
		/**
		 * Context given to the constructor; onPostExecute passes the application context, and
		 * getView gets its layout inflater from it.
		 */
		Context context;

		public CustomListViewAdapter(Context context, int resourceId,
				List<PriceItem> items) {
			super(context, resourceId, items);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			PriceItem rowItem = getItem(position);

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated and its four views cached in a ViewHolder tag only when no
			// recycled row is offered; a recycled row reuses its holder, so the view lookups run
			// once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_supplements_and_experiences, null);
				holder = new ViewHolder();
				holder.txtPrice = (TextView) convertView.findViewById(R.id.descr);
				holder.txtDesc = (TextView) convertView
						.findViewById(R.id.location);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// The price goes into the view with id descr, and the description into the one with id
			// location.
			holder.txtPrice.setText(rowItem.getPrice());

			// Only pt, en and de set the title and description; any other code from the preference
			// leaves these two views as they are.
			if (mSysLang.equalsIgnoreCase("pt")) {
				holder.txtDesc.setText(rowItem.getDesc_pt());
				holder.txtTitle.setText(rowItem.getTitle_pt());
			}

			if (mSysLang.equalsIgnoreCase("en")) {
				holder.txtDesc.setText(rowItem.getDesc_en());
				holder.txtTitle.setText(rowItem.getTitle_en());
			}

			if (mSysLang.equalsIgnoreCase("de")) {
				holder.txtDesc.setText(rowItem.getDesc_de());
				holder.txtTitle.setText(rowItem.getTitle_de());
			}

			// Images are cached in memory and on disk; the shared ImageLoader is configured with
			// these options and then loads the row's img URL into the row's image view.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.defaultDisplayImageOptions(options).build();
			ImageLoader.getInstance().init(config);
			ImageLoader.getInstance().displayImage(rowItem.getImg(),
					holder.imageView);

			return convertView;
		}

		// --------------------------------------------------------------------
		// ViewHolder
		// --------------------------------------------------------------------
		private class ViewHolder {
			TextView txtPrice;
			TextView txtDesc;
			TextView txtTitle;
			ImageView imageView;
		}

	}

	// ----------------------------------------------------------------------------------
	// DownloadTask
	// ----------------------------------------------------------------------------------

	private class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// When offline the task is cancelled, so onPostExecute is not called and the list
			// stays empty; the alert can't be dismissed other than by OK, which finishes the
			// activity.
			if (!InternetStatus.isOnline(mContext)) {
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

				// Start progress loading bar.
				mProgressDialog = new ProgressDialog(CruzeirosUmDia.this);
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// Titled with the screen's string resource; it can be cancelled with back but not
				// by a touch outside it.
				mProgressDialog = new ProgressDialog(CruzeirosUmDia.this);
				mProgressDialog
						.setTitle(getString(R.string.title_activity_cruzeiros_um_dia));
				mProgressDialog.setMessage(getString(R.string.wait));
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... url) {
			// Any failure is logged under tag AN and yields null, which onPostExecute turns into
			// empty input.
			String html = null;
			// Download HTML.
			try {
				html = downloadHTML(url[0]);
			} catch (Exception e) {
				Log.d("AN", e.toString());
			}

			return html;
		}

		@Override
		protected void onPostExecute(String result) {

			// Filled from the JSON; it stays empty, or keeps the items parsed before an error,
			// when parsing fails, and is shown either way.
			ArrayList<PriceItem> itemsList = new ArrayList<PriceItem>();

			JSONArray array;

			try {
				// A failed download (null) is read as empty input, which throws JSONException.
				JSONTokener tokener = new JSONTokener(result != null ? result : "");
				JSONObject finalResult = (JSONObject) tokener.nextValue();
				JSONObject responseObject;
				// Expected shape: an object whose Result array's first element holds a data array
				// of item objects; only Result[0] is read.
				array = finalResult.getJSONArray("Result");

				responseObject = array.getJSONObject(0);

				array = responseObject.getJSONArray("data");

				// Each item needs all eight keys, since getString throws on a missing one and ends
				// the loop: with three items and the second lacking img, only the first is listed.
				for (int i = 0; i < array.length(); i++) {

					JSONObject obj = (JSONObject) array.get(i);

					PriceItem d = new PriceItem();
					d.setPrice(obj.getString("price"));
					d.setImg(obj.getString("img"));
					d.setDesc_pt(obj.getString("desc_pt"));
					d.setTitle_pt(obj.getString("title_pt"));
					d.setDesc_en(obj.getString("desc_en"));
					d.setTitle_en(obj.getString("title_en"));
					d.setDesc_de(obj.getString("desc_de"));
					d.setTitle_de(obj.getString("title_de"));

					itemsList.add(d);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached after a parse error too, so the screen shows whatever was collected.
			listview = (ListView) findViewById(R.id.cruzeiros1dia_lv);

			adapter = new CustomListViewAdapter(getApplicationContext(),
					R.layout.list_supplements_and_experiences, itemsList);

			listview.setAdapter(adapter);

			// Closes the dialog from onPreExecute; only the online branch gets here, because a
			// cancelled task skips onPostExecute.
			mProgressDialog.dismiss();

		}
	}

}
