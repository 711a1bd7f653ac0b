/*
 * Shows one of three panels from one layout, chosen in onStart by Global.webservice: a zoomable
 * WebView that loads an asset map page and then calls its drawCirclesLine with the two stored
 * station co-ordinates, a settings panel of toggles, or a WebView with the terms page. onCreate
 * labels the saved theme, calls the database's createDataBase, openDataBase, getUserSettings and
 * close in that order, and sets the language spinner from Global.langset. The toggle handlers
 * write Global strings, and onPause saves them through DBOps only when the settings panel is
 * shown. A language change or a station-search toggle sets restartMain, which onStop acts on only
 * when the screen is finishing.
 */
package com.norlarix.mumbaitrainroutes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

//Displays the Mumbai lines map, the settings or the terms, depending on Global.webservice.
//Lets user switch theme and language.
public class Service extends AppCompatActivity {

	/**
	 * Built with this activity as context; onCreate and onPause each open it and close it again.
	 */
	DBOps db = new DBOps(this);
	Spinner langSpinner;
	TextView themeLabel;
	SharedPreferences defaultSettings;
	/**
	 * Set to "Y" by a language change or by the station search toggle, and read only in onStop.
	 */
	String restartMain = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service);

		// Here only the "theme" key is used: "light", "dark", or absent for follow-system, written
		// by changeTheme.
		defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);
		themeLabel = findViewById(R.id.themeLabel);
		String savedTheme = defaultSettings.getString("theme","");
		// An absent key reads as "" and takes the else branch, and any value other than dark or
		// light takes default, so both show the default label.
		if (savedTheme!=null && !savedTheme.equals("")) {
			switch (savedTheme) {
				case "dark":
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
					break;
				case "light":
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
					break;
				default:
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
					break;
			}
		} else {
			themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
		}

		// Failures are only printed, so getUserSettings still runs even if creating or opening
		// failed.
		try {
			db.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			db.openDataBase();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		db.getUserSettings();

		db.close();

		langSpinner = findViewById(R.id.langSpinner);
		// Spinner positions 0 to 3 must follow the order of the spinner's entries; a langset
		// matching none of these leaves the spinner's own default selection.
		if (Global.langset.equals("Default")) {langSpinner.setSelection(0);}
		if (Global.langset.equals("English")) {langSpinner.setSelection(1);}
		if (Global.langset.equals("हिंदी")) {langSpinner.setSelection(2);}
		if (Global.langset.equals("मराठी")) {langSpinner.setSelection(3);}
		langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Captured once, when the listener is made, so every selection is compared with the
			// language the screen opened with; switching away and back again still leaves
			// restartMain at "Y".
			String langtemp = Global.langset;
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The entry's display text itself becomes the stored language, which is the same
				// text the checks above compare.
				Global.langset = langSpinner.getSelectedItem().toString();
				if (!langtemp.equals(Global.langset)) {
					Global.tooltip = 1;
					Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.langmess),Global.langset), Toast.LENGTH_SHORT).show();
					Global.linenames = new ArrayList<>();
					restartMain = "Y";//Main is restarted on leaving so that its label texts follow the new language.
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// All three views are looked up on each start; only the panel matching webservice is made
		// visible, and if webservice matches none of the three, visibility stays as the layout
		// sets it.
		final WebView termsView = findViewById(R.id.webview);
		final WebView mapView = findViewById(R.id.mapview);
		RelativeLayout settingsView = findViewById(R.id.RLsettings);
		
		termsView.setWebViewClient( new WebViewClient() );
		// Needed so the javascript: URL loaded in onPageFinished can run drawCirclesLine.
		mapView.getSettings().setJavaScriptEnabled(true);
		
		if (Global.webservice.equals("Map")) {
			this.setTitle(getResources().getString(R.string.Map));

//drawCirclesLine in mumbaimap.html gets the co-ordinates of the selected stations, followed by the smaller x and the smaller y of the two.
//Each of the latter is moved back by 50 where it stays above 0.
			int sx, sy, dx, dy;
			// An empty string becomes 0; any other text must be a whole number or parseInt throws.
			if (!Global.tmpsx.equals("")) {
				sx = Integer.parseInt(Global.tmpsx);
			} else {
				sx = 0;
			}
			if (!Global.tmpsy.equals("")) {
				sy = Integer.parseInt(Global.tmpsy);
			} else {
				sy = 0;
			}
			if (!Global.tmpdx.equals("")) {
				dx = Integer.parseInt(Global.tmpdx);
			} else {
				dx = 0;
			}
			if (!Global.tmpdy.equals("")) {
				dy = Integer.parseInt(Global.tmpdy);
			} else {
				dy = 0;
			}
			// Both stay 0 only if no case below matches; the four cases cover every ordering of sx
			// against dx and sy against dy, so one always applies.
			int mapsx = 0;
			int mapsy = 0;
			if (sx <= dx && sy <= dy) {
				mapsx = sx - 50;
				if (mapsx <= 0) {mapsx = sx;}
				mapsy = sy - 50;
				if (mapsy <= 0) {mapsy = sy;}
			}
			if (sx > dx && sy > dy) {
				mapsx = dx - 50;
				if (mapsx <= 0) {mapsx = dx;}
				mapsy = dy - 50;
				if (mapsy <= 0) {mapsy = dy;}
			}
			// Example: sx=120, sy=300, dx=400, dy=80 lands here, giving mapsx=70 and mapsy=30;
			// with dy=40 instead, 40-50 is not above 0, so mapsy stays 40.
			if (sx <= dx && sy > dy) {
				mapsx = sx - 50;
				if (mapsx <= 0) {mapsx = sx;}
				mapsy = dy - 50;
				if (mapsy <= 0) {mapsy = dy;}
			}
			if (sx > dx && sy <= dy) {
				mapsx = dx - 50;
				if (mapsx <= 0) {mapsx = dx;}
				mapsy = sy - 50;
				if (mapsy <= 0) {mapsy = sy;}
			}
			
			termsView.setVisibility(View.GONE);
			settingsView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			
			mapView.setInitialScale(100);
			mapView.getSettings().setUseWideViewPort(true);
			mapView.getSettings().setBuiltInZoomControls(true);
			mapView.loadUrl("file:///android_asset/mumbaimap.html");
			// The co-ordinates are passed as parsed above, so an empty one goes as 0.
			final String jscall = "javascript:drawCirclesLine(" + sx +", "+ sy +", "+ dx +", "+ dy +", "+ mapsx +", "+ mapsy +")";
			// The call waits for onPageFinished because drawCirclesLine exists only once the page
			// has loaded; it runs again on any later page finish in this view.
			mapView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					mapView.loadUrl(jscall);
				}
			} );
		}
		
		if (Global.webservice.equals("settings")) {
			this.setTitle(getResources().getString(R.string.ServTitleSettings));
			
			mapView.setVisibility(View.GONE);
			termsView.setVisibility(View.GONE);
			settingsView.setVisibility(View.VISIBLE);

			ToggleButton vibrationToggle = findViewById(R.id.toggleVibration);
			ToggleButton toastToggle = findViewById(R.id.toggleToast);
			ToggleButton stnSearchToggle = findViewById(R.id.toggleStnSearch);
			
			// Any value other than "ON" shows the toggle off.
			if(Global.toggleVibration.equals("ON")) {
				vibrationToggle.setChecked(true);
			} else {
				vibrationToggle.setChecked(false);
			}

			if(Global.toggleToast.equals("ON")) {
				toastToggle.setChecked(true);
			} else {
				toastToggle.setChecked(false);
			}

			// "E" is checked and anything else unchecked, matching the "E" and "S" that
			// toggleStnSearch writes.
			if(Global.toggleEnhStationSearch.equals("E")) {
				stnSearchToggle.setChecked(true);
			} else {
				stnSearchToggle.setChecked(false);
			}
		}
		
		if (Global.webservice.equals("terms")) {
			this.setTitle(getResources().getString(R.string.ServTitleTerms));
			
			termsView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
			settingsView.setVisibility(View.GONE);
			
			termsView.loadUrl("file:///android_asset/eula.html");
			
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the bar shows no items; only the Up arrow is handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Item indexes 0, 1 and 2 must stay in light, dark, default order to match the cases below;
	 * default removes the key so onCreate falls back to the default label, and recreate() rebuilds
	 * the screen in the new mode.
	 */
	public void changeTheme(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.changeTheme));

		final CharSequence[] themeItems = new CharSequence[]{
				getResources().getString(R.string.themeLight),
				getResources().getString(R.string.themeDark),
				getResources().getString(R.string.themeDef)};

		builder.setItems(themeItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0://Light
						defaultSettings.edit().putString("theme", "light").apply();
						themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
						recreate();
						break;
					case 1://Dark
						defaultSettings.edit().putString("theme","dark").apply();
						themeLabel.setText(String.format(getResources().getString(R.string.themeLabel),getResources().getString(R.string.themeDark)));
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
						recreate();
						break;
					case 2://Default
						defaultSettings.edit().remove("theme").apply();
						themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
						recreate();
						break;
					default:
						break;
				}
			}
		});
		builder.show();
	}

	//Stores the vibration setting.
	public void toggleVibration(View view) {
		// By the time the click handler runs the button has already flipped, so isChecked is the
		// new state.
		boolean on = ((ToggleButton) view).isChecked();
		if (on) {
			Global.toggleVibration = "ON";
		} else {
			Global.toggleVibration = "OFF";
		}
	}

	//Stores the toast setting.
	public void toggleToast(View view) {
		boolean on = ((ToggleButton) view).isChecked();
		if (on) {
			Global.toggleToast = "ON";
		} else {
			Global.toggleToast = "OFF";
		}
	}

	/**
	 * Unlike vibration and toast, this setting also asks for Main to be restarted on leaving.
	 */
	public void toggleStnSearch(View view) {
		boolean on = ((ToggleButton) view).isChecked();
		if (on) {
			Global.toggleEnhStationSearch = "E";
		} else {
			Global.toggleEnhStationSearch = "S";
		}
		restartMain = "Y";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving happens only for the settings panel; if opening fails the error is printed and
		// saveUserSettings is still called.
		if (Global.webservice.equals("settings")) {
			try {
				db.openDataBase();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.saveUserSettings();
			db.close();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only leaving this screen restarts Main; home, other apps and recreate() keep it.
		if (restartMain.equals("Y") && isFinishing()) {
			Intent intent = new Intent(getApplicationContext(), Main.class);
			// CLEAR_TOP returns to the existing Main and closes the screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
