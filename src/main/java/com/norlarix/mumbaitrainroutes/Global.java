package com.norlarix.mumbaitrainroutes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Application-wide state shared by the screens and DBOps: the chosen stations, the line lists,
 * the settings and the mode each screen is opened in.
 */
public class Global {

    // Source (s) and destination (d) stations, filled by DBOps.spinnerStationSelect.
    public static String spinner = "";
    public static String sname = "", sstn = "", slat = "", slon = "", szone = "", sx = "", sy = "";
    public static String dname = "", dstn = "", dlat = "", dlon = "", dzone = "", dx = "", dy = "";
    public static List<String> sline = new ArrayList<String>();
    public static List<String> dline = new ArrayList<String>();
    public static int sspinnerpos = 0;
    public static int dspinnerpos = 0;

    // Route search.
    public static String sortByStops = "Y";
    public static String sortByChanges = "N";
    public static String counter = "";
    public static int limit = 20;
    public static int log = 0;
    public static List<String> routesLines = new ArrayList<String>();
    public static List<String> routesLinesExcl = new ArrayList<String>();

    // Lines and their filters.
    public static List<String> linesAll = new ArrayList<String>();
    public static List<String> linesExcluded = new ArrayList<String>();
    public static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> linenames = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> shortnameMap = new HashMap<String, String>();
    public static String FilterLineCallingActivity = "";
    public static String SpAdapterCallingActivity = "";
    public static String toastFilterOnce = "";

    // Stations of a line or leg, shown by LineDetails.
    public static String line = "", linenam = "", ascdesc = "";
    public static String stnrf = "", stnrt = "", stnrfnam = "", stnrtnam = "";
    public static String lineDetailsCallingActivity = "";
    public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> linemap = new HashMap<String, String>();
    public static List<String> stations = new ArrayList<String>();
    public static String station = "";
    public static HashMap<String, String> stationMap = new HashMap<String, String>();

    // Nearest station.
    public static double lastKnownLat = 0;
    public static double lastKnownLon = 0;
    public static String nearbystation = "";

    // Map, settings and terms screen.
    public static String webservice = "";
    public static String tmpsx = "", tmpsy = "", tmpdx = "", tmpdy = "";

    // User settings, saved in userparams.
    public static String toggleVibration = "ON";
    public static String toggleToast = "ON";
    public static String toggleEnhStationSearch = "E";
    public static String langset = "Default";
    public static String language = "en";
    public static int tooltip = 0;
}
