/*
 * Tests the fuel calculator, the map it opens for a destination, and the SOS map, with
 * DeviceGeocoder standing in for the device geocoder. Before each test the shadow's known places
 * are cleared and refilled, so its names and searches depend only on those places and any that a
 * test adds. Search and Calculate are the shared steps. Search types a destination and waits for
 * the distance text. Calculate sends the map's result back to the calculator and computes with 10
 * km per litre at 100 per litre. The SOS tests count MapView children as markers while categories
 * and searches change them.
 */
package net.drarilin.mygarage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MapTest extends AppRun {

    @Before
    public void Places() {
        DeviceGeocoder.reset();
        DeviceGeocoder.Place("Kalabagan, Dhaka", 23.7500, 90.3800);
        DeviceGeocoder.Place("Agrabad, Chittagong", 22.3256, 91.8112);
    }

    @Test
    public void theCalculatorChecksItsFieldsAndGivesLitresAndCostForTheMapsDistance() {
        MilageCalculator calculator = Start(MilageCalculator.class, new Intent(app, MilageCalculator.class));
        calculator.findViewById(R.id.calculator_btnCalculate).performClick();
        // Clicking with nothing filled in reports all three missing inputs at once: two field
        // errors and a snackbar.
        assertEquals("Please provide Fuel Efficiency (Kilimeters per Liter)", Error(calculator, R.id.calculator_edtEfficiency));
        assertEquals("Gas Price (per Liter)", Error(calculator, R.id.calculator_edtPrice));
        assertEquals("Please select your destination!", Snack(calculator));

        calculator.findViewById(R.id.calculator_cardLocation).performClick();
        // The map is started for a result, so Calculate can later deliver its result back to this
        // request.
        Intent toMap = shadowOf(calculator).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());

        MapActivity map = Start(MapActivity.class, toMap);
        // The source field is filled with the geocoder's nearest known place to the current
        // location.
        assertEquals("Kalabagan, Dhaka", Shown(map, R.id.map_edtSource));
        map.findViewById(R.id.toolbar_txtDone).performClick();
        assertEquals("Please select your destination address", Snack(map));

        // Typing "Agrabad" matches the Chittagong place by a case-insensitive substring search.
        Search(map, "Agrabad", "215.7 km");
        assertEquals("Agrabad, Chittagong", Shown(map, R.id.map_edtDestination));
        assertEquals(3, ((MapView) map.findViewById(R.id.map_mapView)).getChildCount());
        assertEquals(4, NetworkThreads());
        Calculate(calculator, toMap, map);
        assertTrue(map.isFinishing());
        // 215.7 km at 10 km per litre gives 21.57 litres, and at 100 per litre that costs 2157.00.
        assertEquals("215.7 km", Shown(calculator, R.id.calculator_txtLocation));
        assertEquals("21.57 Liters", Shown(calculator, R.id.calculator_txtTotalGas));
        assertEquals("BDT. 2157.00", Shown(calculator, R.id.calculator_txtTotalCost));
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.calculator_layoutTotalCost).getVisibility());
    }

    @Test
    public void aShortDistanceWestOfGreenwichIsFoundAndCountedInKilometres() {
        // The device is placed at a negative longitude. Tribeca is 0.0045 degrees further north,
        // about 500 m away.
        SetLocation(40.7128, -74.0060);
        DeviceGeocoder.Place("Tribeca, New York", 40.7173, -74.0060);
        MilageCalculator calculator = Start(MilageCalculator.class, new Intent(app, MilageCalculator.class));
        calculator.findViewById(R.id.calculator_cardLocation).performClick();
        Intent toMap = shadowOf(calculator).getNextStartedActivityForResult().intent;
        MapActivity map = Start(MapActivity.class, toMap);
        Search(map, "Tribeca", "500 m");
        Calculate(calculator, toMap, map);
        // The "500 m" text is counted as 0.5 km: 0.5 / 10 = 0.05 litres, and 0.05 * 100 = 5.00.
        assertEquals("0.05 Liters", Shown(calculator, R.id.calculator_txtTotalGas));
        assertEquals("BDT. 5.00", Shown(calculator, R.id.calculator_txtTotalCost));
    }

    // The destination typed into the map's search, and the distance the map then shows
    static void Search(MapActivity map, String place, String distance) {
        EditText destination = map.findViewById(R.id.map_edtDestination);
        // The field is given focus before the search action, as a keyboard search would have it.
        shadowOf(map).setCurrentFocus(destination);
        destination.setText(place);
        destination.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        WaitFor(() -> Text(map.getWindow().getDecorView()).contains("distance " + distance));
    }

    // Done on the map, its distance back in the calculator, then 10 km a litre at 100 a litre
    static void Calculate(MilageCalculator calculator, Intent toMap, MapActivity map) {
        map.findViewById(R.id.toolbar_txtDone).performClick();
        // Delivers the map's result code and data to the calculator as the answer to the toMap
        // request.
        shadowOf(calculator).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        Type(calculator, R.id.calculator_edtEfficiency, "10");
        Type(calculator, R.id.calculator_edtPrice, "100");
        // Focus sits on the price field when Calculate is clicked, as after typing it.
        shadowOf(calculator).setCurrentFocus(calculator.findViewById(R.id.calculator_edtPrice));
        calculator.findViewById(R.id.calculator_btnCalculate).performClick();
    }

    @Test
    public void aTapOnTheMapSetsTheDestinationAndAsksTheDistance() {
        MapActivity map = Start(MapActivity.class, new Intent(app, MapActivity.class));
        MapView mapView = map.findViewById(R.id.map_mapView);
        // Waits until the map has its click listener before tapping it.
        WaitFor(mapView::hasOnClickListeners);
        mapView.performClick();
        // Any distance with one decimal in kilometres is accepted, since the tap point's distance
        // is not fixed here.
        WaitFor(() -> Text(map.getWindow().getDecorView()).matches("(?s).*distance \\d+\\.\\d km.*"));
        // The tap's destination is named as the nearest known place to the tapped point.
        assertEquals("Kalabagan, Dhaka", Shown(map, R.id.map_edtDestination));
        assertEquals(3, mapView.getChildCount());
    }

    /**
     * Waits until the SOS map holds exactly count children, the markers of the current list, and
     * returns it.
     */
    static MapView Markers(SOS sos, int count) {
        MapView map = sos.findViewById(R.id.sos_mapView);
        WaitFor(() -> map.getChildCount() == count);
        return map;
    }

    @Test
    public void sosShowsWhatIsNearThenACategoryThenASearchAndDialsAMarkersPhone() {
        SOS sos = Start(SOS.class, new Intent(app, SOS.class));
        // within 20 km of Kalabagan: 6 SOS services and 4 workshops of the seed
        MapView map = Markers(sos, 10);

        ((ViewGroup) sos.findViewById(R.id.search_layoutItem)).getChildAt(2).performClick();
        // Picking the third category leaves one marker.
        map = Markers(sos, 1);
        assertEquals("Square Hospital", map.getChildAt(0).getContentDescription().toString());
        // Clicking the marker opens the panel with its name, address and contact.
        map.getChildAt(0).performClick();
        View panel = sos.findViewById(R.id.sos_layoutSOS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Name: Square Hospital", Shown(sos, R.id.sos_txtName));
        assertEquals("Address: 18/F West Panthapath, Dhaka", Shown(sos, R.id.sos_txtAddress));
        assertEquals("Contact: 01713000001", Shown(sos, R.id.sos_txtPhone));
        // A click on the panel dials the shown number.
        panel.performClick();
        Intent dial = NextStarted(sos);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01713000001", dial.getDataString());
        // A click on the map closes the panel again.
        map.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(sos).getOptionsMenu().findItem(R.id.action_search));
        search.setQuery("gulshan", true);
        // "gulshan" matches two places, replacing the earlier markers.
        map = Markers(sos, 2);
        // a search with no match leaves no marker of the previous list
        search.setQuery("zzz", true);
        assertEquals("No SOS Services near you!", Snack(sos));
        Markers(sos, 0);
    }

    @Test
    public void nothingNearAndGpsOff() {
        // Far from every seeded place, so SOS finds nothing and says so in a snackbar.
        SetLocation(40.7128, -74.0060);
        SOS sos = Start(SOS.class, new Intent(app, SOS.class));
        assertEquals("No SOS Services near you!", Snack(sos));

        // With GPS off, both the map and SOS ask to open settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity map = Start(MapActivity.class, new Intent(app, MapActivity.class));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(alert).getMessage().toString());
        sos = Start(SOS.class, new Intent(app, SOS.class));
        int alerts = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) shown).getMessage()).startsWith("GPS is not enabled")) alerts++;
        // Exactly two GPS alerts counts the ones from the map and the second SOS start. The first
        // SOS start, with GPS on, showed none.
        assertEquals(2, alerts);
    }
}
