/*
 * Shows a month's timetable fetched from a web form. The activity keeps the selected year, month
 * and day, builds the request URL from the language stored under "lang_list", and starts a
 * TimeTableParser task to load rows. That task checks connectivity and shows a progress dialog on
 * the UI thread. It then posts twice to the site in the background, first to read a hidden token
 * and then to fetch the month's table, and finally binds the parsed rows to the ListView through a
 * TimeTableAdapter. Picking a date in the dialog, or changing the language setting, updates the
 * shared date fields or URL and starts a fresh task, cancelling the previous one.
 */
package pt.daldator.android.TopActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pt.daldator.android.InternetStatus;
import pt.daldator.android.Model.TimeTableRow;
import pt.daldator.android.OverflowMenu;
import pt.daldator.android.R;
import pt.daldator.android.adapters.TimeTableAdapter;

public class TimeTable extends Activity {
	static final int DATE_DIALOG_ID = 0;
	
	private Button button;
	/**
	 * Selected date; mMonth is zero-based as in Calendar.MONTH, so January is 0, which getMonth
	 * uses as an index and the request sends plus one.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	private DatePicker date_picker;
	
	private ListView list;
    private ArrayList<TimeTableRow> dataList = new ArrayList<TimeTableRow>();
    private ProgressDialog mProgressDialog;
	private Activity mActivity;
	private SharedPreferences prefs;
	private String mSysLang;
	private TimeTableAdapter adapter;
	/**
	 * Request URL, rebuilt from originalUrl by redoUrl with a ?lang= suffix.
	 */
	private String url = "https://ferry.example/horarios/default.asp";
	private String originalUrl = "https://ferry.example/horarios/default.asp";
	private TimeTableParser timeTableParser;
	/**
	 * Jsoup CSS selector matching table cells with class item or lastItem; doInBackground reads
	 * the matches four at a time.
	 */
	private String selector = "td.item, td.lastItem";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_table);
		
        this.mActivity = this;
        
        // redoUrl sets mSysLang, which getMonth needs as the locale for the button label below, so
        // it must run first.
        redoUrl();
        setupActionBar();
        getCurrentDate();
        
		
		button = (Button) findViewById(R.id.button1);
		button.setText(new StringBuilder()
			.append(getMonth(mMonth))
			.append(" - ")
			.append(mYear)
		);
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		// The inline picker starts at today's date with no change listener; only the dialog's
		// listener triggers reloads.
		date_picker.init(mYear, mMonth, mDay, null);
		addButtonListener();

		getTimeTableFromSite();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // mSysLang is already set by onCreate, so this reloads only when the stored language
        // differs, e.g. the setting changed from "en" to another code.
        if (mSysLang!=null && 
        		!mSysLang.equalsIgnoreCase(prefs.getString("lang_list", "en"))){
            redoUrl();
            getTimeTableFromSite();
        }
        
		// Rebuild the label so the month name follows a possibly changed language.
		button.setText(new StringBuilder()
			.append(getMonth(mMonth))
			.append(" - ")
			.append(mYear)
		);
    }
	
	private void redoUrl() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSysLang = prefs.getString("lang_list", "en");
		// Starting again from originalUrl keeps suffixes from stacking; with lang "en" the URL
		// ends in default.asp?lang=en.
		url = originalUrl;
		if (!url.contains("?lang=")) {
			url = url.concat("?lang="+mSysLang);
		}
	}
	
	public void addButtonListener() {
		button.setOnClickListener(new View.OnClickListener() {	  
			@Override
			public void onClick(View v) {
				// showDialog routes to onCreateDialog with this id, which builds the date dialog.
				showDialog(DATE_DIALOG_ID);
			}
		});
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener 
		= new DatePickerDialog.OnDateSetListener() {

			// when dialog box is closed, below method will be called.
			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				mYear = selectedYear;
				mMonth = selectedMonth;
				mDay = selectedDay;
				
				// set selected date into button
				button.setText(new StringBuilder()
				.append(getMonth(mMonth))
				.append(" - ")
				.append(mYear)
				);
				
				// Move the inline picker to the chosen date before the table for that month is
				// reloaded.
				date_picker.init(mYear, mMonth, mDay, null);
				getTimeTableFromSite();
			}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					datePickerListener, mYear, mMonth, mDay);	
			long currentTimeInMilis = Calendar.getInstance().getTimeInMillis();
			// 2920 hours is about 121.7 days; the minimum date is a quarter of that (730 hours,
			// about 30.4 days) before now, and the maximum is the full span after now.
			long fourMonthsInMilis = 2920L*60*60*1000;
			datePickerDialog.getDatePicker().setMinDate(currentTimeInMilis-fourMonthsInMilis/4);
			datePickerDialog.getDatePicker().setMaxDate(currentTimeInMilis+fourMonthsInMilis);			
			return datePickerDialog;
		}
		return null;
	}
	
	public String getMonth(int month) {
    	// month must be 0 to 11; the locale comes from the language code, so the month names
    	// follow the setting.
    	return new DateFormatSymbols(new Locale(mSysLang)).getMonths()[month];
     }
	
	public void onItemClick(int mPosition) {
	}
	
	private ArrayList<TimeTableRow> getTimeTableFromSite() {
		if (!url.contains("?lang=")) {
			url = url.concat("?lang="+mSysLang);
		}
		// Start the AsyncTask
		// Call the AsyncTask constructor
		if (timeTableParser == null) {
			// Executes only on the first call (and if the AsyncTask has not been created)
			timeTableParser = new TimeTableParser();
		}
		else {
			// Cancel the previously loading AsyncTask as data is about to change
			timeTableParser.cancel(true);
			// An AsyncTask instance can execute only once, so every load needs a new one, even
			// after the old one is cancelled.
			timeTableParser = new TimeTableParser();
		}
		timeTableParser.execute();
		// doInBackground replaces dataList with a new list, so the reference returned here is the
		// list held before this load.
		return dataList;
	}
	
	private class TimeTableParser extends AsyncTask<Void, Void, Void> {
		
	   @Override
	   protected void onPreExecute() {
	      super.onPreExecute();	      
	      // When offline, the task is cancelled and a non-cancelable alert offers only OK, which
	      // closes the activity.
	      if (InternetStatus.isOnline(mActivity) == false) {
	    	  this.cancel(true);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
				alertDialogBuilder.setTitle("OFFLINE!");
				alertDialogBuilder
					.setMessage(getString(R.string.semInternet))
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog,int id) {
						  TimeTable.this.finish();
					}
					})
					.setIcon(R.drawable.ic_alerts_and_states_error);
					
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
	      }
	      else {
		         // Dismiss a dialog left by an earlier load so that only one progress dialog
		         // shows.
		         if (mProgressDialog != null && mProgressDialog.isShowing()) {
		        	 mProgressDialog.dismiss();
		         }
		         
		         mProgressDialog = new ProgressDialog(TimeTable.this);
		         mProgressDialog.setTitle(getString(R.string.title_activity_time_table));
		         mProgressDialog.setMessage(getString(R.string.wait));
		         mProgressDialog.setIndeterminate(false);
		         mProgressDialog.setCancelable(true);
		         mProgressDialog.setCanceledOnTouchOutside(false);
		         mProgressDialog.show();
	      }
	   }
	
	@Override
	protected Void doInBackground(Void... params) {
	      // A fresh list for each run; an IOException stops before any row is added, leaving it
	      // empty.
	      dataList = new ArrayList<TimeTableRow>();
	      Document doc;

	      try {
				// The form carries a hidden token that prefixes the month/year field names
				String token = Jsoup.connect(url).userAgent("Mozilla").post()
						.select("input[type=hidden]")
						.first()
						.val();
				
				// The second post names its year and month fields by joining these prefixes to the
				// token read from the first response.
				String anoToken = "ano"+token;
				String mesToken = "mes"+token;

			// The month is sent one-based with two digits (mMonth 0 becomes "01"), together with
			// the year and the language code.
			doc = Jsoup.connect(url)
					.data(mesToken, String.format("%02d", mMonth+1))
					.data(anoToken, Integer.toString(mYear))
					.data("lang", mSysLang)
					.userAgent("Mozilla")
					.post();
			Elements cells = doc.select(selector);
			// Each row spans four cells
			for (int i = 0; i < cells.size(); i += 4) {
				  // Cells a, b, c and d become one row whose first value is "a - b", followed by c
				  // and d.
				  dataList.add(new TimeTableRow(cells.get(i).text() + " - " + cells.get(i+1).text(), cells.get(i+2).text(), cells.get(i+3).text()));
			}
	      } catch (IOException e) {
	        e.printStackTrace();
	      }	 
	      
	      return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
	
	      Resources res =getResources();
	
	      list= (ListView) findViewById(R.id.listView);  // List defined in XML

	      // A new adapter on each load binds to the list this run built.
	      adapter=new TimeTableAdapter(mActivity, dataList,res);
	      list.setAdapter(adapter);
	      adapter.notifyDataSetChanged();
	      mProgressDialog.dismiss();
	      // Scroll to the day's zero-based position, so mDay 15 scrolls to position 14.
	      list.smoothScrollToPosition(mDay -1);
	
	   }
	}

 	private void getCurrentDate() {
		// The selection defaults to today.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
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
			// Every menu item is passed to OverflowMenu and reported as handled.
			new OverflowMenu().openMenuChoice(this, item);
			return true;
	}
}
