/*
 * Extends the list adapter that binds each row's texts from its data map, then reads those bound
 * texts back to choose the line's background colour and the text size and colour for each row.
 * When Global.SpAdapterCallingActivity names one of the two filter screens, a ToggleButton or a
 * CheckBox shows the row's stored on/off text. Changing that control rewrites the text, marks the
 * matching line map with include and changed, and adds the line to or removes it from a Global
 * exclusion list. The row's hidden onofftext is what tells a real user change apart from
 * setChecked calls that only restore the stored state.
 */
package com.norlarix.mumbaitrainroutes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

//Shows rows of line, from station and to station, with the line text in the line's colour.
//In the line filter lists it also lets the user turn lines on or off:
//by ToggleButton for FilterLines (lineinclusion) and by CheckBox for InPlaceFilterLines (linefiltration).
public class SpAdapter extends SimpleAdapter {

	/**
	 * Kept for colour and string lookups and for the toast.
	 */
	private Context myContext;
	/**
	 * Taken once from the first row drawn, before any recolouring, and reused for every later row
	 * that needs the original colour.
	 */
	ColorStateList textCols;

	public SpAdapter(Context c, List<HashMap<String, String>> data, int resource,String[] from, int[] to) {
		super(c, data, resource, from, to);
		myContext = c;
		}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base class must bind the row first, since everything below reads the bound texts.
		View view = super.getView(position, convertView, parent);//IMPORTANT!
		TextView lineText = view.findViewById(R.id.line);
		TextView fromText = view.findViewById(R.id.fnam);
		TextView toText = view.findViewById(R.id.tnam);
		TextView onOffText = view.findViewById(R.id.onofftext);
		ToggleButton onOffButton = view.findViewById(R.id.onoff);
		CheckBox checkBox = view.findViewById(R.id.checkBox);
		if (textCols == null) {
			textCols = lineText.getTextColors();//Needed to revert back text colors.
		}
		// Rows are recycled, so each background is cleared before it is set again; otherwise a
		// reused row would keep the previous line's colour.
		lineText.setBackgroundColor(Color.TRANSPARENT);//Clears any earlier background colour.
		if (position > 0) {
			lineText.setTextColor(myContext.getResources().getColor(R.color.white));
		} else {
			lineText.setTextColor(textCols);
		}
		fromText.setBackgroundColor(Color.TRANSPARENT);
		toText.setBackgroundColor(Color.TRANSPARENT);

		//For colour coding list items based on line.
		String linename = lineText.getText().toString();
		String fname = fromText.getText().toString();

		if (linename.equals("Central") || linename.equals("सेन्ट्रल") || linename.equals("सेंट्रल")) {lineText.setBackgroundColor(myContext.getResources().getColor(R.color.cr));}
		if (linename.equals("Western") || linename.equals("वेस्टर्न") || linename.equals("वेस्टर्न")) {lineText.setBackgroundColor(myContext.getResources().getColor(R.color.wr));}
		if (linename.equals("Harbour") || linename.equals("हारबर") || linename.equals("हारबर") || linename.equals("Nerul-Uran") || linename.equals("नेरुल-उरन") || linename.equals("नेरुळ-उरण")) {lineText.setBackgroundColor(myContext.getResources().getColor(R.color.hr));}
		if (linename.equals("Trans-Harbour") || linename.equals("ट्रान्स-हार्बर") || linename.equals("ट्रान्स-हार्बर")) {lineText.setBackgroundColor(myContext.getResources().getColor(R.color.th));}
		if (linename.equals("Vasai-Panvel") || linename.equals("वसई-पनवेल") || linename.equals("वसई-पनवेल")) {lineText.setBackgroundColor(myContext.getResources().getColor(R.color.vp));}
		if (linename.equals("Monorail") || linename.equals("मोनोरेल") || linename.equals("मोनोरेल")) {lineText.setBackgroundColor(myContext.getResources().getColor(R.color.mono));}
		if (linename.equals("Metro 1") || linename.equals("मेट्रो १") || linename.equals("मेट्रो १")) {lineText.setBackgroundColor(myContext.getResources().getColor(R.color.met1));}

