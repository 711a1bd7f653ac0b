/*
 * These Robolectric tests cover the two line filters. One is saved from the menu of Main or
 * RouteList and restarts the caller. The other hides found routes in place and saves nothing. Each
 * test drives the screens through the AppTest helpers and finds filter rows by line code. It then
 * checks the Global exclusion lists, the routes that RouteList shows and RouteList's menu icons,
 * all against the bundled database's stations.
 */
package com.norlarix.mumbaitrainroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 16 and 17: lines turned off for every search, and routes filtered in place. */
public class FilterLinesTest extends AppTest {

    /** The row of a line in a filter list, found by its code. */
    static View row(ListView list, String line) {
        // getChildCount counts only the rows that are laid out, so the line must be visible. Rows
        // are matched on R.id.fnam, which FilterLines binds to the "line" code.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.fnam)).getText().toString().equals(line)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + line);
    }

    /** The icon that RouteList's menu shows for an item. */
    static int icon(RouteList routeList, int item) {
        // A fresh menu is put through create and then prepare, in the framework's order, so any
        // icon that prepare sets is what gets read.
        Menu menu = new MenuBuilder(routeList);
        routeList.onCreateOptionsMenu(menu);
        routeList.onPrepareOptionsMenu(menu);
        // getCreatedFromResId gives the drawable's resource id, which is compared with the
        // R.drawable constants.
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void lineTurnedOffAndSavedIsLeftOutOfPickersAndSearchAlsoAfterARestart() {
        Main main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.filterLines);
        FilterLines filter = next(main, FilterLines.class);
        View toggle = row((ListView) filter.findViewById(R.id.filterList), "t1").findViewById(R.id.onoff);
        assertEquals(View.VISIBLE, toggle.getVisibility());

        // Two clicks must leave no exclusion, which shows that a toggle both adds and removes the
        // code.
        toggle.performClick();
        toggle.performClick(); // turned back on
        assertEquals(Collections.emptyList(), Global.linesExcluded);
        toggle.performClick();
        assertEquals(Arrays.asList("t1"), Global.linesExcluded);
        // FilterLineCallingActivity is "Main" here, so the save asks for Main with
        // FLAG_ACTIVITY_CLEAR_TOP.
        filter.findViewById(R.id.filterSave).performClick();

        Intent restart = shadowOf(filter).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A new start of the app reads the exclusion back from the database.
        resetGlobal();
        // After resetGlobal, only the database still holds the t1 exclusion.
        main = startMain().get();
        assertEquals(Arrays.asList("t1"), Global.linesExcluded);
        // A station served only by t1 is expected to drop out of the picker, while a station
        // shared with another line stays.
        assertFalse(items((Spinner) main.findViewById(R.id.sourceSpinner)).contains("Airoli"));
        assertTrue(items((Spinner) main.findViewById(R.id.sourceSpinner)).contains("Thane"));
        pick(main, R.id.sourceSpinner, "Andheri");
        pick(main, R.id.destinationSpinner, "Vashi");
        // No route uses t1; with the default sort by stops, the 5-stop route comes before the
        // 8-stop one.
        assertEquals(Arrays.asList(
                "w1 Andheri-Dadar, c1 Dadar-Kurla, h1 Kurla-Vashi (Changes: 2, Stops: 5)",
                "w1 Andheri-Dadar, c1 Dadar-CSMT, h1 CSMT-Vashi (Changes: 2, Stops: 8)"), routes(search(main)));
    }

    @Test
    public void lineTurnedOffFromRouteListRestartsItsSearchWithoutTheLine() {
        RouteList routeList = RouteSearchTest.searchBetween("Thane", "Vashi");
        shadowOf(routeList).clickMenuItem(R.id.filterLin);
        FilterLines filter = next(routeList, FilterLines.class);
        row((ListView) filter.findViewById(R.id.filterList), "t1").findViewById(R.id.onoff).performClick();
        filter.findViewById(R.id.filterSave).performClick();

        // The save returns to RouteList, which searches again with t1 excluded.
        routeList = next(filter, RouteList.class);
        assertEquals(Arrays.asList(
                "c1 Thane-Kurla, h1 Kurla-Vashi (Changes: 1, Stops: 4)",
                "c1 Thane-CSMT, h1 CSMT-Vashi (Changes: 1, Stops: 9)"), routes(routeList));
        // The saved exclusion is expected to change filterLin's icon to geared, while the in-place
        // filter keeps its plain icon.
        assertEquals(R.drawable.geared, icon(routeList, R.id.filterLin));
        assertEquals(R.drawable.filter, icon(routeList, R.id.filterRoutesLin));
    }

    @Test
    public void uncheckingALineInPlaceHidesItsRoutesAndMarksTheFilter() {
        Main main = startMain().get();
        pick(main, R.id.sourceSpinner, "Thane");
        pick(main, R.id.destinationSpinner, "Vashi");
        main.findViewById(R.id.searchButton).performClick();
        // The controller is kept so that this same RouteList can later go through pause, stop,
        // restart and resume, as when the user comes back from the filter.
        ActivityController<RouteList> controller = Robolectric.buildActivity(RouteList.class, shadowOf(main).getNextStartedActivity()).setup();
        RouteList routeList = controller.get();
        shadowOf(routeList).clickMenuItem(R.id.filterRoutesLin);

        InPlaceFilterLines filter = next(routeList, InPlaceFilterLines.class);
        assertEquals(View.GONE, filter.findViewById(R.id.filterSave).getVisibility());
        ListView list = (ListView) filter.findViewById(R.id.filterList);
        // Only the lines of the routes found are listed, not every line in Global.lineinclusion.
        assertEquals(3, list.getAdapter().getCount()); // the lines of the routes found: c1, h1, t1
        View check = row(list, "h1").findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        check.performClick(); // checked again
        assertEquals(Collections.emptyList(), Global.routesLinesExcl);
        check.performClick();
        // The in-place filter writes to Global.routesLinesExcl and leaves Global.linesExcluded
        // untouched.
        assertEquals(Arrays.asList("h1"), Global.routesLinesExcl);
        filter.finish();

        // Returning to RouteList after the filter finishes is when it hides the excluded routes.
        controller.pause().stop().restart().start().resume();
        // Both c1 routes change to h1, so only the direct t1 route is left.
        assertEquals(Arrays.asList("t1 Thane-Vashi (Changes: 0, Stops: 6)"), routes(routeList));
        assertEquals(R.drawable.filtered, icon(routeList, R.id.filterRoutesLin));
        assertEquals(R.drawable.gear, icon(routeList, R.id.filterLin));
    }
}
