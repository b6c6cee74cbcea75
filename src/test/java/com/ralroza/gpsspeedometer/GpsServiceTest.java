/*
 * Drives GpsService under Robolectric with commands sent as start intents and GPS locations from
 * AndroidHost. The tests then check the ongoing notification and the trip saved when the service
 * is destroyed. Trips are read back with ListLoadTask.loadList from the database that the rule
 * empties before each test.
 */
package com.ralroza.gpsspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ralroza.gpsspeedometer.model.History;
import com.ralroza.gpsspeedometer.service.GpsService;
import com.ralroza.gpsspeedometer.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import app.storage.ListLoadTask;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {
    @Rule
    public final AndroidHost host = new AndroidHost();
    /**
     * Created in setUp after location is granted and GPS is switched on, so the service starts
     * with permission and an enabled provider.
     */
    private ServiceController<GpsService> service;

    @Before
    public void setUp() {
        host.grantLocation().gps(true);
        service = Robolectric.buildService(GpsService.class).create();
    }

    private void command(int command) {
        // The command travels as the extra_command int extra; the 0 and 1 passed to startCommand
        // are the flags and the start id.
        service.withIntent(new Intent(host.app, GpsService.class).putExtra("extra_command", command))
                .startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private List<History> trips() {
        // The callback is null because loadList is called directly: no task runs and nothing is
        // called back.
        return new ListLoadTask(host.app, null).loadList();
    }

    @Test
    public void aloneItShowsAnOngoingNotificationWithStopAndCommandTwoStopsIt() {
        command(1);
        // 10 m/s times 3.6 is the 36 km/h that must end the notification text.
        host.fix(10, 52.52, 13.405);
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class))
                .getNotification(13);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shadowOf(notification).getContentText().toString().endsWith("36 km/h"));
        assertEquals("Stop", notification.actions[0].title.toString());
        command(2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void destroySavesTheTripWithItsSpeedsWhenAutoSaveIsOn() {
        host.fix(0, 52.52, 13.405);
        host.fix(10, 52.52, 13.405);
        // 0.0045 degrees of latitude is about 500 m, the distance checked below within 5 m; the
        // first two locations are at the same point.
        host.fix(20, 52.5245, 13.405);
        service.destroy();
        List<History> trips = trips();
        assertEquals(1, trips.size());
        // stops count in neither the minimum nor the average
        assertEquals(20, trips.get(0).getMaxSpeed(), 1e-6);
        assertEquals(10, trips.get(0).getMinSpeed(), 1e-6);
        // The minimum of 10 and the average of 15 = (10 + 20) / 2 come only from the two moving
        // readings.
        assertEquals(15, trips.get(0).getAvgSpeed(), 1e-6);
        assertEquals(500, trips.get(0).getDistance(), 5);
    }

    @Test
    public void destroyKeepsNoTripWhenAutoSaveIsOff() {
        // Auto-save is turned off before the first location, so it applies to the whole trip.
        Prefs.putBoolean2(Prefs.PrefKeys.saveHistory, false);
        host.fix(10, 52.52, 13.405);
        host.fix(10, 52.5245, 13.405);
        service.destroy();
        assertTrue(trips().isEmpty());
        // After destroy the service leaves no notification under id 13.
        assertNull(shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(13));
    }
}
