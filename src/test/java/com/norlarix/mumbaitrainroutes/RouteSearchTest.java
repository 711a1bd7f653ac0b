/*
 * Drives Main's station pickers and search through the AppTest helpers. It checks the RouteList
 * that opens: its route summaries, title, toast and header rows. It also checks the LineDetails
 * screen that a tapped leg opens. By default routes come in ascending stop count, and choosing
 * sort by changes from Main's menu reorders them. searchBetween is also reused by ServiceTest's
 * map test.
 */
package com.norlarix.mumbaitrainroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/** Jobs 2, 4, 5 and 6: stations chosen on Main, the routes between them, and the stations of a leg. */
public class RouteSearchTest extends AppTest {

    /**
     * Starts a fresh Main, picks the source and then the destination by their display names, and
     * returns the RouteList that the search opens.
     */
    static RouteList searchBetween(String from, String to) {
        Main main = startMain().get();
        pick(main, R.id.sourceSpinner, from);
        pick(main, R.id.destinationSpinner, to);
        return search(main);
    }

    @Test
    public void searchListsDirectAndOneChangeRoutesByStops() {
        RouteList routeList = searchBetween("Thane", "Vashi");

        // Picking Thane sets Global.sstn to its code and Global.sline to the lines through it,
        // here c1 and t1.
        assertEquals("TNA", Global.sstn);
        assertEquals(Arrays.asList("c1", "t1"), Global.sline);
        // Ascending stops puts the one-change route with 4 stops ahead of the direct route with 6,
        // and ahead of the one-change route with 9.
        assertEquals(Arrays.asList(
                "c1 Thane-Kurla, h1 Kurla-Vashi (Changes: 1, Stops: 4)",
                "t1 Thane-Vashi (Changes: 0, Stops: 6)",
                "c1 Thane-CSMT, h1 CSMT-Vashi (Changes: 1, Stops: 9)"), routes(routeList));
        assertEquals("Thane – Vashi", routeList.getTitle().toString());
        assertEquals("Showing 3 routes from Thane to Vashi", ShadowToast.getTextOfLatestToast());
        // The route list mixes header rows with leg rows; row 1 is the first route's header, and
        // it holds its text under key "2".
        Map<String, String> header = rows((ListView) routeList.findViewById(R.id.listRoutes)).get(1);
        assertEquals("Route 1", header.get("2"));
    }

    @Test
    public void searchListsTwoChangeRoutes() {
        // From Andheri every route first takes w1 to Dadar, and the three two-change routes rank
        // by stops: 5, 8, 11.
        assertEquals(Arrays.asList(
                "w1 Andheri-Dadar, c1 Dadar-Kurla, h1 Kurla-Vashi (Changes: 2, Stops: 5)",
                "w1 Andheri-Dadar, c1 Dadar-CSMT, h1 CSMT-Vashi (Changes: 2, Stops: 8)",
                "w1 Andheri-Dadar, c1 Dadar-Thane, t1 Thane-Vashi (Changes: 2, Stops: 11)"),
                routes(searchBetween("Andheri", "Vashi")));
    }

    @Test
    public void stationWithAnApostropheInItsNameIsSearched() throws IOException {
        // Station code CLA becomes King's Circle, so the expected routes are the Thane–Kurla ones
        // further down under the new name. The quote must pass through the pickers, the route
        // query and the summaries.
        renameStation("CLA", "King's Circle");
        assertEquals(Arrays.asList(
                "c1 Thane-King's Circle (Changes: 0, Stops: 2)",
                "t1 Thane-Vashi, h1 Vashi-King's Circle (Changes: 1, Stops: 8)"), routes(searchBetween("Thane", "King's Circle")));
    }

    @Test
    public void sortByChangesFromMainsMenuPutsTheDirectRouteFirst() {
        Main main = startMain().get();
        // The sort is chosen before the stations are picked. With sort by changes, the direct
        // 6-stop route leads and the one-change routes keep stop order, 4 then 9.
        shadowOf(main).clickMenuItem(R.id.sortChanges);
        pick(main, R.id.sourceSpinner, "Thane");
        pick(main, R.id.destinationSpinner, "Vashi");

        assertEquals(Arrays.asList(
                "t1 Thane-Vashi (Changes: 0, Stops: 6)",
                "c1 Thane-Kurla, h1 Kurla-Vashi (Changes: 1, Stops: 4)",
                "c1 Thane-CSMT, h1 CSMT-Vashi (Changes: 1, Stops: 9)"), routes(search(main)));
    }

    /**
     * A route that passes the source or destination and then comes back to it is dropped, so each
     * of these searches yields only two routes.
     */
    @Test
    public void routesThatRidePastTheDestinationOrSourceAreSkipped() {
        // Kurla to CSMT on Central and back past Kurla on Harbour is not offered.
        assertEquals(Arrays.asList(
                "h1 Kurla-Vashi (Changes: 0, Stops: 2)",
                "c1 Kurla-Thane, t1 Thane-Vashi (Changes: 1, Stops: 8)"), routes(searchBetween("Kurla", "Vashi")));
        // Thane to CSMT and back past Kurla on Central is not offered either.
        assertEquals(Arrays.asList(
                "c1 Thane-Kurla (Changes: 0, Stops: 2)",
                "t1 Thane-Vashi, h1 Vashi-Kurla (Changes: 1, Stops: 8)"), routes(searchBetween("Thane", "Kurla")));
    }

    @Test
    public void searchWithoutDestinationClosesRouteList() {
        Main main = startMain().get();
        pick(main, R.id.sourceSpinner, "Thane");

        // With only a source chosen, the search still opens RouteList, which finishes itself
        // straight away.
        assertTrue(search(main).isFinishing());
    }

    @Test
    public void tapOnALegListsItsStationsInTravelOrder() {
        RouteList routeList = searchBetween("Thane", "Vashi");
        ListView list = (ListView) routeList.findViewById(R.id.listRoutes);
        // Position 2 is the first leg of route 1, right after its header in row 1; the id passed
        // equals the position.
        list.performItemClick(null, 2, 2); // c1 Thane-Kurla

        LineDetails lineDetails = next(routeList, LineDetails.class);
        assertFalse(lineDetails.isFinishing());
        assertEquals("Thane – Kurla", lineDetails.getTitle().toString());
        // The rows are the line name with its direction, then the stations from Thane to Kurla in
        // travel order, then a trailing blank row.
        assertEquals(Arrays.asList("Central Line (Kalyan -> CSMT)", "Thane", "Ghatkopar", "Kurla", ""),
                names((ListView) lineDetails.findViewById(R.id.lineDetails)));
    }
}
