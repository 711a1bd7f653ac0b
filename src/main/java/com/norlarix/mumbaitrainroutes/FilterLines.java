package com.norlarix.mumbaitrainroutes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns lines on and off for every search and pickers (Global.lineinclusion); Save stores the
 * choice in the database and restarts the calling screen so that it follows the new exclusions.
 */
public class FilterLines extends AppCompatActivity {

    DBOps db = new DBOps(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_lines);

        // "FilterLines" shows a ToggleButton on each row, "InPlaceFilterLines" a CheckBox.
        Global.SpAdapterCallingActivity = getClass().getSimpleName();
        ListView list = findViewById(R.id.filterList);
        list.setAdapter(new SpAdapter(this, lines(), R.layout.listrows,
                new String[]{"linename", "line", "branch", "include"},
                new int[]{R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext}));
    }

    protected ArrayList<HashMap<String, String>> lines() {
        return Global.lineinclusion;
    }

    public void filterSave(View v) {
        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.updateLineInclusion();
        // The chosen stations' lines are read again, so that searches leave the excluded lines out.
        Global.spinner = "S";
        db.spinnerStationSelect();
        Global.spinner = "D";
        db.spinnerStationSelect();
        db.close();

        Intent intent = new Intent(this, Global.FilterLineCallingActivity.equals("RouteList") ? RouteList.class : Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
