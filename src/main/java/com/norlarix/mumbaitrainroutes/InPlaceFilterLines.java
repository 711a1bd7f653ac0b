package com.norlarix.mumbaitrainroutes;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Check boxes over the lines of the routes found (Global.linefiltration). RouteList hides the
 * routes through unchecked lines (Global.routesLinesExcl) when it shows again; nothing is saved.
 */
public class InPlaceFilterLines extends FilterLines {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.filterSave).setVisibility(View.GONE);
    }

    @Override
    protected ArrayList<HashMap<String, String>> lines() {
        // searchRoutes empties linefiltration, so it is filled once for each search.
        if (Global.linefiltration.isEmpty()) {
            for (HashMap<String, String> line : Global.lineinclusion) {
                String code = line.get("line");
                if (Global.routesLines.contains(code)) {
                    HashMap<String, String> map = new HashMap<String, String>(line);
                    map.put("include", Global.routesLinesExcl.contains(code) ? "OFF" : "ON");
                    map.put("changed", "");
                    Global.linefiltration.add(map);
                }
            }
        }
        return Global.linefiltration;
    }
}
