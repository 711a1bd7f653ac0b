package com.norlarix.mumbaitrainroutes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Station rows with one column per line, filtered by a case-insensitive match anywhere in the
 * name.
 */
public class SpLineAdapter extends SimpleAdapter implements Filterable {

	private Context myContext;
	ColorStateList textCols;
	private LayoutInflater mInflater;//Inflates the rows in getView.
	private ArrayList<HashMap<String, String>> OriginalList;
	private ArrayList<HashMap<String, String>> FilteredList;

	public SpLineAdapter(Context c, ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
		super(c, data, resource, from, to);
		myContext = c;
		OriginalList = data;
		// Both fields start as the same list. Filtering only replaces FilteredList, so
		// OriginalList keeps every row.
		FilteredList = data;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// Count, items and views all come from FilteredList, not from the data held by
		// SimpleAdapter.
		return FilteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return FilteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current filtered list, so it changes whenever the filter
		// does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listrowd, null);
		}

		TextView nameText = convertView.findViewById(R.id.nam);
		TextView crText = convertView.findViewById(R.id.CR);
		TextView wrText = convertView.findViewById(R.id.WR);
		TextView hrText = convertView.findViewById(R.id.HR);
		TextView thText = convertView.findViewById(R.id.TH);
		TextView vpText = convertView.findViewById(R.id.VP);
		TextView monoText = convertView.findViewById(R.id.MONO);
		TextView met1Text = convertView.findViewById(R.id.MET1);
		if (textCols == null) {
			textCols = nameText.getTextColors();//Needed to revert back text colors.
		}

		HashMap<String, String> data = FilteredList.get(position);
		nameText.setText(data.get("name"));
		crText.setText(data.get("C"));
		wrText.setText(data.get("W"));
		hrText.setText(data.get("H"));
		thText.setText(data.get("T"));
		vpText.setText(data.get("V"));
		monoText.setText(data.get("O"));
		met1Text.setText(data.get("M"));

		// The colour is reset on every call, since a reused row may still be grey.
		nameText.setTextColor(textCols);
		String flg = data.get("live");//Names of entries marked 'N' are greyed out.
		if (flg != null) {
			if (flg.equals("N")) {
				nameText.setTextColor(Color.LTGRAY);
			}
		}
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		/*Return a Filter object. This is the object responsible
		for taking the prefix and returning a filtered set.*/
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence keywords) {
				/*We implement here the filter logic
				First, check whether keywords are empty
				which means no filter, just return the original list.
				Otherwise, filter away.*/

				FilterResults results = new FilterResults();

				List<HashMap<String, String>> tempList= new ArrayList<>();

				if (keywords != null && keywords.length()!=0){//Do not do a search if there is nothing to look for.

					int sz = OriginalList.size();
					for (int h=0; h<sz; h++) {
						HashMap<String, String> map = OriginalList.get(h);
						String val = map.get("name");
						// A map without "name" throws here. toLowerCase uses the default locale.
						if (val.toLowerCase().contains(keywords.toString().toLowerCase())) {
							tempList.add(map);
						}
					}
					results.values = tempList;
					results.count = tempList.size();

				}else{//No need to filter, just return the original list.
					results.values = OriginalList;
					results.count = OriginalList.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence keywords, FilterResults results) {//Filtered items are results.values
				// performFiltering always hands over an ArrayList, so this cast holds. Filter
				// publishes results on the UI thread.
				FilteredList = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();//Notifies the view of the data change.
			}
		};

		return filter;
	}

	}
