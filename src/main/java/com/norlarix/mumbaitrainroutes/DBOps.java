/*
 * Keeps a packaged SQLite database of stations and lines on the device and answers station, route,
 * line and settings queries against it, publishing most results through static fields of Global.
 * createDataBase copies the asset into the app's database directory when no readable copy exists.
 * openDataBase must then run before any query method, since they all use the DB field it sets. A
 * route search needs the temporary tables from createEmptyRoutetables: searchRoutes fills them
 * through directRoute and indirectRoute, which take their inputs from the dirline, fline and tline
 * fields, and then reads them back in sorted order as display rows. The stations table has one
 * column per line code holding the station's stop number on that line, or an empty string when the
 * station is not on it.
 */
package com.norlarix.mumbaitrainroutes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper only for its version handling; the schema and data come from the asset
 * copied by copyDataBase, not from onCreate.
 */
public class DBOps extends SQLiteOpenHelper {
    /**
     * Raising this value makes the next getWritableDatabase call run onUpgrade, which deletes the
     * file and copies the asset again, so rows written since, such as userparams, are replaced by
     * the asset's contents.
     */
    private static int DB_VERSION = 1;

    /**
     * Used both as the database name and as the asset file name in copyDataBase, so the packaged
     * asset must carry exactly this name.
     */
    private static String DB_NAME = "mumbairoutes5";
    /**
     * Read-write connection set by openDataBase; every query and insert below goes through it, so
     * it stays null and every query fails until openDataBase has run.
     */
    private SQLiteDatabase DB;
    private final Context myContext;


    /**
     * checkDataBase, copyDataBase and openDataBase each overwrite this with
     * getDatabasePath(DB_NAME) before reading it, so this literal is never the path actually used.
     */
    private static String DB_PATH = "/data/data/com.norlarix.mumbaitrainroutes/databases/";

    /**
     * Row builder and result list of searchRoutes; map is reassigned to a fresh HashMap before
     * each row, so rows already added to mylist2 are not changed by later puts.
     */
    HashMap<String, String> map;
    ArrayList<HashMap<String, String>> mylist2;

    String dirlinnam = "";
    /**
     * fline and tline carry the source-side and destination-side line codes into indirectRoute,
     * which copies them into locals on entry; dirline carries the shared line into directRoute;
     * searchRoutes sets them before each call.
     */
    String fline = "";
    String tline = "";
    String flinnam = "";
    String tlinnam = "";
    String dirline = "";
    String constnname = "";
    String constn = "";
    /**
     * Stop numbers of the source and destination on dirline, set by directRoute; indirectRoute
     * uses local variables of the same names instead.
     */
    String sstnr = "";
    String dstnr = "";
    String sname = "";
    String dname = "";

    /**
     * Numbers each route as it is generated and becomes the key shared by its routelist and
     * routelistdet rows; searchRoutes later resets it to 0 and reuses it to number routes as they
     * are read back. changes and stops hold the figures of the route being built.
     */
    int counter = 0;
    int stops = 0;
    int changes = 0;

    /**
     * Keys of routes already generated. Entries are only ever added, so a key stored during one
     * search also suppresses a route with the same key in later searches by this object. Direct
     * keys are the line's first letter; one-change keys are both lines' first letters plus the
     * connecting station code; two-change keys interleave three line letters with two station
     * codes.
     */
    List<String> dupCheck = new ArrayList<String>();

    /**
     * Comma-joined line codes of the route being built, newest first; updateRouteListDet prepends
     * to it, updateRouteListHeader stores it and clears it.
     */
    String routeLines = "";

    /**
     * Only registers the name and version with the helper; no file is opened or copied until
     * createDataBase or openDataBase runs.
     */
    public DBOps(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
    }