		//Text sizes of the line text depend on the row and the calling list.
		if (position == 0 && !Global.SpAdapterCallingActivity.equals("FilterLines") && !Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {//First entry, except in the line filter lists.
			lineText.setTextAppearance(myContext,android.R.style.TextAppearance_Medium);
			lineText.setTextColor(textCols);
		} else {
			if (linename.equals("") && !fname.equals("")) {
				lineText.setBackgroundColor(myContext.getResources().getColor(R.color.back));
				fromText.setBackgroundColor(myContext.getResources().getColor(R.color.back));
				toText.setBackgroundColor(myContext.getResources().getColor(R.color.back));
				lineText.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
			}
			if (!linename.equals("") && !fname.equals("")) {
				lineText.setTextAppearance(myContext,android.R.style.TextAppearance_Small);
				lineText.setTextColor(myContext.getResources().getColor(R.color.white));
			}
			if (!linename.equals("") && fname.equals("")) {
				lineText.setTextAppearance(myContext,android.R.style.TextAppearance_Medium);
				lineText.setTextColor(myContext.getResources().getColor(R.color.white));
			}
		}
		
		//Shows the on/off state of each line in the line filter lists.
		String flg = onOffText.getText().toString();
		// When the calling screen is neither filter list, both controls keep the visibility the
		// row layout gives them.
		if (Global.SpAdapterCallingActivity.equals("FilterLines")) {
			onOffButton.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
			if (flg.equals("OFF")) {onOffButton.setChecked(false);} else {onOffButton.setChecked(true);}//Any value other than OFF counts as on.
		}
		if (Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {
			onOffButton.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			if (flg.equals("OFF")) {checkBox.setChecked(false);} else {checkBox.setChecked(true);}
		}
		
		// Set again on every getView so a reused row's button acts for its current line; the line
		// name is read from fnam inside the button's parent, so the button must sit directly in
		// the row holding fnam.
		onOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			String currentonoff="";
			String wasonoff="";
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				currentonoff = "";
				if (isChecked) {currentonoff="ON";} else {currentonoff="OFF";}
				
				View row = (View) buttonView.getParent();
				TextView rowLine = row.findViewById(R.id.fnam);
				String line = rowLine.getText().toString();
				TextView rowOnOff = row.findViewById(R.id.onofftext);
				wasonoff = rowOnOff.getText().toString();
				
				// A setChecked call that only restores the stored state finds the same text and
				// does nothing.
				if (!currentonoff.equals(wasonoff)) {
					rowOnOff.setText(currentonoff);//So that turning the line back is also a change.
					// Example: turning "Central" off sets include to OFF and changed to Y on its
					// map and adds it once to linesExcluded; turning it on again removes it but
					// changed stays Y.
					if (Global.lineinclusion!=null && Global.lineinclusion.size()>0) {
						int sz = Global.lineinclusion.size();
						for(int h=0; h<sz; h++) {
							HashMap<String, String> map = Global.lineinclusion.get(h);
							if (map.get("line").equals(line)) {
								map.put("include", currentonoff);
								map.put("changed", "Y");
								if (currentonoff.equals("OFF") && !Global.linesExcluded.contains(line)) {
									Global.linesExcluded.add(line);
								}
								if (currentonoff.equals("ON") && Global.linesExcluded.contains(line)) {
									Global.linesExcluded.remove(line);
								}
							    }
							}
						}
				
					// toastFilterOnce is set to "done" after the first toast, so the hint appears
					// only while it is still "" and the toast setting is ON.
					if (Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals("")) {
					Toast.makeText(myContext,
								myContext.getResources().getString(R.string.filterToast1)
								+ String.format(myContext.getResources().getString(R.string.filterToast2), myContext.getResources().getString(R.string.filterSave)),
								Toast.LENGTH_SHORT).show();
						Global.toastFilterOnce = "done";
					}
				}
			}
		});
		
		// Same steps as the toggle above, for the in-place list: updates Global.linefiltration and
		// Global.routesLinesExcl and shows no toast.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			String currentonoff="";
			String wasonoff="";
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				currentonoff = "";
				if (isChecked) {currentonoff="ON";} else {currentonoff="OFF";}
				
				View row = (View) buttonView.getParent();
				TextView rowLine = row.findViewById(R.id.fnam);
				String line = rowLine.getText().toString();
				TextView rowOnOff = row.findViewById(R.id.onofftext);
				wasonoff = rowOnOff.getText().toString();
				
				if (!currentonoff.equals(wasonoff)) {
					rowOnOff.setText(currentonoff);
					if (Global.linefiltration!=null && Global.linefiltration.size()>0) {
						int sz = Global.linefiltration.size();
						for(int h=0; h<sz; h++) {
							HashMap<String, String> map = Global.linefiltration.get(h);
							if (map.get("line").equals(line)) {
								map.put("include", currentonoff);
								map.put("changed", "Y");
								if (currentonoff.equals("OFF") && !Global.routesLinesExcl.contains(line)) {
									Global.routesLinesExcl.add(line);
								}
								if (currentonoff.equals("ON") && Global.routesLinesExcl.contains(line)) {
									Global.routesLinesExcl.remove(line);
								}
							    }
							}
						}
				}
			}
		});
		
		return view;
	}

	}
