/*
 * Renders the main menu rows. Each call inflates mainscreen_listview, sets the label from the
 * string list at that position, and picks an icon by position: positions 0 through 9 each map to a
 * fixed drawable.
 */
package pt.daldator.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.daldator.android.R;

public class MainMenuAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  private final ArrayList<String> values;

	  public MainMenuAdapter(Context context, ArrayList<String> mainMenu) {
	    super(context, R.layout.mainscreen_listview, mainMenu);
	    this.context = context;
	    this.values = mainMenu;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // attachToRoot is false because the ListView adds the returned row itself.
	    View rowView = inflater.inflate(R.layout.mainscreen_listview, parent, false);

	    TextView textView = (TextView) rowView.findViewById(R.id.label);
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
	    // Labels and icons are matched only by index, so reordering the string list changes which
	    // icon a label gets.
	    textView.setText(values.get(position));
	    // pick the icon by row position

	        if (position == 0) {
				imageView.setImageResource(R.drawable.cruzeiro);

	        } else if (position == 1) {
	        	imageView.setImageResource(R.drawable.noticias);

			} else if (position == 2) {
				imageView.setImageResource(R.drawable.sales);

			} else if (position == 3) {
				imageView.setImageResource(R.drawable.horarios);

			} else if (position == 4) {
				imageView.setImageResource(R.drawable.tarifas);

			}  else if (position == 5) {
				imageView.setImageResource(R.drawable.servicos);

			}  else if (position == 6) {
				imageView.setImageResource(R.drawable.ilhas);

			}  else if (position == 7) {
				imageView.setImageResource(R.drawable.experiencias);

			}  else if (position == 8) {
				imageView.setImageResource(R.drawable.mapa);

			}  else if (position == 9) {
				// Position 9 is the last one mapped; any later position skips every branch and
				// keeps whatever image the inflated layout defines.
				imageView.setImageResource(R.drawable.contactos);

			}

	    return rowView;
	  }
	}
