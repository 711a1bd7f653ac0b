package com.norlarix.mumbaitrainroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 7, 8, 9, 10 and 19: lines, legend, station details, maps app and timetable. */
public class LinesTest extends AppTest {

    /**
     * The position indexes Main's line list, which is bound to Global.lineinclusion; a null view
     * is enough for the click listener.
     */
    static LineDetails openLine(Main main, int position) {
        ((ListView) main.findViewById(R.id.linesList)).performItemClick(null, position, position);
        return next(main, LineDetails.class);
    }

    /** Lets an installed app handle intents with this action, as the host device would. */
    static void installHandler(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        // Without a scheme, the filter matches on action alone, as the timetable intent needs.
        // With a scheme, CATEGORY_DEFAULT is added because implicit startActivity intents carry
        // that category and a filter must declare it to match.
        if (scheme != null) {
            filter.addDataScheme(scheme);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        ComponentName other = new ComponentName("com.example.handler", "com.example.handler.Show");
        // The activity is added first, so that the filter is attached to a component the package
        // manager knows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    @Test
    public void mainShowsTheLegendAndItsLinesOpenTheirStationsInStopOrder() {
        Main main = startMain().get();
        // The legend text is built from Global.linenames in Main.onCreate, with three spaces
        // between entries.
        assertEquals("C Central   W Western   H Harbour   T Trans-Harbour",
                ((TextView) main.findViewById(R.id.legend)).getText().toString());

        LineDetails line = openLine(main, 3);

        TextView header = (TextView) line.findViewById(R.id.lineHeader);
        assertEquals("Trans-Harbour Line", header.getText().toString());
        assertEquals(line.getResources().getColor(R.color.th), ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(View.GONE, line.findViewById(R.id.ttButton).getVisibility());
        // The first row is a header giving the direction, the stops follow in ascending order, and
        // an empty row closes the list.
        assertEquals(Arrays.asList("Trans-Harbour Line (Thane -> Vashi)", "Thane", "Digha Gaon", "Airoli", "Ghansoli",
                "Turbhe", "Sanpada", "Vashi", ""), names((ListView) line.findViewById(R.id.lineDetails)));

        // The display options are read before the home tap, which finishes the activity.
        int options = line.getSupportActionBar().getDisplayOptions();
        shadowOf(line).clickMenuItem(android.R.id.home);
        assertTrue("up arrow shown and its tap closes LineDetails",
                (options & ActionBar.DISPLAY_HOME_AS_UP) != 0 && line.isFinishing());
    }

    @Test
    public void stationRowOpensItsDetailsAndTheMapAtIt() {
        LineDetails line = openLine(startMain().get(), 3);
        ((ListView) line.findViewById(R.id.lineDetails)).performItemClick(null, 1, 1); // Thane

        StationDetails station = next(line, StationDetails.class);
        assertEquals("Thane", ((TextView) station.findViewById(R.id.stationName)).getText().toString());
        // The double space comes from joining the short names, empty ones included; trim removes
        // only the outer spaces.
        assertEquals("CR  TH", ((TextView) station.findViewById(R.id.stationLines)).getText().toString());

        station.findViewById(R.id.stationMap).performClick();
        next(station, Service.class);
        assertEquals("Map", Global.webservice);
        // The source and destination coordinates are equal, so the map opens at the one station.
        assertEquals(Arrays.asList("281", "185", "281", "185"), Arrays.asList(Global.tmpsx, Global.tmpsy, Global.tmpdx, Global.tmpdy));
    }

    @Test
    public void longPressOnAStationOpensItInAMapsAppOrSaysThereIsNoNetwork() {
        installHandler(Intent.ACTION_VIEW, "geo");
        LineDetails line = openLine(startMain().get(), 3);
        ListView list = (ListView) line.findViewById(R.id.lineDetails);

        // Consumed, so the row's tap does not follow when the finger is lifted.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        // The geo URI carries latitude and longitude separated by a comma.
        assertEquals(Uri.parse("geo:19.186,72.9758"), shadowOf(line).getNextStartedActivity().getData());

        // With no active network, the long press must start nothing and show a toast instead.
        shadowOf((ConnectivityManager) line.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertNull(shadowOf(line).getNextStartedActivity());
        assertEquals("Internet OFF, Map cannot be shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnALegSendsItToTheTimetableApp() {
        installHandler("com.norlarix.mumbaitraintimetable.tlistL", null);
        RouteList routeList = RouteSearchTest.searchBetween("Thane", "Vashi");
        ListView list = (ListView) routeList.findViewById(R.id.listRoutes);

        // A leg row is at position 2 because route rows and summary rows share one list.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2)); // c1 Thane-Kurla

        Intent intent = shadowOf(routeList).getNextStartedActivity();
        assertEquals("com.norlarix.mumbaitraintimetable.tlistL", intent.getAction());
        assertEquals("c", intent.getStringExtra("trainLine"));
        assertEquals("Thane", intent.getStringExtra("Sourcevaltxt"));
        assertEquals("Kurla", intent.getStringExtra("Destinationvaltxt"));
        // The language extra comes from Global.language, which stays "en" under the default
        // settings.
        assertEquals("en", intent.getStringExtra("langu"));
    }

    @Test
    public void timetableButtonWithoutTheTimetableAppOffersToInstallIt() {
        RouteList routeList = RouteSearchTest.searchBetween("Thane", "Vashi");
        ((ListView) routeList.findViewById(R.id.listRoutes)).performItemClick(null, 3, 3); // h1 Kurla-Vashi
        LineDetails leg = next(routeList, LineDetails.class);

        leg.findViewById(R.id.ttButton).performClick();
        // No handler is installed for the timetable action, so the offer to install it appears as
        // an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work that the click posts on the main looper before the started intent is
        // read.
        idle();

        assertEquals(Uri.parse("market://details?id=com.norlarix.mumbaitraintimetable"),
                shadowOf(leg).getNextStartedActivity().getData());
    }

    @Test
    public void legOfALineWithoutTimetableHasNoTimetable() {
        RouteList routeList = RouteSearchTest.searchBetween("Thane", "Vashi");
        ListView list = (ListView) routeList.findViewById(R.id.listRoutes);
        // The t1 leg is at position 7, the last route's leg; a long press on it must raise no
        // dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 7, 7); // t1 Thane-Vashi
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        list.performItemClick(null, 7, 7);
        // The LineDetails opened for the t1 leg hides its timetable button.
        assertEquals(View.GONE, next(routeList, LineDetails.class).findViewById(R.id.ttButton).getVisibility());
    }
}
