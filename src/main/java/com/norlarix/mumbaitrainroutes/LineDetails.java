/*
 * Shows the stations of one line from the shared Global state, and handles taps according to
 * Global.lineDetailsCallingActivity ("RouteList", "Main" or "MainSpinnerTouch"). In RouteList and
 * Main modes a coloured header names the line, and tapping a station with a latitude opens
 * StationDetails. In MainSpinnerTouch mode a text box filters the list, and tapping a station
 * stores it as the source or destination name and closes the screen. A long press opens a geo: map
 * for the row. The timetable button passes the line's callline to an external activity found by
 * action string, or offers a store link when no such activity exists.
 */
package com.norlarix.mumbaitrainroutes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.List;

public class LineDetails extends AppCompatActivity {

    DBOps db = new DBOps(this);

    InputMethodManager imm;

    SpLineAdapter rAdapter;

    private final Context myContext = this;

    ConnectivityManager cm;
    NetworkInfo ni;

    Vibrator Vib;

    /**
     * Timetable line code for Global.line, taken from Global.lineinclusion; it stays null when no
     * entry matches, and then the timetable button is hidden.
     */
    String callline;

    /**
     * Installer package name of this app, or "not found" when the package manager returns null;
     * the Install button reads it when it is pressed.
     */
    String installSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_details);

        Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // finish() only asks the activity to close, so the rest of onCreate still runs with the
        // empty list.
        if (Global.stnlineslist.isEmpty()) {
            Log.i(getClass().getSimpleName(), "Global.stnlineslist is empty, closing LineDetails activity to avoid crashes");
            finish();
        }

        // The from and to names come from the route row that RouteList's tap or long-press handler
        // stored.
        if (Global.lineDetailsCallingActivity.equals("RouteList")) {
            setTitle(String.format(getResources().getString(R.string.LDTitle), Global.stnrfnam, Global.stnrtnam));
        }

        Button ttBtn = findViewById(R.id.ttButton);

        // This is a linear search that stops at the first entry whose "line" equals Global.line.
        // For example, with Global.line "c1" and an entry {line=c1, callline=X}, callline becomes
        // X.
        if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
            int x = Global.lineinclusion.size();
            for (int i = 0; i < x; i++) {
                HashMap<String, String> map = Global.lineinclusion.get(i);
                String line = map.get("line");
                if (line.equals(Global.line)) {
                    callline = map.get("callline");
                    break;
                }
            }
        }

        // The button shows only when the screen was opened from a screen other than Main or
        // MainSpinnerTouch and a non-empty callline was found.
        if ((Global.lineDetailsCallingActivity.equals("Main")) || (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch"))) {
            ttBtn.setVisibility(View.GONE);
        } else {
            if (callline != null && !callline.equals("")) {
                ttBtn.setVisibility(View.VISIBLE);
            } else {
                ttBtn.setVisibility(View.GONE);
            }
        }

        TextView lineHeader = findViewById(R.id.lineHeader);
        EditText lineEt = findViewById(R.id.lineEditText);

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if ((Global.lineDetailsCallingActivity.equals("RouteList")) || (Global.lineDetailsCallingActivity.equals("Main"))) {
            lineHeader.setVisibility(View.VISIBLE);
            lineEt.setVisibility(View.GONE);
            lineHeader.setText(Global.linenam);
            lineHeader.setTextColor(Color.WHITE);

            // The first character of Global.line picks the header colour, so Global.line must not
            // be empty (substring throws on an empty string). For example, "w3" gives R.color.wr,
            // "n" shares R.color.hr with "h", and an unlisted letter leaves the header white.
            String linetypecode = Global.line.substring(0, 1);

            int clr = Color.WHITE;
            if (linetypecode.equals("c")) {
                clr = getResources().getColor(R.color.cr);
            }
            if (linetypecode.equals("w")) {
                clr = getResources().getColor(R.color.wr);
            }
            if (linetypecode.equals("h")) {
                clr = getResources().getColor(R.color.hr);
            }
            if (linetypecode.equals("t")) {
                clr = getResources().getColor(R.color.th);
            }
            if (linetypecode.equals("v")) {
                clr = getResources().getColor(R.color.vp);
            }
            if (linetypecode.equals("n")) {
                clr = getResources().getColor(R.color.hr);
            }
            if (linetypecode.equals("o")) {
                clr = getResources().getColor(R.color.mono);
            }
            if (linetypecode.equals("m")) {
                clr = getResources().getColor(R.color.met1);
            }
            lineHeader.setBackgroundColor(clr);
        }

        // In picker mode Global.spinner "S" or "D" sets the title and hint; any other value leaves
        // both unchanged.
        if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
            lineHeader.setVisibility(View.GONE);
            lineEt.setVisibility(View.VISIBLE);
            if (Global.spinner.equals("S")) {
                setTitle(getResources().getString(R.string.MainTypeSelectS));
                lineEt.setHint(getResources().getString(R.string.MainTypeS));
            }
            if (Global.spinner.equals("D")) {
                setTitle(getResources().getString(R.string.MainTypeSelectD));
                lineEt.setHint(getResources().getString(R.string.MainTypeD));
            }
        }

        final ListView list = findViewById(R.id.lineDetails);
        // Each row map supplies "name" and seven single-letter keys, bound in order to the row's
        // name view and its seven line indicator views.
        rAdapter = new SpLineAdapter(this, Global.stnlineslist, R.layout.listrowd,
                new String[] {"name", "C", "W", "H", "T", "V", "O", "M"}, new int[] {R.id.nam,
                R.id.CR, R.id.WR, R.id.HR, R.id.TH, R.id.VP, R.id.MONO, R.id.MET1});
        list.setAdapter(rAdapter);

        // The list scrolls to one row before the spinner position. For example, sspinnerpos 5
        // selects row 4, while positions 0 and 1 leave the list at the top.
        if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
            if (Global.spinner.equals("S")) {
                if (Global.sspinnerpos>1) {
                    list.setSelection(Global.sspinnerpos-1);
                }
            }
            if (Global.spinner.equals("D")) {
                if (Global.dspinnerpos>1) {
                    list.setSelection(Global.dspinnerpos-1);
                }
            }
        }

        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, final View v, int position, long id) {

                HashMap<String, String> map = (HashMap<String, String>) list.getItemAtPosition(position);

                String lat, lon;

                lat = map.get("lat");
                lon = map.get("lon");

                // The network state is read fresh on every long press.
                ni = cm.getActiveNetworkInfo();
                if (Global.toggleVibration.equals("ON")) {
                    Vib.vibrate(100);
                }

                // The map opens only when the row has a latitude and a network is active;
                // otherwise the toast shows. The resolveActivity check skips startActivity when no
                // app handles geo: URIs.
                if (!lat.equals("") && ni != null) {
                    String uriBegin = "geo:" + lat + "," + lon;
                    Uri uri = Uri.parse(uriBegin);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
                }
                // Consumed, so the row's tap does not follow.
                return true;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, final View v, int position, long id) {

                String lat;
                // The tapped row and its name are kept globally so that the next screen, or the
                // caller after finish(), can read them.
                Global.stationMap = (HashMap<String, String>) list.getItemAtPosition(position);
                lat = Global.stationMap.get("lat");
                Global.station = Global.stationMap.get("name");

                // In these modes a row without a latitude does nothing on tap.
                if ((Global.lineDetailsCallingActivity.equals("RouteList")) || (Global.lineDetailsCallingActivity.equals("Main"))) {
                    if (lat != null && !lat.equals("")) {
                        Intent intent = new Intent(myContext, StationDetails.class);
                        startActivity(intent);
                    }
                }

                // In picker mode a row with an empty name is ignored. Otherwise the name becomes
                // Global.sname or Global.dname according to Global.spinner, and the screen closes.
                if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") && (Global.station.equals(""))) {
                    //nothing to be done for an empty station entry
                } else if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
                    if(Global.spinner.equals("S")) {
                        Global.sname = Global.station;
                    }
                    if(Global.spinner.equals("D")) {
                        Global.dname = Global.station;
                    }
                    finish();
                }
            }
        });

        if (lineEt.getVisibility() == View.VISIBLE) {
            // The listener is attached only in picker mode. Each edit re-runs the adapter's filter
            // with the whole current text.
            lineEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    rAdapter.getFilter().filter(arg0);
                }
            });
        }

        if (lineEt.getVisibility() == View.VISIBLE) {
            // Any change in scroll state hides the soft keyboard so it does not cover the list
            // while browsing.
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    imm.hideSoftInputFromWindow(lineEt.getWindowToken(), 0);
                }
            });
        }
    }

    public void ttButton(View v){
        if (Global.toggleVibration.equals("ON")) {
            Vib.vibrate(100);
        }
        // The extras carry callline, the from and to names and the language. They are added only
        // after queryIntentActivities finds at least one activity for the action.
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
            // A null installer is replaced by "not found" so the contains() checks in the Install
            // handler never see null.
            String packageName = getApplicationInfo().packageName;
            installSource = getPackageManager().getInstallerPackageName(packageName);
            if (installSource == null) {
                installSource="not found";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
            builder.setTitle(getResources().getString(R.string.LDTTAlertTitle));
            builder.setMessage(getResources().getString(R.string.LDTTAlertMess));
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The default store URI is replaced by each later matching check in turn, so
                    // an installer name matching several substrings ends with the last match (the
                    // "samsung" check wins).
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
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

    /**
     * No menu is inflated here; the only item handled is the home/up action below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes this screen, returning to whichever screen started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper created with the activity when the activity is destroyed.
        if(db!=null) {
            db.close();
        }
    }
}
