/*
 * Finds the routes between Global.sstn and Global.dstn through DBOps and lists them, then opens
 * line details or an external timetable for a chosen leg. onCreate runs the search once into
 * mylist. onStart rebuilds the shown list each time the screen becomes visible, dropping rows
 * whose "rL" holds any string from Global.routesLinesExcl, so changes made on the filter screens
 * take effect on return. A tap sets the Global station range, direction and names, loads the
 * line's stations and starts LineDetails; a long press looks up callline and starts the timetable.
 * Menu items open the map or the two filter screens.
 */
package com.norlarix.mumbaitrainroutes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteList extends AppCompatActivity {

    DBOps db = new DBOps(this);
    private final Context myContext = this;
    /**
     * Unfiltered search result filled once in onCreate.
     */
    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    /**
     * Rows on screen; this is the same object as mylist when no exclusions are set.
     */
    ArrayList<HashMap<String, String>> inplaceFilteredList = new ArrayList<HashMap<String, String>>();

    String installSource;

    Vibrator Vib;

    /**
     * First visible row saved at tap time and restored by onStart after the adapter is rebuilt.
     */
    int topScrollPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_list);

        Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // finish() does not stop onCreate, so it returns before the database search.
        if (Global.sstn.equals("") || (Global.dstn.equals(""))) {
            Log.i(getClass().getSimpleName(), "Global.sstn/dstn are empty, closing RouteList activity to avoid crashes");
            finish();
            return;
        }

        // An open failure is only printed, and the calls that follow still run.
        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        db.createEmptyRoutetables();

        // The results are now held in mylist, so the database is closed straight after the search.
        mylist = db.searchRoutes();
        db.close();

        if (Global.toggleToast.equals("ON")) {
            // Global.counter is read only after searchRoutes has run.
            Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.RLShowingToast), Global.counter, Global.sname, Global.dname), Toast.LENGTH_LONG).show();
        }

        setTitle(String.format(getResources().getString(R.string.RLTitle), Global.sname, Global.dname));

        final ListView list = findViewById(R.id.listRoutes);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, final View v, int position, long id) {
                topScrollPos = list.getFirstVisiblePosition();

                HashMap<String, String> map = (HashMap<String, String>) list.getItemAtPosition(position);
                // Row keys are digit strings: "1" line label, "2"/"3" from and to names, "4"/"5"
                // station numbers, "6" line code. The first row and rows with an empty line code
                // are never acted on.
                Global.line = map.get("6");

                if (position > 0 && !(Global.line.equals(""))) {
                    if (Global.toggleVibration.equals("ON")) {
                        Vib.vibrate(50);
                    }

                    String stnrf, stnrt;
                    stnrf = map.get("4");
                    stnrt = map.get("5");

                    int srf, srt;

                    // Both values must be integer strings, because parseInt throws on anything
                    // else.
                    srf = Integer.parseInt(stnrf);
                    srt = Integer.parseInt(stnrt);

                    // The stored range is always low to high, with the direction recorded
                    // separately. For example, "4"=12 and "5"=7 give stnrf "7", stnrt "12" and
                    // DESC. Equal values also take the DESC branch.
                    if (srt > srf) {
                        Global.stnrf = stnrf;
                        Global.stnrt = stnrt;
                        Global.ascdesc = "ASC";
                    } else {
                        Global.stnrf = stnrt;
                        Global.stnrt = stnrf;
                        Global.ascdesc = "DESC";
                    }

                    // The names are not swapped, so they keep the travel order used in the
                    // LineDetails title.
                    Global.stnrfnam = map.get("2");
                    Global.stnrtnam = map.get("3");

                    try {
                        db.openDataBase();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }
                    // The caller tag and a new empty station list are set before DBOps.lineDetails
                    // runs, replacing the list from any earlier tap; LineDetails reads both.
                    Global.lineDetailsCallingActivity = "RouteList";
                    Global.stnlineslist = new ArrayList<HashMap<String, String>>();
                    db.lineDetails();
                    db.close();

                    Intent intent = new Intent(myContext, LineDetails.class);
                    startActivity(intent);
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, final View v, int position, long id) {
                HashMap<String, String> map = (HashMap<String, String>) list.getItemAtPosition(position);
                Global.line = map.get("6");

                if (position > 0 && !(Global.line.equals(""))) {
                    if (Global.toggleVibration.equals("ON")) {
                        Vib.vibrate(100);
                    }

                    Global.stnrfnam = map.get("2");
                    Global.stnrtnam = map.get("3");

                    callTimetable();
                }
                // Returning true consumes the press, so the tap handler does not also run.
                return true;
            }
        });
    }

    protected void callTimetable() {
        // This uses the same lookup as LineDetails, but starts from "", so an unmatched line does
        // nothing: no activity starts and no dialog appears.
        String callline = "";

        if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
            int x=Global.lineinclusion.size();
            for (int i = 0; i < x; i++) {
                HashMap<String, String> map = Global.lineinclusion.get(i);
                String line = map.get("line");
                if (line.equals(Global.line)) {
                    callline = map.get("callline");
                    break;
                }
            }
        }

        if (callline != null && !callline.equals("")) {
            Intent intent = new Intent("com.norlarix.mumbaitraintimetable.tlistL");
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
            boolean isIntentSafe;
            isIntentSafe = activities.size() > 0;
            if (isIntentSafe) {
                intent.putExtra("trainLine", callline);
                intent.putExtra("Sourcevaltxt", Global.stnrfnam);
                intent.putExtra("Destinationvaltxt", Global.stnrtnam);
                intent.putExtra("langu", Global.language);
                startActivity(intent);
            } else {
                // The dialog text here is fixed in code, while LineDetails takes it from string
                // resources.
                String packageName = getApplicationInfo().packageName;
                installSource = getPackageManager().getInstallerPackageName(packageName);
                if (installSource == null) {
                    installSource="not found";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                builder.setTitle("Install/Update Timetable");
                builder.setMessage("Mumbai Local Train Timetable app should be installed/updated from Play Store to display train timings");
                builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        // As in LineDetails, each later matching installer check replaces the URI,
                        // so the last match wins.
                        storeIntent.setData(Uri.parse("market://details?id=com.norlarix.mumbaitraintimetable"));
                        if (installSource.contains("amazon")) {
                            storeIntent.setData(Uri.parse("amzn://apps/android?p=com.norlarix.mumbaitraintimetable"));
                        }
                        if (installSource.contains("nokia") || installSource.contains("opera")) {
                            storeIntent.setData(Uri.parse("http://apps.opera.com/badge.php?a=c&v=dark_v2&did=APP_ID&pid=PUBLISHER_ID"));
                        }
                        if (installSource.contains("samsung")) {
                            storeIntent.setData(Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=com.norlarix.mumbaitraintimetable"));
                        }
                        try {
                            startActivity(storeIntent);
                        } catch (ActivityNotFoundException e) {
                            // No app here opens this store link, so the tap does nothing.
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        ListView list = findViewById(R.id.listRoutes);

        // A row is dropped when its "rL" contains any exclusion as a substring. For example, rL
        // "c2w1" with exclusions ["w1"] is removed, while a row with no "rL" is always kept.
        if (Global.routesLinesExcl != null && Global.routesLinesExcl.size() > 0) {
            inplaceFilteredList = new ArrayList<HashMap<String, String>>();
            int x = mylist.size();
            int y = Global.routesLinesExcl.size();
            for (int i = 0; i < x; i++) {
                String excl = "";
                HashMap<String, String> map = mylist.get(i);
                String rL = map.get("rL");
                for (int j = 0; j < y; j++) {
                    String rLExcl = Global.routesLinesExcl.get(j);
                    if (rL != null && rL.contains(rLExcl)) {
                        excl = "X";
                    }
                }
                if (!excl.equals("X")) {
                    inplaceFilteredList.add(map);
                }
            }
        } else {
            inplaceFilteredList = mylist;
        }

        // The tag is set just before SpAdapter is created, so the global names this screen while
        // the adapter is built.
        Global.SpAdapterCallingActivity = "RouteList";
        SpAdapter adapter = new SpAdapter(this, inplaceFilteredList, R.layout.listrows,
                new String[]{"1", "2", "3"}, new int[]{R.id.line, R.id.fnam, R.id.tnam});
        list.setAdapter(adapter);
        list.setSelection(topScrollPos);

        // Forces onPrepareOptionsMenu to run again, so the filter icons reflect exclusions changed
        // on another screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem linefiltermenu = menu.findItem(R.id.filterLin);
        // Each icon shows whether its exclusion list currently holds any entries.
        if (Global.linesExcluded != null && Global.linesExcluded.size() > 0) {
            linefiltermenu.setIcon(R.drawable.geared);
        } else {
            linefiltermenu.setIcon(R.drawable.gear);
        }
        MenuItem filtermenu = menu.findItem(R.id.filterRoutesLin);
        if (Global.routesLinesExcl != null && Global.routesLinesExcl.size() > 0) {
            filtermenu.setIcon(R.drawable.filtered);
        } else {
            filtermenu.setIcon(R.drawable.filter);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.map:
                // The four coordinates are copied into the tmp globals and Global.webservice is
                // set to "Map" before the Service screen starts.
                Global.tmpsx = Global.sx;
                Global.tmpsy = Global.sy;
                Global.tmpdx = Global.dx;
                Global.tmpdy = Global.dy;
                Global.webservice = "Map";
                Intent intent = new Intent(this, Service.class);
                startActivity(intent);
                return true;
            case R.id.filterRoutesLin:
                Global.FilterLineCallingActivity = "RouteList";
                Intent inPlaceIntent = new Intent(this, InPlaceFilterLines.class);
                startActivity(inPlaceIntent);
                return true;
            case R.id.filterLin:
                Global.FilterLineCallingActivity = "RouteList";
                Intent filterIntent = new Intent(this, FilterLines.class);
                startActivity(filterIntent);
                return true;
            case android.R.id.home:
                // Up goes to the parent screen in this task rather than just closing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper when the activity is destroyed; the tap handler reopens it
        // for each line lookup.
        if(db!=null) {
            db.close();
        }
    }
}
