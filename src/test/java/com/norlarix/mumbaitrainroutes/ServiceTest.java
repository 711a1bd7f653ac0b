/*
 * Opens Service from Main's menu, or from RouteList's map item, and checks each screen it shows.
 * These are settings saved across starts, a language change that restarts Main, a stored theme,
 * the terms page and the map call for a route. One Service activity serves all of these, and its
 * title and loaded page depend on the item that opened it. The default night mode is process-wide,
 * so it is reset after every test.
 */
package com.norlarix.mumbaitrainroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Jobs 11 to 15: settings, language, theme, terms and the route map. */
public class ServiceTest extends AppTest {

    /**
     * Without this reset, a Dark choice made in one test would carry over to every later test in
     * the process.
     */
    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Service as Main's menu item opens it. */
    static ActivityController<Service> openService(int menuItem) {
        // Service is built from the very intent Main started, so it receives whatever that menu
        // item put in it; the looper is then run so queued work finishes.
        Main main = startMain().get();
        shadowOf(main).clickMenuItem(menuItem);
        ActivityController<Service> service = Robolectric.buildActivity(Service.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return service;
    }

    /**
     * Reads a whole packaged asset as UTF-8 text so its content can be checked apart from the
     * WebView.
     */
    static String asset(String name) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settingsAreSavedOnLeavingAndReadBackAtTheNextStart() {
        ActivityController<Service> service = openService(R.id.settings);
        assertEquals("Settings", service.get().getTitle().toString());
        service.get().findViewById(R.id.toggleVibration).performClick();
        service.get().findViewById(R.id.toggleToast).performClick();
        // Pausing is where the toggles get stored. resetGlobal then clears the values held in
        // memory, so the next Main start has to read them back.
        service.pause();

        resetGlobal();
        startMain();
        assertEquals("OFF", Global.toggleVibration);
        assertEquals("OFF", Global.toggleToast);
        // Enhanced station search was not touched, so it keeps "E".
        assertEquals("E", Global.toggleEnhStationSearch);
    }

    @Test
    public void choosingHindiRestartsMainWithHindiNames() {
        ActivityController<Service> service = openService(R.id.settings);
        ((Spinner) service.get().findViewById(R.id.langSpinner)).setSelection(2);
        idle();
        // Leaving with home, a pause and a stop alone, starts nothing.
        service.pause().stop(); // home: the app stays behind
        assertNull(shadowOf(service.get()).getNextStartedActivity());
        service.restart().start().resume();
        service.get().finish(); // back
        service.pause().stop();

        // Main is started only after back has finished Service. FLAG_ACTIVITY_CLEAR_TOP makes it
        // replace the Main lying below.
        Intent restart = shadowOf(service.get()).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Index 2 of the language picker yields "hi", and the new Main shows station names and the
        // legend in Hindi.
        Main main = Robolectric.buildActivity(Main.class, restart).setup().get();
        assertEquals("hi", Global.language);
        assertTrue(items((Spinner) main.findViewById(R.id.sourceSpinner)).contains("ठाणे"));
        assertEquals("C सेन्ट्रल   W वेस्टर्न   H हारबर   T ट्रान्स-हार्बर",
                ((TextView) main.findViewById(R.id.legend)).getText().toString());
    }

    @Test
    public void chosenThemeIsStoredAndAppliedAtTheNextStart() {
        ActivityController<Service> service = openService(R.id.settings);
        service.get().findViewById(R.id.themeButton).performClick();
        // Item 1 of the theme dialog is Dark.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Dark

        // The default is reset first, so Dark at the assertion must come from Main's start reading
        // the stored choice, not from the dialog.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Main main = startMain().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void termsShowTheTermsPage() throws IOException {
        Service service = openService(R.id.terms).get();

        assertEquals("Terms", service.getTitle().toString());
        // The terms page is loaded from the app's assets. Its text is checked separately by
        // reading the asset.
        assertEquals("file:///android_asset/eula.html", shadowOf((WebView) service.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(asset("eula.html").contains("Terms of use"));
    }

    @Test
    public void mapOfARouteDrawsBothStationsOnceThePageHasLoaded() throws IOException {
        RouteList routeList = RouteSearchTest.searchBetween("Churchgate", "Thane");
        shadowOf(routeList).clickMenuItem(R.id.map);
        Service service = next(routeList, Service.class);
        WebView map = (WebView) service.findViewById(R.id.mapview);
        assertEquals("file:///android_asset/mumbaimap.html", shadowOf(map).getLastLoadedUrl());

        // The page load is finished by hand; only then does Service load the javascript call that
        // draws both stations.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/mumbaimap.html");

        // Churchgate is at 42, 743 and Thane at 281, 185; 42 - 50 is not above 0, so 42 stays.
        assertEquals("javascript:drawCirclesLine(42, 743, 281, 185, 42, 135)", shadowOf(map).getLastLoadedUrl());
        // The page must define drawCirclesLine with the six parameters the call passes.
        assertTrue(asset("mumbaimap.html").contains("function drawCirclesLine(sx, sy, dx, dy, mapsx, mapsy)"));
    }
}