    /**
     * Left empty because, on a fresh install, createDataBase overwrites the file the helper has
     * just created with the asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Reached from getWritableDatabase when the version stored in the file is below DB_VERSION. It
     * deletes the existing file and copies the asset in its place. An IOException becomes an
     * unchecked Error, which nothing in this class catches.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(this.getClass().getSimpleName(), "Inside OnUpgrade");
        myContext.deleteDatabase(DB_NAME);
        Log.i(this.getClass().getSimpleName(), "Existing Database Deleted");
        try {
            Log.i(DBOps.class.getName(), "Upgrading database from version "+ oldVersion +" to "+ newVersion);
            Log.i(this.getClass().getSimpleName(), "Copy Database Method called from onUpgrade");
            copyDataBase();
        } catch (IOException e) {
            throw new Error("Error copying database");
        }
    }

    /**
     * When this returns, a copy of the asset exists at the database path; callers still need
     * openDataBase afterwards to get a connection in DB.
     */
    public void createDataBase() throws IOException{
        Log.i(this.getClass().getSimpleName(), "Check if DB already exists");

        boolean dbExist = checkDataBase();

        if(dbExist){
            Log.i(this.getClass().getSimpleName(), "DB Already exists");
            Log.i(this.getClass().getSimpleName(), "Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
            // The handle is not kept; the call is made only so that the helper compares versions
            // and runs onUpgrade if DB_VERSION has been raised.
            this.getWritableDatabase();
        }else{
            Log.i(this.getClass().getSimpleName(), "DB Does not Exist, to be created");
            Log.i(this.getClass().getSimpleName(), "Get Writable Database being called to create empty DB file");
            // On a first run this makes the helper create the database file and its directory;
            // close then releases the file so copyDataBase can overwrite it with the asset.
            this.getWritableDatabase();
            this.close();
            try {
                Log.i(this.getClass().getSimpleName(), "Copy Database being called from createDB");
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    @SuppressWarnings("null")
    private boolean checkDataBase(){
        SQLiteDatabase dbToCheck = null;
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        try{
            String myPath = DB_PATH;
            dbToCheck = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){

        }

        if(dbToCheck != null){
            dbToCheck.close();
        }
        return dbToCheck != null;
    }

    /**
     * Streams the asset over whatever file sits at the database path, in chunks of up to 1024
     * bytes; read returns -1 at end of stream, which ends the loop. For example, a 2500-byte asset
     * is written as 1024, 1024 and 452 bytes.
     */
    private void copyDataBase() throws IOException{

        Log.i(this.getClass().getSimpleName(), "Inside copyDatabase");

        InputStream myInput = myContext.getAssets().open(DB_NAME);

        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        OutputStream myOutput = new FileOutputStream(DB_PATH);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0)
        {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

        Log.i(this.getClass().getSimpleName(), "Copy Database completed");
    }

    /**
     * Sets DB from the path getDatabasePath gives; failures come from SQLiteDatabase as the
     * unchecked SQLiteException, not the declared java.sql.SQLException.
     */
    public void openDataBase() throws SQLException{
        Log.i(this.getClass().getSimpleName(), "Inside openDatabse DB being opened");
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
        DB_PATH = myPath;
        DB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        Log.i(this.getClass().getSimpleName(), "DB opened");
    }

    /**
     * Closes both the connection opened by openDataBase and any the helper holds; temporary tables
     * such as routelist, routelistdet, fconnections and nearstation exist per connection and
     * disappear with it.
     */
    @Override
    public synchronized void close() {
            Log.i(this.getClass().getSimpleName(), "Inside close, DB being closed");
        if(DB != null) {
            DB.close();
        }
        super.close();
            Log.i(this.getClass().getSimpleName(), "Database Closed");
    }


    /**
     * Looks up the station chosen in the source ("S") or destination ("D") spinner and publishes
     * its code, coordinates, zone, x/y values and the list of usable lines to the matching Global
     * fields.
     */
    public void spinnerStationSelect() {

        List<String> alllines = new ArrayList<String>();

        String stn = "", lin = "", stnr = "", lat = "", lon = "", zone = "", x = "", y = "", selname = "";

        if (Global.spinner.equals("S")) {
            selname = Global.sname;
        }
        if (Global.spinner.equals("D")) {
            selname = Global.dname;
        }

        // The same argument is bound to the English, Hindi and Marathi name columns, so a name
        // picked in any of the three languages finds the station; only the first matching row is
        // used.
        String query = "SELECT * FROM stations where name = ? OR namehi = ? OR namemr = ?";
        String selarg = String.valueOf(selname);

        Cursor cursor = DB.rawQuery(query, new String[]{selarg, selarg, selarg});

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                stn = cursor.getString(cursor.getColumnIndex("stn"));
                lat = cursor.getString(cursor.getColumnIndex("latitude"));
                lon = cursor.getString(cursor.getColumnIndex("longitude"));
                zone = cursor.getString(cursor.getColumnIndex("zone"));
                x = cursor.getString(cursor.getColumnIndex("x"));
                y = cursor.getString(cursor.getColumnIndex("y"));


                // A station is on a line when its column for that line is not empty; excluded
                // lines are dropped. Example: linesAll [a1, b1, b2] with a1 = "5", b1 = "" and b2
                // = "12", where b2 is excluded, gives [a1].
                int size = Global.linesAll.size();
                 for(int i=0; i< size ;i++){
                     lin = Global.linesAll.get(i);
                     stnr = cursor.getString(cursor.getColumnIndex(lin));
                     if (!stnr.equals("") && !Global.linesExcluded.contains(lin)) {
                            alllines.add(lin);
                        }
                    }
                }
            else {
                // An unknown name publishes empty strings and an empty line list, so searchRoutes
                // then finds no pairs for this side.
                stn="";
                lat=""; lon="";
                zone="";
                x=""; y="";
            }
            cursor.close();
        }

            // Any value of Global.spinner other than "S" or "D" computes the lookup but publishes
            // nothing.
            if (Global.spinner.equals("S")) {
                Global.sstn = stn;
                Global.sline = alllines;
                Global.slat = lat;
                Global.slon = lon;
                Global.szone = zone;
                Global.sx = x;
                Global.sy = y;
            }
            if (Global.spinner.equals("D")) {
                Global.dstn = stn;
                Global.dline = alllines;
                Global.dlat = lat;
                Global.dlon = lon;
                Global.dzone = zone;
                Global.dx = x;
                Global.dy = y;
            }
    }


    /**
     * Needs createEmptyRoutetables to have run on this connection and spinnerStationSelect to have
     * run for both "S" and "D", since it reads sline, dline, sstn and dstn. It generates every
     * direct route, then every indirect route, into routelist and routelistdet, then reads them
     * back sorted and returns display rows.
     */
    public ArrayList<HashMap<String, String>> searchRoutes() {

        int len1 = 0; int len2 = 0;

        mylist2 = new ArrayList<HashMap<String, String>>();
        map = new HashMap<String, String>();

        List<String> slines = new ArrayList<String>();
        List<String> dlines = new ArrayList<String>();

        String excllineslist = "";

        // Cleared for each search; updateRouteListDet adds every line used by a generated route,
        // once per line.
        Global.routesLines = new ArrayList<String>();
        Global.routesLinesExcl = new ArrayList<String>();

        Global.linefiltration = new ArrayList<HashMap<String, String>>();

        // A null line list leaves its length at 0, so the route loops below do not run for that
        // side.
        if (Global.sline != null) {
            slines = Global.sline;
            len1 = slines.size();
        }


        if (Global.dline != null) {
            dlines = Global.dline;
            len2 = dlines.size();
        }

        excllineslist = Global.linesExcluded.toString();
        if (excllineslist == null || excllineslist.equals("")) {
            excllineslist = "(' ')";
        } else {
            // Turns the list's toString form into an SQL IN list: "[a1, b2]" becomes "('a1,' b2')"
            // after the bracket and comma replacements, and "('a1','b2')" once spaces are removed;
            // an empty list "[]" becomes "('')".
            excllineslist = excllineslist.replace("[", "('");
            excllineslist = excllineslist.replace("]", "')");
            excllineslist = excllineslist.replace(",", "','");
            excllineslist = excllineslist.replace(" ", "");
        }

        // Converted the same way to limit fconnections, created next, to connections leaving any
        // source line, with excluded lines removed from both ends.
        String slistquoted = slines.toString();

        if (slistquoted == null || slistquoted.equals("")) {
            slistquoted = "(' ')";
        } else {
            slistquoted = slistquoted.replace("[", "('");
            slistquoted = slistquoted.replace("]", "')");
            slistquoted = slistquoted.replace(",", "','");
            slistquoted = slistquoted.replace(" ", "");
        }

        // Creating Temporary Table with Source lines Connections and removing lines not required

        DB.execSQL("CREATE TEMPORARY TABLE fconnections AS SELECT * FROM connections WHERE fline in " + slistquoted + " AND fline NOT IN " + excllineslist + " AND tline NOT IN " + excllineslist);

        // Converted the same way for tconnections: connections arriving on any destination line,
        // again with excluded lines removed from both ends; together with fconnections it is the
        // search space of the two-change join in indirectRoute.
        String dlistquoted = dlines.toString();

        if (dlistquoted == null || dlistquoted.equals("")) {
            dlistquoted = "(' ')";
        } else {
            dlistquoted = dlistquoted.replace("[", "('");
            dlistquoted = dlistquoted.replace("]", "')");
            dlistquoted = dlistquoted.replace(",", "','");
            dlistquoted = dlistquoted.replace(" ", "");
        }

        // Creating Temporary Table with Destination lines Connection and removing lines not required

        DB.execSQL("CREATE TEMPORARY TABLE tconnections AS SELECT * FROM connections WHERE tline in " + dlistquoted + " AND fline NOT IN " + excllineslist + " AND tline NOT IN " + excllineslist);

        // Direct Routes
        dirline = "";
        // Every line found in both lists gives a direct route. Example: source lines [a1, b1] and
        // destination lines [b1, c1] call directRoute once, for b1. Running this before the
        // indirect pass gives direct routes the lowest counter values.
        for (int i = 0; i < len1; i++) {

            if (slines.get(i) != null && !slines.get(i).equals("")) {

                for (int j = 0; j < len2; j++) {
                    if (dlines.get(j) != null && !dlines.get(j).equals("")) {
                        if (slines.get(i).equals(dlines.get(j))) {
                            dirline = slines.get(i);
                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "line: " + dirline);
                            directRoute();
                        }
                    }
                }

            }
        }

        // Indirect Routes
        for (int i = 0; i < len1; i++) {

            // Every ordered pair of differing source and destination lines is tried, even when one
            // of them also serves both stations. With the example lists above the pairs are (a1,
            // b1), (a1, c1) and (b1, c1).
            if (slines.get(i) != null && !slines.get(i).equals("")) {

                for (int j = 0; j < len2; j++) {

                    if (dlines.get(j) != null && !dlines.get(j).equals("")) {
                        // Cleared for each pair so the fields hold only the pair being passed to
                        // indirectRoute.
                        fline = "";
                        tline = "";
                        if (!slines.get(i).equals(dlines.get(j))) {
                            fline = slines.get(i);
                            tline = dlines.get(j);

                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline);
                            indirectRoute();
                        }

                    }
                }

            }
        }

        // Display Route List //

        map = new HashMap<String, String>();

        // Column-title row at the top of the list. Across all rows "1" to "3" hold a line name and
        // the from and to names, "4" and "5" stop numbers, "6" the line code and "rL" the route's
        // line list.
        map.put("1", myContext.getResources().getString(R.string.sRline));
        map.put("2", myContext.getResources().getString(R.string.sRfrom));
        map.put("3", myContext.getResources().getString(R.string.sRto));
        map.put("4", "");
        map.put("5", "");
        map.put("6", "");
        map.put("rL", "");

        mylist2.add(map);

        String query = "";
        // From here counter numbers the routes 1, 2, 3 in sorted order as they are read back,
        // independent of the counter values stored while generating.
        counter = 0;

        // Columns were created untyped and hold text, so the casts are what give numeric order;
        // without them "10" would sort before "9". sortByChanges is tested second, so it decides
        // the order when both flags are "Y".
        if (Global.sortByStops.equals("Y")) {
            query = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER)";
        }
        if (Global.sortByChanges.equals("Y")) {
            query = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER)";
        }

        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "Start read Routes from Temp table");

        String routelines = "", changes="", stops="", cnt="";

        int changesi = 0, stopsi = 0;

        Cursor cursor = DB.rawQuery(query, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                counter++;

                // The stored route key, used below to fetch this route's legs; it can differ from
                // the display number counter.
                cnt = cursor.getString(cursor.getColumnIndex("counter"));
                changes = cursor.getString(cursor.getColumnIndex("changes"));
                stops = cursor.getString(cursor.getColumnIndex("stops"));
                routelines = cursor.getString(cursor.getColumnIndex("routeLines"));

                // Stored as text, so these are parsed back to int for the formatted footer
                // strings.
                changesi = Integer.parseInt(changes);
                stopsi = Integer.parseInt(stops);

                // Header
                map = new HashMap<String, String>();

                map.put("1", "");
                map.put("2", String.format(myContext.getResources().getString(R.string.sRCounter), counter));
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", routelines);

                mylist2.add(map);

                // Fetches every leg stored under this route key; each becomes one row with the
                // line name, end stations, their stop numbers and the line code.
                String query2 = "SELECT * FROM routelistdet WHERE counter = '" + cnt + "'";

                Cursor cursor2 = DB.rawQuery(query2, null);

                if (cursor2 != null) {

                    while (cursor2.moveToNext()) {

                        String linnam = cursor2.getString(cursor2.getColumnIndex("linnam"));
                        String sname = cursor2.getString(cursor2.getColumnIndex("sname"));
                        String dname = cursor2.getString(cursor2.getColumnIndex("dname"));
                        String sstnr = cursor2.getString(cursor2.getColumnIndex("sstnr"));
                        String dstnr = cursor2.getString(cursor2.getColumnIndex("dstnr"));
                        String line = cursor2.getString(cursor2.getColumnIndex("line"));

                        map = new HashMap<String, String>();

                        map.put("1", linnam);
                        map.put("2", sname);
                        map.put("3", dname);
                        map.put("4", sstnr);
                        map.put("5", dstnr);
                        map.put("6", line);
                        map.put("rL", routelines);

                        mylist2.add(map);

                    }
                    cursor2.close();
                }

                // Footer

                map = new HashMap<String, String>();

                map.put("1", "");
                map.put("2", String.format(myContext.getResources().getString(R.string.sRChanges), changesi));
                map.put("3", String.format(myContext.getResources().getString(R.string.sRStops), stopsi));
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", routelines);

                mylist2.add(map);

                // Blank row that closes each route block in the list.
                map = new HashMap<String, String>();

                map.put("1", "");
                map.put("2", "");
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", routelines);

                mylist2.add(map);


            }
            cursor.close();
        }

        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "End of reading Routes from Temp table");

        // Published as a string; equals the number of routes read back.
        Global.counter = Integer.toString(counter);

        return mylist2;

    }

    /**
     * For the line pair in fline and tline, stores one-change routes through stations listed in
     * connections and then, unless the limit check stops it, two-change routes through the
     * fconnections and tconnections join. Each route's legs go through updateRouteListDet and its
     * summary through updateRouteListHeader.
     */
    private void indirectRoute() {

        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "Start Indirect Route class");

        String fline = this.fline;
        String tline = this.tline;

        String sstnr = "", dstnr = "", fstnr = "", tstnr = "";

        // Reads both station rows at once. fstnr is the source's stop number on fline, sstnr the
        // source's on tline, tstnr the destination's on tline and dstnr the destination's on
        // fline; an empty value means the station is not on that line.
        String query = "SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";

        Cursor cursor = DB.rawQuery(query, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                String stn = cursor.getString(cursor.getColumnIndex("stn"));

                if (stn.equals(Global.sstn)) {
                    fstnr = cursor.getString(cursor.getColumnIndex(fline));
                    sstnr = cursor.getString(cursor.getColumnIndex(tline));
                }

                if (stn.equals(Global.dstn)) {
                    tstnr = cursor.getString(cursor.getColumnIndex(tline));
                    dstnr = cursor.getString(cursor.getColumnIndex(fline));
                }

            }
            cursor.close();
        }

        // The language setting picks the display name column: "hi" and "mr" use namehi and namemr,
        // any other value uses name.
        String query2 = "SELECT * FROM lines where line = '" + fline + "' or line = '" + tline + "'";
        Cursor cursor2 = DB.rawQuery(query2, null);

        String fname = "", tname = "";

        if (cursor2 != null) {

            while (cursor2.moveToNext()) {

                String line = cursor2.getString(cursor2.getColumnIndex("line"));

                if (line.equals(fline)) {
                    fname = cursor2.getString(cursor2.getColumnIndex("name"));
                    if (Global.language.equals("hi")) {
                        fname = cursor2.getString(cursor2.getColumnIndex("namehi"));
                    }
                    if (Global.language.equals("mr")) {
                        fname = cursor2.getString(cursor2.getColumnIndex("namemr"));
                    }
                }
                if (line.equals(tline)) {
                    tname = cursor2.getString(cursor2.getColumnIndex("name"));
                    if (Global.language.equals("hi")) {
                        tname = cursor2.getString(cursor2.getColumnIndex("namehi"));
                    }
                    if (Global.language.equals("mr")) {
                        tname = cursor2.getString(cursor2.getColumnIndex("namemr"));
                    }
                }
            }
            cursor2.close();
        }

        // Single Change

        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "Reading One Change Connection");

        String constn = "", constnname = "";

        // Same list-to-IN conversion as in searchRoutes, so a pair never changes onto or from an
        // excluded line.
        String excllineslist = Global.linesExcluded.toString();
        if (excllineslist == null || excllineslist.equals("")) {
            excllineslist = "(' ')";
        } else {
            excllineslist = excllineslist.replace("[", "('");
            excllineslist = excllineslist.replace("]", "')");
            excllineslist = excllineslist.replace(",", "','");
            excllineslist = excllineslist.replace(" ", "");
        }

        // Each row names one station where a change from fline to tline is possible.
        String query3 = "SELECT * FROM connections where fline = '" + fline + "' AND tline ='" + tline + "' AND fline NOT IN " + excllineslist + " AND tline NOT IN " + excllineslist;
        Cursor cursor3 = DB.rawQuery(query3, null);

        if (cursor3 != null) {
            // Stop numbers of the connecting station on the first and second line
            String cfstnr = "", ctstnr = "";

            while (cursor3.moveToNext()) {

                constn = cursor3.getString(cursor3.getColumnIndex("constn"));

                // A connection at the source or destination station itself is not used as a change
                // point; such rows only reach the log in the else branch.
                if (!(constn.equals(Global.sstn)) && !(constn.equals(Global.dstn))) {

                    String query5 = "SELECT * FROM stations where stn = '" + constn + "'";
                    Cursor cursor5 = DB.rawQuery(query5, null);

                    if (cursor5 != null) {
                        if (cursor5.moveToFirst()) {
                            constnname = cursor5.getString(cursor5.getColumnIndex("name"));
                            if (Global.language.equals("hi")) {
                                constnname = cursor5.getString(cursor5.getColumnIndex("namehi"));
                            }
                            if (Global.language.equals("mr")) {
                                constnname = cursor5.getString(cursor5.getColumnIndex("namemr"));
                            }
                            // Stop numbers of the connecting station on the first and second line;
                            // the leg checks and the stop count below use them.
                            cfstnr = cursor5.getString(cursor5.getColumnIndex(fline));
                            ctstnr = cursor5.getString(cursor5.getColumnIndex(tline));
                        }
                        cursor5.close();
                    }

                    boolean skip = false;
                    int val1, val2, val3, val4, val5, val6;

                    // When the destination is also on the first line, a route is skipped if the
                    // destination lies strictly between the source and the change station on that
                    // line. Example: fstnr 3, cfstnr 10 and dstnr 6 give 6 > 3 and 6 < 10, so skip
                    // is set.
                    if (!dstnr.equals("")) {
                        val1 = Integer.parseInt(fstnr);
                        val2 = Integer.parseInt(dstnr);
                        val3 = Integer.parseInt(cfstnr);

                        if ((val2 > val1) && (val2 < val3)) {
                            skip = true;
                        }
                        if ((val2 > val3) && (val2 < val1)) {
                            skip = true;
                        }
                    }

                    // The mirror check on the second line: skip when the source lies strictly
                    // between the change station and the destination there, e.g. ctstnr 2, tstnr 9
                    // and sstnr 5.
                    if (!skip && !sstnr.equals("")) {
                        val4 = Integer.parseInt(sstnr);
                        val5 = Integer.parseInt(tstnr);
                        val6 = Integer.parseInt(ctstnr);

                        if ((val4 > val6) && (val4 < val5)) {
                            skip = true;
                        }
                        if ((val4 > val5) && (val4 < val6)) {
                            skip = true;
                        }
                    }

                    if (skip) {
                        if (Global.log == 1)
                            Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
                    } else if (!fstnr.equals(cfstnr) && !tstnr.equals(ctstnr)) {

                        // The condition above also drops routes where either leg begins and ends
                        // at the same stop number. The key uses only first letters: fline a1,
                        // tline b2 and station XYZ give "abXYZ", so a route through the same
                        // station on a2 and b1 counts as a duplicate.
                        boolean duplicate = dupCheck.contains(fline.substring(0, 1) + tline.substring(0, 1) + constn);

                        if (duplicate) { // Skip routes already added
                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + constn);
                        } else {
                            dupCheck.add(fline.substring(0, 1) + tline.substring(0, 1) + constn);

                            // A new route key; changes is reset here and raised once between the
                            // two legs, so a one-change route stores 1.
                            counter++;
                            changes = 0;
                            stops = 0;

                            sname = Global.sname;
                            dname = Global.dname;

                            this.updateRouteListDet(Integer.toString(counter), fname, sname, constnname, fstnr, cfstnr, fline);
                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + fname + "', '" + sname + "', '" + constnname + "', '" + fstnr + "', '" + cfstnr + "', '" + fline);
                            changes++;

                            this.updateRouteListDet(Integer.toString(counter), tname, constnname, dname, ctstnr, tstnr, tline);
                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tname + "', '" + constnname + "', '" + dname + "', '" + ctstnr + "', '" + tstnr + "', '" + tline);

                            // Stops sum the length of both legs: fstnr 3 to cfstnr 10 is 7 and
                            // ctstnr 4 to tstnr 9 is 5, giving 12.
                            stops = Math.abs(Integer.parseInt(fstnr) - Integer.parseInt(cfstnr)) + Math.abs(Integer.parseInt(ctstnr) - Integer.parseInt(tstnr));
                            // Must follow the leg inserts, since it stores the routeLines they
                            // built up and then clears it.
                            this.updateRouteListHeader(Integer.toString(counter), changes, stops);
                        }
                    }
                }
                else {
                    if (Global.log == 1)
                        Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + constn);
                }
            }

            cursor3.close();
        } else {
            if (Global.log == 1)
                Log.i(this.getClass().getSimpleName(), "No One Change Connection found");
        }

        // When Global.limit is at most 20 and 20 or more routes have already been numbered in this
        // search, direct ones and earlier pairs included, the two-change stage is skipped; in
        // every other case it runs.
        if ((Global.limit <= 20) && (counter >= 20)) {
        } else {

            // Two Change

            if (Global.log == 1)
                Log.i(this.getClass().getSimpleName(), "Reading Two Change Connections");

            constn = "";
            constnname = "";

            String tconstn = "", tname1 = "", tconstnname = "";

            // Stop numbers: connecting stations on first, middle and last line, source and destination on middle line
            String cfstnr = "", cmstnr = "", tmstnr = "", ctstnr = "", flstnr = "", tlstnr = "";

            // Joins a connection leaving fline to one arriving on tline where the first one's
            // to-line equals the second one's from-line. ftline is thus the middle line, fconstn
            // the first change station and tconstn the second; the WHERE clause filters on the
            // column aliases.
            String query6 = "SELECT f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' "
                    + "FROM fconnections AS f JOIN tconnections AS t ON f.tline = t.fline WHERE ffline = '"
                    + fline + "' AND ttline = '" + tline + "'";

            Cursor cursor6 = DB.rawQuery(query6, null);

            if (cursor6 != null) {

                while (cursor6.moveToNext()) {

                    constn = cursor6.getString(cursor6.getColumnIndex("fconstn"));
                    String fline1 = cursor6.getString(cursor6.getColumnIndex("ftline"));

                    tconstn = cursor6.getString(cursor6.getColumnIndex("tconstn"));

                    // Rows whose middle line is "v1" are passed over before any other check.
                    if (fline1.equals("v1")) {
                        continue;
                    }

                    // Display name of the middle line, in the current language.
                    String query7 = "SELECT * FROM lines where line = '" + fline1 + "'";
                    Cursor cursor7 = DB.rawQuery(query7, null);

                    if (cursor7 != null) {
                        if (cursor7.moveToFirst()) {
                            tname1 = cursor7.getString(cursor7.getColumnIndex("name"));
                            if (Global.language.equals("hi")) {
                                tname1 = cursor7.getString(cursor7.getColumnIndex("namehi"));
                            }
                            if (Global.language.equals("mr")) {
                                tname1 = cursor7.getString(cursor7.getColumnIndex("namemr"));
                            }
                        }
                        cursor7.close();
                    }

                    // Both change stations must differ from each other and from the source and
                    // destination; otherwise the row is only logged.
                    if (!(constn.equals(Global.sstn)) && !(constn.equals(Global.dstn)) && !(tconstn.equals(Global.sstn))
                            && !(tconstn.equals(Global.dstn)) && !(constn.equals(tconstn))) {

                        // Reads the two change stations, the source and the destination in one
                        // query; each branch below picks its values by matching the station code.
                        String query8 = "SELECT * FROM stations where stn = '" + constn + "' OR stn = '" + tconstn + "' OR stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";
                        Cursor cursor8 = DB.rawQuery(query8, null);

                        if (cursor8 != null) {
                            while (cursor8.moveToNext()) {

                                String stn1 = cursor8.getString(cursor8.getColumnIndex("stn"));

                                if (stn1.equals(constn)) {
                                    constnname = cursor8.getString(cursor8.getColumnIndex("name"));
                                    if (Global.language.equals("hi")) {
                                        constnname = cursor8.getString(cursor8.getColumnIndex("namehi"));
                                    }
                                    if (Global.language.equals("mr")) {
                                        constnname = cursor8.getString(cursor8.getColumnIndex("namemr"));
                                    }
                                    // Stop numbers of the first change station on the first and
                                    // middle lines.
                                    cfstnr = cursor8.getString(cursor8.getColumnIndex(fline));
                                    cmstnr = cursor8.getString(cursor8.getColumnIndex(fline1));
                                }

                                if (stn1.equals(tconstn)) {
                                    tconstnname = cursor8.getString(cursor8.getColumnIndex("name"));
                                    if (Global.language.equals("hi")) {
                                        tconstnname = cursor8.getString(cursor8.getColumnIndex("namehi"));
                                    }
                                    if (Global.language.equals("mr")) {
                                        tconstnname = cursor8.getString(cursor8.getColumnIndex("namemr"));
                                    }
                                    // Stop numbers of the second change station on the middle and
                                    // last lines.
                                    tmstnr = cursor8.getString(cursor8.getColumnIndex(fline1));
                                    ctstnr = cursor8.getString(cursor8.getColumnIndex(tline));
                                }

                                if (stn1.equals(Global.sstn)) {
                                    // Source and destination stop numbers on the middle line; they
                                    // stay empty when that station is not on it, and the matching
                                    // check below is then skipped.
                                    flstnr = cursor8.getString(cursor8.getColumnIndex(fline1));
                                }

                                if (stn1.equals(Global.dstn)) {
                                    tlstnr = cursor8.getString(cursor8.getColumnIndex(fline1));
                                }

                            }
                            cursor8.close();
                        }

                        boolean skip = false;
                        int val1, val2, val3;

                        // Same first-leg test as the one-change case: skip when the destination
                        // lies strictly between the source and the first change station on fline.
                        if (!dstnr.equals("")) {
                            val1 = Integer.parseInt(fstnr);
                            val2 = Integer.parseInt(dstnr);
                            val3 = Integer.parseInt(cfstnr);

                            if ((val2 > val1) && (val2 < val3)) {
                                skip = true;
                            }
                            if ((val2 > val3) && (val2 < val1)) {
                                skip = true;
                            }
                            if (skip && Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "Skip: " + fname + Global.sname + constnname + fstnr + cfstnr + fline);
                        }

                        // Same last-leg test: skip when the source lies strictly between the
                        // second change station and the destination on tline.
                        if (!skip && !sstnr.equals("")) {
                            val1 = Integer.parseInt(sstnr);
                            val2 = Integer.parseInt(tstnr);
                            val3 = Integer.parseInt(ctstnr);

                            if ((val1 > val3) && (val1 < val2)) {
                                skip = true;
                            }
                            if ((val1 > val2) && (val1 < val3)) {
                                skip = true;
                            }
                            if (skip && Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "Skip: " + tname + tconstnname + Global.dname + ctstnr + tstnr + tline);
                        }

                        // Skip when the source lies strictly between the two change stations on
                        // the middle line. Example: cmstnr 4, tmstnr 12 and flstnr 7 give 7 > 4
                        // and 7 < 12, so the route is dropped.
                        if (!skip && !flstnr.equals("")) {
                            val1 = Integer.parseInt(cmstnr);
                            val2 = Integer.parseInt(flstnr);
                            val3 = Integer.parseInt(tmstnr);

                            if ((val2 > val1) && (val2 < val3)) {
                                skip = true;
                            }
                            if ((val2 > val3) && (val2 < val1)) {
                                skip = true;
                            }
                            if (skip && Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "Skip: S " + tname1 + constnname + tconstnname + cmstnr + tmstnr + fline1);
                        }

                        // The same test for the destination on the middle line, using tlstnr.
                        if (!skip && !tlstnr.equals("")) {
                            val1 = Integer.parseInt(cmstnr);
                            val2 = Integer.parseInt(tlstnr);
                            val3 = Integer.parseInt(tmstnr);

                            if ((val2 > val1) && (val2 < val3)) {
                                skip = true;
                            }
                            if ((val2 > val3) && (val2 < val1)) {
                                skip = true;
                            }
                            if (skip && Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "Skip: D " + tname1 + constnname + tconstnname + cmstnr + tmstnr + fline1);
                        }

                        // Also rejects any of the three legs that would begin and end at the same
                        // stop number.
                        if (!skip && !fstnr.equals(cfstnr) && !cmstnr.equals(tmstnr) && !ctstnr.equals(tstnr)) {

                            // Key interleaves first letters and station codes: lines a1, b1 and c1
                            // with stations XYZ and PQR give "aXYZbPQRc".
                            boolean duplicate = dupCheck.contains(fline.substring(0, 1) + constn + fline1.substring(0, 1) + tconstn + tline.substring(0, 1));
                            // Skip routes already added
                            if (duplicate) {
                                if (Global.log == 1)
                                    Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + constn + fline1 + tconstn + tline);
                            } else {
                                dupCheck.add(fline.substring(0, 1) + constn + fline1.substring(0, 1) + tconstn + tline.substring(0, 1));

                                counter++;
                                changes = 0;
                                stops = 0;

                                sname = Global.sname;
                                dname = Global.dname;

                                this.updateRouteListDet(Integer.toString(counter), fname, sname, constnname, fstnr, cfstnr, fline);
                                if (Global.log == 1)
                                    Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + fname + "', '" + sname + "', '" + constnname + "', '" + fstnr + "', '" + cfstnr + "', '" + fline);
                                // changes is raised after the first and second legs, so a
                                // two-change route stores 2.
                                changes++;

                                this.updateRouteListDet(Integer.toString(counter), tname1, constnname, tconstnname, cmstnr, tmstnr, fline1);
                                if (Global.log == 1)
                                    Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tname1 + "', '" + constnname + "', '" + tconstnname + "', '" + cmstnr + "', '" + tmstnr + "', '" + fline1);
                                changes++;

                                this.updateRouteListDet(Integer.toString(counter), tname, tconstnname, dname, ctstnr, tstnr, tline);
                                if (Global.log == 1)
                                    Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tname + "', '" + tconstnname + "', '" + dname + "', '" + ctstnr + "', '" + tstnr + "', '" + tline);

                                // Stops sum three legs: 3 to 10 is 7, 4 to 12 is 8 and 6 to 2 is
                                // 4, giving 19.
                                stops = Math.abs(Integer.parseInt(fstnr) - Integer.parseInt(cfstnr)) + Math.abs(Integer.parseInt(cmstnr) - Integer.parseInt(tmstnr)) + Math.abs(Integer.parseInt(ctstnr) - Integer.parseInt(tstnr));
                                this.updateRouteListHeader(Integer.toString(counter), changes, stops);

                            }
                        }
                    }
                    else {
                        if (Global.log == 1)
                            Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + "-" + constn + "-" + fline1 + "-" + tconstn + "-" + tline);
                    }
                }
                cursor6.close();
            }
        }

        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "End Indirect Route class");
    }

    /**
     * Inserts one leg with bound parameters. It prepends the line code to routeLines, so legs on
     * a1 then b1 give "b1,a1,", and records the line in Global.routesLines once.
     */
    private void updateRouteListDet(String cnt, String linnam, String sname, String dname, String sstnr, String dstnr, String line) {
        DB.execSQL("INSERT INTO routelistdet VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{cnt, linnam, sname, dname, sstnr, dstnr, line});
        routeLines = line + "," + routeLines;
        if (!Global.routesLines.contains(line)) {
            Global.routesLines.add(line);
        }
    }

    /**
     * Writes the route's summary with the routeLines collected from its legs, then clears
     * routeLines so the next route starts empty; it must therefore follow that route's leg
     * inserts.
     */
    private void updateRouteListHeader(String cnt, int changes, int stops) {
        DB.execSQL("INSERT INTO routelist VALUES ('" + cnt + "', '" + changes + "', '" + stops + "', '" + routeLines + "' )");
        routeLines = "";
    }

    /**
     * Stores a single-leg route on dirline. Its duplicate key is only the line's first letter, so
     * once one line starting with that letter has given a direct route, another with the same
     * letter returns early without a new counter value.
     */
    private void directRoute() {

        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "Start Direct Route class");

        String dfline = dirline.substring(0, 1);
        boolean duplicate = dupCheck.contains(dfline);
        if (duplicate) {
            if (Global.log == 1)
                Log.i(this.getClass().getSimpleName(), "Duplicate Direct Route: " + dirline);
            return;
        }
        dupCheck.add(dfline);

        // Source and destination stop numbers are the values in their station rows under the
        // dirline column.
        String query = "SELECT * FROM stations where stn = '" + Global.sstn + "'";
        Cursor cursor = DB.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sstnr = cursor.getString(cursor.getColumnIndex(dirline));
            }
            cursor.close();
        }

        String query1 = "SELECT * FROM stations where stn = '" + Global.dstn + "'";
        Cursor cursor1 = DB.rawQuery(query1, null);

        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                dstnr = cursor1.getString(cursor1.getColumnIndex(dirline));
            }
            cursor1.close();
        }

        // Counter is raised before the leg insert so the leg and the header share the new key.
        counter++;

        query1 = "SELECT name, namehi, namemr FROM lines where line = '" + dirline + "'";
        cursor1 = DB.rawQuery(query1, null);

        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                dirlinnam = cursor1.getString(cursor1.getColumnIndex("name"));
                if (Global.language.equals("hi")) {
                    dirlinnam = cursor1.getString(cursor1.getColumnIndex("namehi"));
                }
                if (Global.language.equals("mr")) {
                    dirlinnam = cursor1.getString(cursor1.getColumnIndex("namemr"));
                }
            }
            cursor1.close();
        }

        updateRouteListDet(Integer.toString(counter), dirlinnam, Global.sname, Global.dname, sstnr, dstnr, dirline);
        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "Dir " + Integer.toString(counter) + "', '" + dirlinnam + "', '" + Global.sname + "', '" + Global.dname + "', '" + sstnr + "', '" + dstnr + "', '" + dirline + "' )");

        changes = 0;
        stops = 0;
        // Stops are the distance between the two stop numbers: sstnr 5 and dstnr 17 give 12;
        // changes is 0 for a direct route.
        stops = (Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr)));
        updateRouteListHeader(Integer.toString(counter), changes, stops);

        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "End Direct Route class");
    }

    /**
     * Appends station rows to Global.stnlineslist in the mode chosen by
     * Global.lineDetailsCallingActivity. "Main" lists every station on Global.line, "RouteList" a
     * stretch of it, each after a title row. "MainSpinnerTouch" or "" lists live stations by name
     * and rebuilds Global.stations.
     */
    public void lineDetails() {

        Global.linemap = new HashMap<String, String>();

        // Title row with the line's name and end stations; Global.linemap is replaced here and
        // again for each station row.
        if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {

            String lname = "";
            String fromname = "";
            String toname = "";
            String name = "";

            String query = "SELECT a.line AS 'line', a.name AS 'linename', a.namehi AS 'linenamehi', a.namemr AS 'linenamemr', a.shortname AS 'lineshortname', a.branfrom AS 'branfrom',"
                    + " b.name AS 'branfromname', b.namehi AS 'branfromnamehi', b.namemr AS 'branfromnamemr', " +
                    " a.branto AS 'branto', c.name AS 'brantoname', c.namehi AS 'brantonamehi', c.namemr AS 'brantonamemr' FROM lines AS a" +
                    " INNER JOIN stations AS b ON b.stn = a.branfrom" +
                    " INNER JOIN stations AS c ON c.stn = a.branto WHERE a.line = '"+ Global.line +"'";

            Cursor cursor = DB.rawQuery(query, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    lname = cursor.getString(cursor.getColumnIndex("linename"));
                    fromname = cursor.getString(cursor.getColumnIndex("branfromname"));
                    toname = cursor.getString(cursor.getColumnIndex("brantoname"));

                    if (Global.language.equals("hi")) {
                        lname = cursor.getString(cursor.getColumnIndex("linenamehi"));
                        fromname = cursor.getString(cursor.getColumnIndex("branfromnamehi"));
                        toname = cursor.getString(cursor.getColumnIndex("brantonamehi"));
                    }

                    if (Global.language.equals("mr")) {
                        lname = cursor.getString(cursor.getColumnIndex("linenamemr"));
                        fromname = cursor.getString(cursor.getColumnIndex("branfromnamemr"));
                        toname = cursor.getString(cursor.getColumnIndex("brantonamemr"));
                    }
                }
                else {
                    lname = "";
                    fromname = ""; toname = "";
                }
                cursor.close();

                // An ascdesc of "ASC" or empty shows the ends as from -> to; any other value
                // reverses them, matching the order used for the RouteList query.
                if (Global.ascdesc.equals("ASC") || Global.ascdesc.equals("")) {
                    name = lname + " " + myContext.getResources().getString(R.string.sRline) + " (" + fromname + " -> " + toname + ")";
                }
                else {
                    name = lname + " " + myContext.getResources().getString(R.string.sRline) + " (" + toname + " -> " + fromname + ")";
                 }
                }
            else {
                lname = "";
                name = "";
            }

            // Published whether or not the line was found; lname is empty when it was not.
            Global.linenam = lname + " " + myContext.getResources().getString(R.string.sRline);

            Global.linemap.put("name", name);
            Global.linemap.put("lat", "");
            Global.linemap.put("lon", "");

            Global.stnlineslist.add(Global.linemap);

        }

        // Each later test can override the one before: "Main" selects stations with a stop number
        // on Global.line; "RouteList" then replaces the default live-station query;
        // "MainSpinnerTouch" or "" replaces it with a live-station query sorted by the name column
        // of the current language.
        String query = "";
        if (Global.lineDetailsCallingActivity.equals("Main")) {
            query = "SELECT * FROM stations where " + Global.line + " <> ''  ORDER BY CAST(" + Global.line + " AS INTEGER) ";
        }

        else {
            query = "SELECT * FROM stations where live = 'Y' ";
         }

        if (Global.lineDetailsCallingActivity.equals("RouteList")) {
            // Keeps stations whose stop number on Global.line lies between Global.stnrf and
            // Global.stnrt inclusive; stnrf 3 and stnrt 8 give stops 3 through 8, ordered by
            // Global.ascdesc.
            query = "SELECT * FROM stations WHERE CAST(" + Global.line + " AS INTEGER) >= " + Global.stnrf + " AND CAST(" + Global.line + " AS INTEGER) <= " + Global.stnrt + " ORDER BY CAST(" + Global.line + " AS INTEGER) " + Global.ascdesc;
        }


        if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
            if (Global.language.equals("hi")) {
                query = "SELECT * FROM stations where live = 'Y' order by namehi";
            }
            else {
                query = "SELECT * FROM stations where live = 'Y' order by name";
            }
            if (Global.language.equals("mr")) {
                query = "SELECT * FROM stations where live = 'Y' order by namemr";
            }
            // The spinner list is rebuilt from scratch with "select" at index 0, followed by
            // station names in query order.
            Global.stations.clear();
            Global.stations.add("select");
         }

        Cursor cursor = DB.rawQuery(query, null);

        String stn = "", name = "";
        String linesflag;
        int ll = 0;

        if (cursor != null) {

            while (cursor.moveToNext()) {

                linesflag = "";

                Global.linemap = new HashMap<String, String>();

                name = cursor.getString(cursor.getColumnIndex("name"));
                if (Global.language.equals("hi")) {
                    name = cursor.getString(cursor.getColumnIndex("namehi"));
                }
                if (Global.language.equals("mr")) {
                    name = cursor.getString(cursor.getColumnIndex("namemr"));
                }

                stn = cursor.getString(cursor.getColumnIndex("stn"));

                Global.linemap.put("stn", stn);
                Global.linemap.put("name", name);

                // Collects the first letters of the lines serving this station; linesflag becomes
                // "Y" once any serving line is not excluded.
                ll = Global.linesAll.size();
                List<String> linescodes = new ArrayList<>();
                String l="";
                for(int i=0; i< ll ;i++){
                    String linecode = Global.linesAll.get(i);
                    if(!(cursor.getString(cursor.getColumnIndex(linecode)).equals(""))){
                        linescodes.add(linecode.substring(0, 1));
                        if(!Global.linesExcluded.contains(linecode)) {
                            linesflag = "Y";
                        }
                    }
                }

                // One badge key per line letter, filled from Global.shortnameMap, which
                // fetchLineInclusion builds; stations on lines starting with "h" or "n" both get
                // the H badge with the short name stored under "h".
                if(linescodes.contains("c")) {
                    l = " " + Global.shortnameMap.get("c")+ " ";
                    Global.linemap.put("C", l);
                } else{
                    Global.linemap.put("C", "");
                }
                if(linescodes.contains("w")) {
                    l = " " + Global.shortnameMap.get("w")+ " ";
                    Global.linemap.put("W", l);
                } else{
                    Global.linemap.put("W", "");
                }
                if(linescodes.contains("h") || linescodes.contains("n")) {
                    l = " " + Global.shortnameMap.get("h")+ " ";
                    Global.linemap.put("H", l);
                } else{
                    Global.linemap.put("H", "");
                }
                if(linescodes.contains("t")) {
                    l = " " + Global.shortnameMap.get("t")+ " ";
                    Global.linemap.put("T", l);
                } else{
                    Global.linemap.put("T", "");
                }
                if(linescodes.contains("v")) {
                    l = " " + Global.shortnameMap.get("v")+ " ";
                    Global.linemap.put("V", l);
                } else{
                    Global.linemap.put("V", "");
                }
                if(linescodes.contains("o")) {
                    l = " " + Global.shortnameMap.get("o")+ " ";
                    Global.linemap.put("O", l);
                } else{
                    Global.linemap.put("O", "");
                }
                if(linescodes.contains("m")) {
                    l = " " + Global.shortnameMap.get("m")+ " ";
                    Global.linemap.put("M", l);
                } else{
                    Global.linemap.put("M", "");
                }


                Global.linemap.put("lat", cursor.getString(cursor.getColumnIndex("latitude")));
                Global.linemap.put("lon", cursor.getString(cursor.getColumnIndex("longitude")));

                Global.linemap.put("xcoord", cursor.getString(cursor.getColumnIndex("x")));
                Global.linemap.put("ycoord", cursor.getString(cursor.getColumnIndex("y")));

                Global.linemap.put("live", cursor.getString(cursor.getColumnIndex("live")));

                // Title-row modes list every station the query returned, while the spinner modes
                // keep only stations on a non-excluded line and also add their names to
                // Global.stations; any other mode adds no station rows.
                if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
                    Global.stnlineslist.add(Global.linemap);
                }

                if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
                    if (linesflag.equals("Y")) {
                        Global.stnlineslist.add(Global.linemap);
                        Global.stations.add(name);
                    }
                }
            }

            // A blank row is appended after the station rows whenever the query ran.
            Global.linemap = new HashMap<String, String>();
            Global.linemap.put("name", "");
            Global.linemap.put("lat", "");
            Global.linemap.put("lon", "");

            Global.stnlineslist.add(Global.linemap);

            cursor.close();
        }
    }

    /**
     * Sets Global.nearbystation to the spinner station closest to Global.lastKnownLat and
     * Global.lastKnownLon, measured as the sum of the latitude and longitude differences in
     * degrees.
     */
    public void searchStationNearby() {

        // Creates the nearstation table that collects each candidate's name and distance for the
        // sort below.
        DB.execSQL("CREATE TEMPORARY TABLE nearstation (name,diffsum)");

        String query = "SELECT * FROM stations where live = 'Y'";

        Cursor cursor = DB.rawQuery(query, null);

        Double diffsum, stnlat, stnlon;
        String query2 = "", name = "";

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    if (Global.language.equals("hi")) {
                        name = cursor.getString(cursor.getColumnIndex("namehi"));
                    }
                    if (Global.language.equals("mr")) {
                        name = cursor.getString(cursor.getColumnIndex("namemr"));
                    }
                    // Only stations already in Global.stations count, so lineDetails must have run
                    // in a spinner mode first.
                    if (Global.stations.contains(name)) {
                        stnlat = cursor.getDouble(cursor.getColumnIndex("latitude"));
                        stnlon = cursor.getDouble(cursor.getColumnIndex("longitude"));

                        // Example: a station at 10.0, 20.0 with the device at 10.2, 19.9 gives 0.2
                        // + 0.1 = 0.3.
                        diffsum = Math.abs(stnlat - Global.lastKnownLat) + Math.abs(stnlon - Global.lastKnownLon);

                        query2 = "INSERT into " + "nearstation" + "(name,diffsum) VALUES(?, ?)";
                        DB.execSQL(query2, new Object[]{name, diffsum});
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The smallest diffsum comes first; when no station qualified, Global.nearbystation keeps
        // its previous value.
        String query4 = "SELECT * FROM nearstation ORDER by diffsum";

        Cursor cursor4 = DB.rawQuery(query4, null);

        if (cursor4 != null) {
            if (cursor4.moveToFirst()) {
                Global.nearbystation = cursor4.getString(cursor4.getColumnIndex("name"));
             }
            cursor4.close();
        }
    }
         /**
          * Creates routelist and routelistdet on the current connection; the columns are untyped,
          * so values stay as inserted, and searchRoutes casts counts when sorting.
          */
         public void createEmptyRoutetables() {
        DB.execSQL("CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)");
        DB.execSQL("CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)");
    }

    /**
     * Stores five settings under fixed ids 10 to 14; INSERT OR REPLACE keeps one row per id, so
     * saving again overwrites the earlier values.
     */
    public void saveUserSettings() {
        DB.execSQL("CREATE TABLE IF NOT EXISTS userparams " +
                "(_id INTEGER PRIMARY KEY, value" + ")");

        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (10,'" + Global.toggleVibration + "')");
        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (11,'" + Global.toggleToast + "')");
        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (12,'" + Global.langset + "')");
        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (13,'" + Global.tooltip + "')");
        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (14,'" + Global.toggleEnhStationSearch + "')");

    }

    /**
     * Creating the table first lets a first run read an empty table instead of failing. Ids that
     * are missing leave their Global values as they were, and the tooltip value is parsed to int
     * only when it is non-empty.
     */
    public void getUserSettings() {

        DB.execSQL("CREATE TABLE IF NOT EXISTS userparams " +
                "(_id INTEGER PRIMARY KEY, value" + ")");

        Cursor cursor = DB.rawQuery("SELECT * FROM userparams", null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndex("_id")) == 10) {
                        Global.toggleVibration = cursor.getString(cursor.getColumnIndex("value"));
                    }
                    if (cursor.getInt(cursor.getColumnIndex("_id")) == 11) {
                        Global.toggleToast = cursor.getString(cursor.getColumnIndex("value"));
                    }
                    if (cursor.getInt(cursor.getColumnIndex("_id")) == 12) {
                        Global.langset = cursor.getString(cursor.getColumnIndex("value"));
                    }
                    if (cursor.getInt(cursor.getColumnIndex("_id")) == 13) {
                        String t = cursor.getString(cursor.getColumnIndex("value"));
                        if (t != null && !t.equals("")) {
                            Global.tooltip = Integer.parseInt(t);
                        }
                    }
                    if (cursor.getInt(cursor.getColumnIndex("_id")) == 14) {
                        Global.toggleEnhStationSearch = cursor.getString(cursor.getColumnIndex("value"));
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    /**
     * Builds the map legend: one entry per distinct first letter of a line code, with the letter
     * upper-cased and the display name of the first line seen with that letter.
     */
    public ArrayList<HashMap<String, String>> fetchLines() {

        ArrayList<HashMap<String, String>> legend = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map1;
        List<String> initials = new ArrayList<>();

        String query = "SELECT * from lines";

        Cursor cursor = DB.rawQuery(query, null);

        String line = "", lname = "", initial = "";

        if (cursor != null) {

            while (cursor.moveToNext()) {

                line = cursor.getString(cursor.getColumnIndex("line"));
                lname = cursor.getString(cursor.getColumnIndex("name"));
                if (Global.language.equals("hi")) {
                    lname = cursor.getString(cursor.getColumnIndex("namehi"));
                }
                if (Global.language.equals("mr")) {
                    lname = cursor.getString(cursor.getColumnIndex("namemr"));
                }

                initial = line.substring(0, 1);
                if (!initials.contains(initial)) {
                    map1 = new HashMap<String, String>();

                    // Locale.UK keeps upper-casing independent of the device locale; under Turkish
                    // rules, for example, "i" would map to a dotted capital.
                    map1.put("lincode", initial.toUpperCase(Locale.UK));
                    map1.put("name", lname);

                    legend.add(map1);
                    initials.add(initial);
                }
            }
            cursor.close();
        }
        return legend;
    }

    /**
     * Loads every line with its localized branch ends, include flag and callline into
     * Global.lineinclusion. It also fills Global.linesAll and Global.shortnameMap and brings
     * Global.linesExcluded in line with each include flag.
     */
    public void fetchLineInclusion() {

        ArrayList<HashMap<String, String>> inclusion = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map1;

        // The inner joins keep only lines whose branfrom and branto stations both have a stations
        // row.
        String query = "SELECT a.line AS 'line', a.name AS 'linename', a.namehi AS 'linenamehi',a.namemr AS 'linenamemr', a.shortname AS 'lineshortname', a.branfrom AS 'branfrom',"
                + " b.name AS 'branfromname', b.namehi AS 'branfromnamehi',b.namemr AS 'branfromnamemr'," +
                " a.branto AS 'branto', c.name AS 'brantoname', c.namehi AS 'brantonamehi',c.namemr AS 'brantonamemr'," +
                " a.include AS 'include',  a.callline AS 'callline' FROM lines AS a" +
                " INNER JOIN stations AS b ON b.stn = a.branfrom" +
                " INNER JOIN stations AS c ON c.stn = a.branto";

        Cursor cursor = DB.rawQuery(query, null);

        String line = "", name = "", fromname = "", toname = "", branch = "", include = "", shortname = "", callline = "";

        if (cursor != null) {

            while (cursor.moveToNext()) {

                line = cursor.getString(cursor.getColumnIndex("line"));
                name = cursor.getString(cursor.getColumnIndex("linename"));
                fromname = cursor.getString(cursor.getColumnIndex("branfromname"));
                toname = cursor.getString(cursor.getColumnIndex("brantoname"));
                include = cursor.getString(cursor.getColumnIndex("include"));
                shortname = cursor.getString(cursor.getColumnIndex("lineshortname"));
                callline = cursor.getString(cursor.getColumnIndex("callline"));

                if (Global.language.equals("hi")) {
                    name = cursor.getString(cursor.getColumnIndex("linenamehi"));
                    fromname = cursor.getString(cursor.getColumnIndex("branfromnamehi"));
                    toname = cursor.getString(cursor.getColumnIndex("brantonamehi"));
                }

                if (Global.language.equals("mr")) {
                    name = cursor.getString(cursor.getColumnIndex("linenamemr"));
                    fromname = cursor.getString(cursor.getColumnIndex("branfromnamemr"));
                    toname = cursor.getString(cursor.getColumnIndex("brantonamemr"));
                }

                branch = fromname + " -> " + toname;

                map1 = new HashMap<String, String>();

                map1.put("line", line);
                map1.put("linename", name);
                map1.put("branch", branch);
                map1.put("include", include);
                // Every entry starts with "changed" empty; updateLineInclusion writes back only
                // entries whose flag has been set to "Y".
                map1.put("changed", "");
                map1.put("callline", callline);

                inclusion.add(map1);

                // Appended on every call, as linesAll feeds the per-line column loops in
                // spinnerStationSelect and lineDetails.
                Global.linesAll.add(line);

                // Keyed by first letter only, so a later line with the same letter replaces the
                // short name stored before it.
                Global.shortnameMap.put(line.substring(0, 1), shortname);

                // "OFF" adds the line to the excluded list once, "ON" removes it; any other value
                // leaves the list as it was.
                if (include.equals("OFF")) {
                    if(!(Global.linesExcluded.contains(line))) {
                        Global.linesExcluded.add(line);
                    }
                }
                if (include.equals("ON")) {
                    if((Global.linesExcluded.contains(line))) {
                        Global.linesExcluded.remove(line);
                    }
                }
            }

            cursor.close();
        }
        Global.lineinclusion = inclusion;
    }

    /**
     * Writes include back to lines for each entry whose "changed" flag is "Y", then clears the
     * flag so a repeat call does not write it again; every map built by fetchLineInclusion has the
     * "changed" key this lookup needs.
     */
    public void updateLineInclusion() {

        if(Global.lineinclusion != null && Global.lineinclusion.size()>0) {
            int size = Global.lineinclusion.size();
            for (int i = 0; i < size; i++) {

                HashMap<String, String> map = Global.lineinclusion.get(i);

                if (map.get("changed").equals("Y")) {

                    String line = map.get("line");
                    String include = map.get("include");
                    String query = "UPDATE lines SET" + " include = '" + include + "' WHERE line = '" + line + "'";

                    DB.execSQL(query);

                    map.put("changed", "");
                   }
             }
         }
    }
}
