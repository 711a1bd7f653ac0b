/*
 * Checks the first Main start. The route database file "mumbairoutes5" is missing before it and
 * present after it. Both station pickers then list "select" followed by the same 22 station names
 * in the same order.
 */
package com.norlarix.mumbaitrainroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Job 1: the first start copies the route database and fills the station pickers. */
public class StartTest extends AppTest {

    @Test
    public void firstStartCopiesDatabaseAndFillsBothPickersWithLiveStations() {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("mumbairoutes5");
        // A precondition: the test only means something if no earlier start has already copied the
        // database.
        assertFalse(db.exists());

        Main main = startMain().get();

        assertTrue(db.exists());
        for (int id : new int[]{R.id.sourceSpinner, R.id.destinationSpinner}) {
            Spinner spinner = (Spinner) main.findViewById(id);
            // "select" comes first as the placeholder. The names are in character-code order, so
            // "CSMT" precedes "Chembur" because 'S' sorts before 'h'.
            assertEquals(Arrays.asList("select", "Airoli", "Andheri", "Bandra", "Belapur", "Borivali", "Byculla",
                    "CSMT", "Chembur", "Churchgate", "Dadar", "Ghansoli", "Ghatkopar", "Kalyan", "Kurla", "Marine Lines",
                    "Mumbai Central", "Panvel", "Sanpada", "Thane", "Turbhe", "Vashi", "Wadala"), items(spinner));
        }
    }
}
