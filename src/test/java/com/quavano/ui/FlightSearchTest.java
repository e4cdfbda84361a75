/*
 * Drives the flight search from the dashboard menu, through the date picker, to the fare listing,
 * against the gateway server. search fills a one-way form for one adult and opens the calendar
 * screen that the form starts. It taps a month arrow and a day, both found with withText, and
 * hands the calendar's result back to the search screen before tapping Search. One test reads the
 * listing that opens. The other checks the refusals for a past date and for the same city at both
 * ends.
 */
package com.quavano.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavano.ui.airline.AirtimeSelectionActivity;
import com.quavano.ui.airline.DateSelectionActivity;
import com.quavano.ui.airline.FlightListingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlightSearchTest extends GatewayTestBase {

    /** Opens Flight booking from the menu, fills a one-way search for one adult, the departure day picked on the calendar, and taps Search. */
    private static AirtimeSelectionActivity search(int from, int to, String turn, String day) {
        final AirtimeSelectionActivity a = DashboardTest.open(DashboardTest.menu(signIn("08031234567", "Pass@123")),
                R.id.txtFlightBooking, AirtimeSelectionActivity.class);
        // Waits until the destination spinner has an adapter, so that the city selections below
        // have entries to select.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) a.findViewById(R.id.inter_destn_country)).getAdapter() != null;
            }
        });
        ((RadioButton) a.findViewById(R.id.one_way)).performClick();
        ((Spinner) a.findViewById(R.id.inter_from_country)).setSelection(from);
        ((Spinner) a.findViewById(R.id.inter_destn_country)).setSelection(to);
        type(a, R.id.inter_passenger, "1");
        type(a, R.id.inter_children, "0");
        type(a, R.id.inter_infant, "0");
        click(a, R.id.inter_departure);
        Intent pick = nextScreen(a);
        DateSelectionActivity calendar = start(DateSelectionActivity.class, pick);
        withText(calendar.getWindow().getDecorView(), turn).performClick();
        withText(calendar.getWindow().getDecorView(), day).performClick();
        ShadowActivity picked = shadowOf(calendar);
        // receiveResult replays the calendar's result code and intent on the search screen as its
        // activity result, which is how the picked date reaches the form.
        shadowOf(a).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        click(a, R.id.search_fare);
        return a;
    }

    private static View withText(View v, String text) {
        // Searches depth-first: it returns the first view in tree order whose whole text equals
        // text, or null if no view matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aOneWaySearchListsTheFaresForTheRoute() {
        AirtimeSelectionActivity a = search(0, 1, ">", "15");
        FlightListingActivity list = start(FlightListingActivity.class, nextScreen(a));
        // Picking index 0 as the origin and index 1 as the destination gives the route header
        // LOS-ABV.
        assertEquals("LOS-ABV", textOf(list.findViewById(R.id.txtDestName)).trim());
        ListView flights = (ListView) list.findViewById(R.id.lvFlightListing);
        // The listing has one row for each airline in the gateway's seed data.
        assertEquals(gateway.bank.seed.getAsJsonArray("airlines").size(), flights.getAdapter().getCount());
        String row = textOf(flights.getAdapter().getView(0, null, flights));
        // The first row shows, in order, the price, the flight line, and the departure and arrival
        // times at the two cities.
        assertTrue(row, row.matches("(?s).*NGN [\\d,.]+\nFlight .*\n\\d\\d:\\d\\d - Lagos\n\\d\\d:\\d\\d - Abuja\n.*"));
    }

    @Test
    public void aPastDateFindsNoFareAndTheSameCityTwiceIsRefused() {
        AirtimeSelectionActivity a = search(0, 1, "<", "1"); // the 1st of last month
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "No Fares Found".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // When no fare is found, no listing screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        ((Spinner) a.findViewById(R.id.inter_destn_country)).setSelection(0);
        click(a, R.id.search_fare);
        // Selecting index 0 on both spinners is refused with a toast that shows straight after the
        // click.
        assertEquals("From and To Destination cannot be same", ShadowToast.getTextOfLatestToast());
    }
}
