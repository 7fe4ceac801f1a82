/*
 * Shows a fixed list of on-board services, each with a title, a description, two images and a
 * location text, all taken from resources. onCreate records the language preference and binds a
 * ListView to an adapter over itemsList. onResume then refills that same list in display order.
 * When onResume finds that the stored language differs from the one read at creation, the activity
 * finishes itself. The options menu and its choices are handed to OverflowMenu.
 */
package pt.daldator.android.TopActivities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.daldator.android.OnBoardServiceItem;
import pt.daldator.android.OverflowMenu;
import pt.daldator.android.R;

public class OnboardServices extends Activity {

	/**
	 * Backing list shared with the adapter, which is built over this same object, so what onResume
	 * puts here is what the rows read.
	 */
	private ArrayList<OnBoardServiceItem> itemsList = new ArrayList<OnBoardServiceItem>();
	private ListView listview;
	private CustomListViewAdapter adapter;
	private SharedPreferences prefs;
	/**
	 * Language code read once in onCreate, defaulting to "en". onResume compares against it to
	 * notice a change made while this screen was in the background.
	 */
	private String mSysLang;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboard_services);
		setupActionBar();	
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.mSysLang = prefs.getString("lang_list", "en");	
		
		listview = (ListView) findViewById(R.id.listViewServicesOnboard);
		// The adapter is created while itemsList is still empty. Its rows come from the entries
		// onResume adds, since onResume follows onCreate.
		adapter = new CustomListViewAdapter(getApplicationContext(), R.layout.item_list_servicos_on_board,	itemsList);
		listview.setAdapter(adapter);
						
		
	}
	
	/**
	 * Turns each OnBoardServiceItem into a row of item_list_servicos_on_board, setting three texts
	 * and two images from the item's resource ids.
	 */
	public class CustomListViewAdapter extends ArrayAdapter<OnBoardServiceItem> {

		Context context;

		public CustomListViewAdapter(Context context, int resourceId, List<OnBoardServiceItem> items) {
			super(context, resourceId, items);
			this.context = context;

		}

		// private view holder class
		private class ViewHolder {		
			ImageView imageView1;
			ImageView imageView2;
			TextView txtTitle;
			TextView txtDesc;
			TextView txtLocation;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			OnBoardServiceItem rowItem = getItem(position);

			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null convertView means no recycled row is offered, so a new one is inflated and
			// its children are looked up once. Otherwise the holder saved in the tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_servicos_on_board, null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView) convertView.findViewById(R.id.title);				
				holder.txtDesc = (TextView) convertView.findViewById(R.id.descr);
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);	
				holder.txtLocation = (TextView) convertView.findViewById(R.id.location);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Every field is set on every call, because a recycled row still shows the previous
			// item's texts and images.
			holder.txtTitle.setText(rowItem.getTitle());		
			holder.txtDesc.setText(rowItem.getDesc());
			holder.imageView1.setImageResource(rowItem.getImage1());
			holder.imageView2.setImageResource(rowItem.getImage2());	
			holder.txtLocation.setText(rowItem.getLocationText());

			return convertView;
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each entry is (title, description, main image, second image, location). The order of
		// these calls is the display order. Emptied first, as every resume adds them again.
		itemsList.clear();
		itemsList.add(new OnBoardServiceItem(R.string.gamesRoom, R.string.gamesRoomDesc, R.drawable.salaojogos, R.drawable.s_salajogos, R.string.gamesLoc));
		itemsList.add(new OnBoardServiceItem(R.string.cinema, R.string.cinemaDesc, R.drawable.cinema, R.drawable.s_cinema, R.string.cinemaLoc));
		itemsList.add(new OnBoardServiceItem(R.string.childrenRoom, R.string.childrenRoomDesc, R.drawable.sala_criancas, R.drawable.s_diversao, R.string.childrenLoc));		
		itemsList.add(new OnBoardServiceItem(R.string.resturantPreiaRoom, R.string.resturantPreiaRoomDesc, R.drawable.preia_mar, R.drawable.s_preiamarself, R.string.resturantPreiaLoc));
		itemsList.add(new OnBoardServiceItem(R.string.barAtlanRoom, R.string.barAtlanRoomDesc, R.drawable.atlantico, R.drawable.s_baratalatinco, R.string.barAtlanLoc));		
		itemsList.add(new OnBoardServiceItem(R.string.lojaRoom, R.string.lojaRoomDesc, R.drawable.merc, R.drawable.s_merchadiding, R.string.lojaLoc));		
		itemsList.add(new OnBoardServiceItem(R.string.tabRoom, R.string.tabRoomDesc, R.drawable.tabac, R.drawable.s_tabacaria, R.string.tabLoc));		
		itemsList.add(new OnBoardServiceItem(R.string.recRoom, R.string.recRoomDesc, R.drawable.rece, R.drawable.s_recepcao, R.string.recLoc));
		
		itemsList.add(new OnBoardServiceItem(R.string.resAlgasRoom, R.string.resAlgasRoomDesc, R.drawable.algas, R.drawable.s_restaualgascorais, R.string.resAlgasLoc));
		// This entry uses s_salajogos as its second image, the same drawable as the games room
		// entry.
		itemsList.add(new OnBoardServiceItem(R.string.desertasRoom, R.string.desertasRoomDesc, R.drawable.desertas, R.drawable.s_salajogos, R.string.desertasLoc));
		itemsList.add(new OnBoardServiceItem(R.string.barRefRoom, R.string.barRefRoomDesc, R.drawable.bugio, R.drawable.s_barbugio, R.string.barRefLoc));
		itemsList.add(new OnBoardServiceItem(R.string.estreMarRoom, R.string.estreMarRoomDesc, R.drawable.estrela_mar, R.drawable.s_sestrelamar, R.string.estreMarLoc));
		itemsList.add(new OnBoardServiceItem(R.string.barAreiaRoom, R.string.barAreiaRoomDesc, R.drawable.areias, R.drawable.s_barareias, R.string.barAreiaLoc));
		itemsList.add(new OnBoardServiceItem(R.string.bar1ClasseRoom, R.string.bar1ClasseRoomDesc, R.drawable.s_sbar1classe, R.drawable.s_bar1calsse, R.string.bar1ClasseLoc));
		
		// The preference is read again here so that a language chosen on another screen is seen,
		// and any difference from mSysLang ends this activity through reload. The comparison
		// ignores case, so "EN" and "en" count as the same.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (mSysLang != null){
			if (!mSysLang.equalsIgnoreCase(prefs.getString("lang_list", "en"))){
				reload();
			}
		}	
	}
	
	/**
	 * Only finishes the activity; nothing here recreates it, so the list in the old language is
	 * closed rather than redrawn.
	 */
	private void reload() {
		finish();
		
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
		// Each selection builds a fresh OverflowMenu and lets it act on the chosen item. Returning
		// true marks every item as handled here.
		OverflowMenu overflow = new OverflowMenu();
		overflow.openMenuChoice(this, item);
		return true;
	}	
	
}
