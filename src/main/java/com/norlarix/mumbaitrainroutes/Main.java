/*
 * Main is the start screen that every other screen returns to. onCreate sets the night mode, then
 * prepares and opens the database. It loads the settings and language, refreshes the line lists
 * and fills Global.stations, all before the layout is inflated. The two spinners share one
 * selection listener and one touch listener, which tell source from destination by comparing the
 * view with sSpinner. LineDetails serves two roles, chosen through
 * Global.lineDetailsCallingActivity: a station picker, and the stop list of a tapped line.
 * onResume selects Global.sname and Global.dname again, so a station picked in LineDetails or kept
 * over a restart shows up in the spinners.
 */
package com.norlarix.mumbaitrainroutes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The start screen: source and destination pickers, route search, nearest station, the line
 * legend and the list of lines. It applies the saved theme, settings and language.
 */
public class Main extends AppCompatActivity {

    /**
     * One DBOps serves every method; each use opens it through openDB and closes it afterwards, so
     * no connection stays open between events.
     */
    DBOps db = new DBOps(this);

    /**
     * These are assigned only after setContentView in onCreate. Both listeners treat any view
     * other than sSpinner as the destination.
     */
    Spinner sSpinner, dSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme chosen in Service, kept in the preferences; no value follows the system.
        String theme = getSharedPreferences("localPreferences", MODE_PRIVATE).getString("theme", "");
        // The night mode is set before super.onCreate so that this activity is created in the
        // chosen mode.
        if (theme.equals("dark")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (theme.equals("light")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        super.onCreate(savedInstanceState);

        try {
            // An IOException is only printed, and openDB runs anyway.
            db.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        openDB();
        // getUserSettings comes before setLanguage, which switches on Global.langset.
        db.getUserSettings();
        setLanguage();

        // fetchLineInclusion appends to linesAll.
        Global.linesAll.clear();
        db.fetchLineInclusion();
        // Line names are fetched once per process and kept in Global, so a later onCreate, such as
        // after FilterLines restarts Main, reuses them.
        if (Global.linenames.isEmpty()) {
            Global.linenames = db.fetchLines();
        }
        db.close();
        // Global.stations must be filled here, before the spinner adapters below are built from
        // it.
        loadStations("MainSpinnerTouch");

        setContentView(R.layout.main);

        sSpinner = findViewById(R.id.sourceSpinner);
        dSpinner = findViewById(R.id.destinationSpinner);
        for (Spinner spinner : new Spinner[]{sSpinner, dSpinner}) {
            // Each adapter gets its own copy of the list, so the spinner positions match
            // Global.stations as it was when Main was created.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(Global.stations));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(stationSelected);
            spinner.setOnTouchListener(stationTouched);
        }

        // For names C Central and W Western this builds "C Central   W Western   ", and trim then
        // drops the final three spaces.
        String legend = "";
        for (HashMap<String, String> map : Global.linenames) {
            legend += map.get("lincode") + " " + map.get("name") + "   ";
        }
        ((TextView) findViewById(R.id.legend)).setText(legend.trim());

        ListView lines = findViewById(R.id.linesList);
        // The rows are bound straight to Global.lineinclusion, so a clicked position is also an
        // index into that list.
        lines.setAdapter(new SimpleAdapter(this, Global.lineinclusion, android.R.layout.simple_list_item_2,
                new String[]{"linename", "branch"}, new int[]{android.R.id.text1, android.R.id.text2}));
        lines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The line code and ascending order are set before loadStations runs in "Main"
                // mode, which fills the stop list that LineDetails shows.
                Global.line = Global.lineinclusion.get(position).get("line");
                Global.ascdesc = "ASC";
                loadStations("Main");
                startActivity(new Intent(Main.this, LineDetails.class));
            }
        });
    }

    /**
     * Global.langset as saved in Service: English, हिंदी, मराठी, or Default for the device's
     * language where the data has it.
     */
    private void setLanguage() {
        // Any value not listed, "Default" included, takes the device's language: a Marathi device
        // gives "mr", a French one gives "en".
        switch (Global.langset) {
            case "English":
                Global.language = "en";
                break;
            case "हिंदी":
                Global.language = "hi";
                break;
            case "मराठी":
                Global.language = "mr";
                break;
            default:
                // Resources.getSystem reads the system-wide configuration rather than this app's,
                // which the lines below override, so a saved "Default" still follows the device.
                String device = Resources.getSystem().getConfiguration().locale.getLanguage();
                Global.language = device.equals("hi") || device.equals("mr") ? device : "en";
        }
        Locale locale = new Locale(Global.language);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        // This runs before setContentView, so the layout inflated later uses the chosen language's
        // strings.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Fills Global.stnlineslist afresh in a mode of LineDetails; "MainSpinnerTouch" also fills
     * Global.stations.
     */
    private void loadStations(String mode) {
        Global.lineDetailsCallingActivity = mode;
        // A new list is made rather than clearing the old one, so an adapter still holding the old
        // list keeps its rows.
        Global.stnlineslist = new ArrayList<HashMap<String, String>>();
        openDB();
        db.lineDetails();
        db.close();
    }

    private void openDB() {
        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private final AdapterView.OnItemSelectedListener stationSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The name comes from the spinner's own adapter, not from Global.stations.
            String name = parent.getItemAtPosition(position).toString();
            if (parent == sSpinner) {
                Global.spinner = "S";
                Global.sname = name;
                Global.sspinnerpos = position;
            } else {
                Global.spinner = "D";
                Global.dname = name;
                Global.dspinnerpos = position;
            }
            // Global.spinner must be set to "S" or "D" before spinnerStationSelect runs, since
            // that one call serves both sides.
            openDB();
            db.spinnerStationSelect();
            db.close();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * With enhanced station search on, a touch opens the search picker instead of the drop-down.
     */
    private final View.OnTouchListener stationTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With enhanced search off, returning false lets the spinner handle the touch and open
            // its drop-down.
            if (!Global.toggleEnhStationSearch.equals("E")) {
                return false;
            }
            // The listener consumes every event, so the drop-down never opens; only ACTION_UP
            // starts the picker, so one tap opens one LineDetails.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Global.spinner = v == sSpinner ? "S" : "D";
                loadStations("MainSpinnerTouch");
                startActivity(new Intent(Main.this, LineDetails.class));
            }
            return true;
        }
    };

    /**
     * Selects the station picked in LineDetails, or kept from before a restart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        select(sSpinner, Global.sname);
        select(dSpinner, Global.dname);
    }

    private void select(Spinner spinner, String name) {
        // indexOf returns the first match, and -1 for a name not in the list, in which case the
        // spinner is left as it is.
        int position = Global.stations.indexOf(name);
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    public void searchRoutes(View v) {
        startActivity(new Intent(this, RouteList.class));
    }

    /**
     * Makes the station closest to the device's last known location the source.
     */
    public void nearestStation(View v) {
        // Without permission, the code asks with request code 1 and returns; a later tap, made
        // after the permission is granted, does the search.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS is tried first and the network provider second; if both give null, a toast is shown.
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.MainNoLocation), Toast.LENGTH_SHORT).show();
            return;
        }
        Global.lastKnownLat = location.getLatitude();
        Global.lastKnownLon = location.getLongitude();
        openDB();
        db.searchStationNearby();
        db.close();
        // The nearest station goes into the source spinner through select, which ignores a name
        // missing from the list.
        select(sSpinner, Global.nearbystation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The two sort flags are kept mutually exclusive: one is "Y" and the other "N".
            // Nothing is reloaded here.
            case R.id.sortStops:
                Global.sortByStops = "Y";
                Global.sortByChanges = "N";
                return true;
            case R.id.sortChanges:
                Global.sortByStops = "N";
                Global.sortByChanges = "Y";
                return true;
            case R.id.filterLines:
                // FilterLines' save returns to Main for any value other than "RouteList".
                Global.FilterLineCallingActivity = "Main";
                startActivity(new Intent(this, FilterLines.class));
                return true;
            case R.id.settings:
                // Service is one screen that shows settings, terms or a map, chosen by
                // Global.webservice.
                Global.webservice = "settings";
                startActivity(new Intent(this, Service.class));
                return true;
            case R.id.terms:
                Global.webservice = "terms";
                startActivity(new Intent(this, Service.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
