/*
 * Runs as a Robolectric test that asserts nothing and prints what Main shows on start. The output
 * covers its title, both station pickers with their selected item and all their items, the legend,
 * and the name and branch of every row in the lines list.
 */
package com.norlarix.mumbaitrainroutes;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches Main in Robolectric, the Android host here, and prints
 * what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        System.out.println("Title: " + main.getTitle());
        print(main, "From", (Spinner) main.findViewById(R.id.sourceSpinner));
        print(main, "To", (Spinner) main.findViewById(R.id.destinationSpinner));
        System.out.println("Legend: " + ((TextView) main.findViewById(R.id.legend)).getText());
        ListView lines = (ListView) main.findViewById(R.id.linesList);
        // Each row of the lines list is a Map read under the keys "linename" and "branch".
        for (int i = 0; i < lines.getCount(); i++) {
            Map<?, ?> line = (Map<?, ?>) lines.getItemAtPosition(i);
            System.out.println("Line: " + line.get("linename") + " (" + line.get("branch") + ")");
        }
    }

    /**
     * Prints the label, the selected item in brackets, then every item joined by commas; a picker
     * with no items prints an empty list after the colon.
     */
    private static void print(Main main, String label, Spinner spinner) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        }
        System.out.println(label + " [" + spinner.getSelectedItem() + "]: " + items);
    }
}
