/*
 * Robolectric tests for the location features. One signs in, fixes the simulated GPS position and
 * checks that the ATM list puts the nearest sites first. The other opens the nearby-offers list
 * and checks the distance units on its rows. It then runs the geofence registration service and
 * the geofence intent service by hand until a notification appears, and opens that notification's
 * detail screen. Finally it checks that a boot broadcast starts the registration service again.
 * Both tests call deviceAt before they open the screen that reads location, so the permission and
 * the fix are already in place.
 */
package com.quavano.ui;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import geofence.activities.ActivityLocationDetail;
import geofence.activities.ActivityLocationList;
import geofence.services.GeofenceIntentService;
import geofence.services.LocationClientService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends GatewayTestBase {

    /** Grants fine location and puts the device at the given place. */
    private static void deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission through the shadow application makes permission checks pass
        // without any runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // A Location's time defaults to zero, so the current clock is set to give the fix a real
        // age.
        here.setTime(System.currentTimeMillis());
        // The fix is pushed into the shadow LocationManager, so later location queries and
        // listeners for this provider see it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void theAtmLocatorListsTheNearestAtmsFirst() {
        UnityMain dashboard = signIn("08031234567", "Pass@123");
        deviceAt(6.4480, 3.4700); // Lekki Phase 1
        click(dashboard, R.id.txtAtmLocator);
        // The ATM screen is started from the intent the dashboard fired, so it gets the same
        // extras a real click delivers.
        Atm_Locator atms = start(Atm_Locator.class, nextScreen(dashboard));
        ListView list = (ListView) atms.findViewById(R.id.listview_atm);
        // Each row's text starts with the site name and then a newline and the address. Checking
        // rows 0, 1 and 5 pins the order from the nearest site to a far one.
        assertTrue(textOf(list.getAdapter().getView(0, null, list)).startsWith("Unity Bank Lekki ATM\nAdmiralty Way"));
        assertTrue(textOf(list.getAdapter().getView(1, null, list)).startsWith("Unity Bank Victoria Island ATM"));
        assertTrue(textOf(list.getAdapter().getView(5, null, list)).startsWith("Unity Bank Ikeja ATM"));
    }

    @Test
    public void offersShowTheirDistanceAndDwellingAtOneNotifiesItsDetail() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        deviceAt(6.6146, 3.3581); // about 45 m from the Ikeja City Mall offer
        NavigationActivity menu = DashboardTest.menu(signIn("08031234567", "Pass@123"));
        // Clearing the record of started services means the next getNextStartedService returns a
        // service started by the offers screen.
        shadowOf(app).clearStartedServices();
        ActivityLocationList screen;
        synchronized (gateway.bank) { // the first fix arrives, and the list is laid out, before the offers do
            screen = DashboardTest.open(menu, R.id.txtNearbyMe, ActivityLocationList.class);
        }
        final RecyclerView offers = (RecyclerView) screen.findViewById(R.id.rec_location_list);
        // The adapter is checked for null first because it may not be set yet when polling starts.
        // The condition holds once there are exactly three offers.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offers.getAdapter() != null && offers.getAdapter().getItemCount() == 3;
            }
        });
        // Row 1 is near enough to be shown in metres (" M") and row 2 far enough to be shown in
        // kilometres (" KM"). Both row texts end with the unit and a newline.
        String ikeja = row(offers, 1);
        assertTrue(ikeja, ikeja.startsWith("Ikeja City Mall\n10% cashback") && ikeja.endsWith(" M\n"));
        assertTrue(row(offers, 2), row(offers, 2).endsWith(" KM\n"));

        // The screen started the service that registers a geofence per offer; staying 30 s in one fires it.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(LocationClientService.class.getName(), register.getComponent().getClassName());
        // Robolectric only records started services and does not run them, so the service is built
        // and given the captured intent with flags 0 and start id 1.
        Robolectric.buildService(LocationClientService.class, register).create().startCommand(0, 1);
        // A one-element array lets the anonymous Callable hand the fired intent back, because
        // captured locals must be effectively final.
        final Intent[] fired = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the main looper clock on by the 30 s dwell time so that delayed
                // work runs. The first service started after that is taken as the geofence firing.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                return (fired[0] = shadowOf(app).getNextStartedService()) != null;
            }
        });
        // The intent service is also run by hand with the fired intent, and it is what posts the
        // notification.
        Robolectric.buildService(GeofenceIntentService.class, fired[0]).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).size() == 1;
            }
        });
        // Exactly one notification was awaited, so index 0 belongs to the offer near the device.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Ikeja City Mall", shadowOf(n).getContentTitle().toString());
        // The detail screen is started from the intent saved inside the notification's
        // PendingIntent, just as a tap on the notification would start it.
        ActivityLocationDetail detail = start(ActivityLocationDetail.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("10% cashback on card payments at the mall.", textOf(detail.findViewById(R.id.txtDesc)).trim());

        // After a reboot the geofences are registered again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run, and the service it starts must be the
        // next one recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationClientService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static String row(RecyclerView list, int position) {
        // A fresh holder of view type 0 is created and bound directly, so a row can be read even
        // when the RecyclerView has not laid it out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return textOf(holder.itemView);
    }
}
