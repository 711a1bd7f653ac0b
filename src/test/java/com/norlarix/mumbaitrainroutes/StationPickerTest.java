/*
 * With enhanced search, a touch on a station spinner opens LineDetails as a picker instead of the
 * spinner's drop-down. Text typed into it filters the list, and a tapped station returns to Main's
 * spinner when Main resumes. With standard search, "S", nothing is started. The nearby button
 * picks the source closest to a last known network location, or shows a toast when there is none.
 */
package com.norlarix.mumbaitrainroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

/** Jobs 3 and 18: the station search picker and the nearest station. */
public class StationPickerTest extends AppTest {

    /**
     * A single ACTION_UP at 0, 0 is enough to make Main start the picker, which is then returned.
     */
    static LineDetails touchSpinner(Main main, int spinnerId) {
        main.findViewById(spinnerId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return next(main, LineDetails.class);
    }

    @Test
    public void pickerFiltersOnTypedTextAndReturnsTheTappedStationToTheSource() throws InterruptedException {
        ActivityController<Main> controller = startMain();
        LineDetails picker = touchSpinner(controller.get(), R.id.sourceSpinner);
        assertEquals("Select source", picker.getTitle().toString());

        ((EditText) picker.findViewById(R.id.lineEditText)).setText("URL");
        ListView list = (ListView) picker.findViewById(R.id.lineDetails);
        // Polls up to 50 times, 20 ms apart (about one second), until exactly one row is left.
        for (int i = 0; i < 50 && list.getAdapter().getCount() != 1; i++) {
            SystemClock.sleep(20); // the filter runs on its own thread
            idle();
        }
        assertEquals(Arrays.asList("Kurla"), names(list));
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());

        // Main takes the picked station on resume, so the pause and resume stand for coming back
        // from the picker.
        controller.pause().resume();
        idle();
        Spinner source = (Spinner) controller.get().findViewById(R.id.sourceSpinner);
        assertEquals("Kurla", source.getSelectedItem());
        assertEquals("CLA", Global.sstn);
    }

    @Test
    public void blankRowOfThePickerIsIgnored() {
        LineDetails picker = touchSpinner(startMain().get(), R.id.destinationSpinner);
        String before = Global.dname;
        ListView list = (ListView) picker.findViewById(R.id.lineDetails);
        // The last row is the blank one. Tapping it neither closes the picker nor changes the
        // destination.
        int blank = list.getAdapter().getCount() - 1;
        list.performItemClick(null, blank, blank);

        assertFalse(picker.isFinishing());
        assertEquals(before, Global.dname);
    }

    @Test
    public void withStandardSearchTheSpinnerKeepsItsDropDown() {
        // This is set before Main starts so that Main reads standard search when it sets up its
        // spinners.
        Global.toggleEnhStationSearch = "S";
        Main main = startMain().get();
        main.findViewById(R.id.sourceSpinner).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // No activity is started, so the spinner handles the touch with its own drop-down.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The source that Main's nearby button picks at this last known location. */
    static Object nearestTo(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted before Main starts, and the location is set on the network
        // provider whose last known fix the nearby button reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Main main = startMain().get();

        main.findViewById(R.id.nearbyButton).performClick();
        idle();
        return ((Spinner) main.findViewById(R.id.sourceSpinner)).getSelectedItem();
    }

    @Test
    public void nearestStationToTheLastKnownLocationBecomesTheSource() {
        // 19.17, 72.99 selects Airoli and sets the source code to AIRL.
        assertEquals("Airoli", nearestTo(19.17, 72.99));
        assertEquals("AIRL", Global.sstn);
    }

    @Test
    public void nearestStationIsFoundRightBesideItAndWithAnApostropheInItsName() throws IOException {
        renameStation("AIRL", "King's Circle");
        // Airoli is at 19.1590, 72.9990: 0.0004 off, a sum below 0.001.
        assertEquals("King's Circle", nearestTo(19.1594, 72.9990));
    }

    @Test
    public void nearestStationWithoutLocationSaysSo() {
        // Permission is granted but no last known location is set, so the button only shows a
        // toast and the source code stays empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main main = startMain().get();

        main.findViewById(R.id.nearbyButton).performClick();

        assertEquals("Location not known yet", ShadowToast.getTextOfLatestToast());
        assertEquals("", Global.sstn);
    }
}
