package com.norlarix.mumbaitrainroutes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The station tapped in LineDetails (Global.stationMap): its name, the lines that serve it, and
 * the route map at that station.
 */
public class StationDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_details);

        ((TextView) findViewById(R.id.stationName)).setText(Global.stationMap.get("name"));
        // lineDetails puts each line type's short name, or "", under the keys C to M.
        String lines = "";
        for (String type : new String[]{"C", "W", "H", "T", "V", "O", "M"}) {
            lines += Global.stationMap.get(type);
        }
        ((TextView) findViewById(R.id.stationLines)).setText(lines.trim());
    }

    public void showMap(View v) {
        Global.tmpsx = Global.stationMap.get("xcoord");
        Global.tmpsy = Global.stationMap.get("ycoord");
        Global.tmpdx = Global.tmpsx;
        Global.tmpdy = Global.tmpsy;
        Global.webservice = "Map";
        startActivity(new Intent(this, Service.class));
    }
}
