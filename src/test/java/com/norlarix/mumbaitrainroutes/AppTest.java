package com.norlarix.mumbaitrainroutes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the tests: each starts from Global's first values and a fresh install (Robolectric
 * gives each test new app files), and drives the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final Map<Field, Object> FIRST = new HashMap<>();

    static {
        for (Field f : Global.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                try {
                    FIRST.put(f, f.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Also stands for a new start of the app's process. */
    @Before
    public void resetGlobal() {
        for (Map.Entry<Field, Object> e : FIRST.entrySet()) {
            Object v = e.getValue();
            if (v instanceof ArrayList) {
                v = new ArrayList<>((ArrayList<?>) v);
            } else if (v instanceof HashMap) {
                v = new HashMap<>((HashMap<?, ?>) v);
            }
            try {
                e.getKey().set(null, v);
            } catch (IllegalAccessException x) {
                throw new AssertionError(x);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives a station of the installed database another English name; Main reads it at its start. */
    static void renameStation(String code, String name) throws IOException {
        new DBOps(RuntimeEnvironment.getApplication()).createDataBase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("mumbairoutes5").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE stations SET name = ? WHERE stn = ?", new Object[]{name, code});
        db.close();
    }

    static ActivityController<Main> startMain() {
        return Robolectric.buildActivity(Main.class).setup();
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** Picks a station in a spinner of Main, as its drop-down does. */
    static void pick(Main main, int spinnerId, String name) {
        Spinner spinner = (Spinner) main.findViewById(spinnerId);
        spinner.setSelection(Global.stations.indexOf(name));
        idle();
    }

    /** The activity that the last startActivity of from asked for, started and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Searches from Main with its search button. */
    static RouteList search(Main main) {
        main.findViewById(R.id.searchButton).performClick();
        return next(main, RouteList.class);
    }

    /** The rows of a list, each as its map. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> rows(ListView list) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((Map<String, String>) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** The station names in a LineDetails list. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> row : rows(list)) {
            names.add(row.get("name"));
        }
        return names;
    }

    /** The legs of the routes in a RouteList, one string per route: "line from-to, ... (changes, stops)". */
    static List<String> routes(RouteList routeList) {
        List<String> routes = new ArrayList<>();
        StringBuilder route = null;
        for (Map<String, String> row : rows((ListView) routeList.findViewById(R.id.listRoutes))) {
            if (!row.get("6").equals("")) {
                route = route == null ? new StringBuilder() : route.append(", ");
                route.append(row.get("6")).append(' ').append(row.get("2")).append('-').append(row.get("3"));
            } else if (route != null) {
                routes.add(route + " (" + row.get("2") + ", " + row.get("3") + ")");
                route = null;
            }
        }
        return routes;
    }
}
