/*
 * Covers rules of several helpers under Robolectric: migrating the stored speed limit, date
 * headers in HistoryAdapter, PermissionHelper's requests and its recheck after settings,
 * RingtonePlayer's fallback sound and volume restore, and the speed screen's clock. Each test gets
 * the app context from the AndroidHost rule, and the screens it opens are destroyed afterwards.
 */
package com.ralroza.gpsspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import com.ralroza.gpsspeedometer.activity.SpeedDisplay;
import com.ralroza.gpsspeedometer.model.History;
import com.ralroza.gpsspeedometer.util.Prefs;
import com.ralroza.gpsspeedometer.util.Utils;
import com.ralroza.gpsspeedometer.widget.textclock.DigitalTextClock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import app.storage.PermissionHelper;
import app.storage.RingtonePlayer;
import app.ui.list.HistoryAdapter;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public final AndroidHost host = new AndroidHost();

    @Test
    public void speedLimitStoredAsTextIsMigratedOrKept() {
        // A limit stored as text that parses as a number is read as 80 and written back as an int.
        Prefs.putString2(Prefs.PrefKeys.speedLimit, "80");
        assertEquals(80, Utils.getSpeedLimit());
        assertEquals(80, Prefs.getInt(Prefs.PrefKeys.speedLimit, 0));
        // Text that is not a number reads as 60 and stays stored as it was.
        Prefs.putString2(Prefs.PrefKeys.speedLimit, "fast");
        assertEquals(60, Utils.getSpeedLimit());
        assertEquals("fast", Prefs.getString(Prefs.PrefKeys.speedLimit, null));
    }

    private static History trip(int id, long start) {
        // The trip ends one second after it starts; distance and speeds play no part in the
        // adapter checks.
        return new History(id, start, start + 1000, 100, 1, 1, 1);
    }

    @Test
    public void removingTheLastTripOfADayRemovesItsHeader() {
        // Milliseconds in one day.
        long day = 24 * 3600 * 1000L;
        HistoryAdapter adapter = new HistoryAdapter(host.app);
        // Two trips on day 10 and one on day 8 give two headers plus three rows, 5 items in all.
        adapter.setHistories(Arrays.asList(trip(1, 10 * day), trip(2, 10 * day + 60000), trip(3, 8 * day)));
        assertEquals(5, adapter.getItemCount());
        // A new History with the same id and times is enough to remove the trip; its day had no
        // other trip, so the header goes too: 5 - 2 = 3.
        adapter.removeItem(trip(3, 8 * day));
        assertEquals(3, adapter.getItemCount());
        // Day 10 still has trip 1, so only the row goes: 3 - 1 = 2.
        adapter.removeItem(trip(2, 10 * day + 60000));
        assertEquals(2, adapter.getItemCount());
        // Removing the last trip also drops the last header, leaving no items.
        adapter.removeItem(trip(1, 10 * day));
        assertTrue(adapter.isEmpty());
    }

    @Test
    public void permissionsAreAskedOnlyWhenMissingAndCheckedAgainAfterSettings() {
        Activity activity = host.open(Activity.class, null).get();
        // Coarse location is granted beforehand, so only fine location may be requested.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean[] granted = {false};
        PermissionHelper helper = new PermissionHelper(activity);
        helper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                granted[0] = true;
            }

            @Override
            public void onDenied() {
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // an interrupted request answers with empty arrays: no grant
        assertTrue(helper.onRequestPermissionsResult(1994, new String[0], new int[0]));
        assertFalse(granted[0]);
        // Fine location is granted as if in the settings screen; handleSettingsResult checks again
        // and now calls onGranted.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(helper.handleSettingsResult(6794));
        assertTrue(granted[0]);
    }

    @Test
    public void alarmFallsBackToTheBundledSound() {
        // The bundled warning sound gets media info so it can play, while the content uri fails to
        // open with an IOException.
        Uri bundled = Uri.parse(Utils.getWarningSoundUri(host.app));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, bundled),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(host.app, Uri.parse("content://gone/1")),
                new java.io.IOException("gone"));
        RingtonePlayer player = new RingtonePlayer(host.app);
        // Playing the failing uri must still end with the player playing, which only the bundled
        // sound can do here.
        player.playUri(Uri.parse("content://gone/1"));
        AndroidHost.idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void alarmPutsBackTheVolumeItFound() {
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        // 5 is the volume the player must put back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse("content://tone/1")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Releasing a player that never played must leave the volume unchanged.
        RingtonePlayer unused = new RingtonePlayer(host.app);
        unused.release();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        RingtonePlayer player = new RingtonePlayer(host.app);
        player.playUri(Uri.parse("content://tone/1"));
        AndroidHost.idle();
        // While the alarm plays, the music stream is raised to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A second playUri while the volume is already at maximum must not store that maximum as
        // the volume to restore; stop still brings back 5.
        player.playUri(Uri.parse("content://tone/1"));
        AndroidHost.idle();
        player.stop();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void clockFollowsThe24HourSettingAndTicksWithSeconds() throws InterruptedException {
        // 24 in TIME_12_24 makes the clock use its 24-hour format.
        Settings.System.putString(host.app.getContentResolver(), Settings.System.TIME_12_24, "24");
        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        DigitalTextClock clock = screen.findViewById(R.id.text_clock);
        assertEquals(new SimpleDateFormat("H:mm", Locale.getDefault()).format(System.currentTimeMillis()),
                clock.getText().toString());
        // The text must follow the zone set here, checked against a formatter set to the same
        // zone.
        clock.setTimeZone("Pacific/Kiritimati");
        SimpleDateFormat kiritimati = new SimpleDateFormat("H:mm", Locale.getDefault());
        kiritimati.setTimeZone(TimeZone.getTimeZone("Pacific/Kiritimati"));
        assertEquals(kiritimati.format(System.currentTimeMillis()), clock.getText().toString());
        // A pattern with seconds, so the text must change once a second has passed.
        clock.setFormat24Hour("H:mm:ss");
        String before = clock.getText().toString();
        // the clock reads the wall clock, which the host's looper does not move
        Thread.sleep(1100);
        // Runs the update the clock posted for the next second.
        AndroidHost.idleFor(1000);
        assertNotEquals(before, clock.getText().toString());
    }
}
