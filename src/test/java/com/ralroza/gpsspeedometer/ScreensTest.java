/*
 * Exercises whole screens under Robolectric: the audio picker with search and preview, the colour
 * picker and the places its colour shows, the trip history list with share, selection and delete,
 * and the help image dialog. AsyncTask work runs inline on the calling thread. Lists are laid out
 * by hand before rows are looked up, because the host draws nothing on its own.
 */
package com.ralroza.gpsspeedometer;

import static com.ralroza.gpsspeedometer.Ui.click;
import static com.ralroza.gpsspeedometer.Ui.clickItem;
import static com.ralroza.gpsspeedometer.Ui.find;
import static com.ralroza.gpsspeedometer.Ui.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.gpsspeedometer.activity.AudioSelector;
import com.ralroza.gpsspeedometer.activity.CustomColor;
import com.ralroza.gpsspeedometer.activity.Help;
import com.ralroza.gpsspeedometer.activity.Histories;
import com.ralroza.gpsspeedometer.activity.SpeedDisplay;
import com.ralroza.gpsspeedometer.model.History;
import com.ralroza.gpsspeedometer.service.GpsService;
import com.ralroza.gpsspeedometer.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import app.storage.HistoryDatabase;
import app.storage.ListLoadTask;
import app.ui.list.AudioAdapter;
import app.ui.list.HistoryAdapter;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final AndroidHost host = new AndroidHost();

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work on the calling thread, so loads such as
        // ListLoadTask finish before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static RecyclerView layout(RecyclerView list) {
        // A fixed 1000 by 3000 box makes RecyclerView bind its rows; without a layout pass,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static View row(RecyclerView list, int position, int id) {
        // Lays the list out first, then takes the view with the given id from the row at that
        // position.
        return layout(list).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void audioSelectorListsSearchesAndPlays() {
        // The fake store answers queries sent to the media authority, where the MediaStore audio
        // uris point.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        AudioSelector selector = host.open(AudioSelector.class, null).get();
        AndroidHost.idle();
        RecyclerView list = selector.findViewById(R.id.recycler_view);
        // Bells sorts before Siren, so it is row 0.
        assertEquals("Bells", ((TextView) row(list, 0, R.id.item_title)).getText().toString());
        // 65000 ms shows as 1:05, followed by the artist.
        assertEquals("1:05 - Choir", ((TextView) row(list, 0, R.id.item_description)).getText().toString());

        MenuItem search = ((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        // An open search with no query shows no rows.
        assertEquals(0, list.getAdapter().getItemCount());
        ((SearchView) search.getActionView()).setQuery("IRE", false);
        // IRE matches Siren when case is ignored; Bells has no match.
        assertEquals(1, list.getAdapter().getItemCount());
        Spanned title = (Spanned) ((TextView) row(list, 0, R.id.item_title)).getText();
        TextAppearanceSpan mark = title.getSpans(0, title.length(), TextAppearanceSpan.class)[0];
        // The mark covers "ire", indexes 1 to 4 of "Siren".
        assertEquals(1, title.getSpanStart(mark));
        assertEquals(4, title.getSpanEnd(mark));

        AudioAdapter adapter = (AudioAdapter) list.getAdapter();
        // "ß" is "SS" in capitals, a letter longer: the mark stays on the title's own letters
        adapter.searchQuery = "la";
        Spanned longer = adapter.highlight("Straße la");
        mark = longer.getSpans(0, longer.length(), TextAppearanceSpan.class)[0];
        // "la" starts at index 7 of "Straße la"; in the capitalised text it would start at 8.
        assertEquals(7, longer.getSpanStart(mark));
        adapter.searchQuery = "IRE";
        // The first shown item gets media info so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(selector, adapter.displayedItems.get(0).getUri()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Clicking the icon starts the preview, and the row then shows the equalizer in place of
        // the play icon.
        click(row(list, 0, R.id.item_icon_container));
        assertTrue(adapter.player.isPlaying());
        assertEquals(View.VISIBLE, row(list, 0, R.id.item_equalizer).getVisibility());
        assertEquals(View.GONE, row(list, 0, R.id.item_play).getVisibility());

        search.collapseActionView();
        // Closing the search brings back both rows and stops the preview.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(adapter.player.isPlaying());
    }

    @Test
    public void pickedColourIsStoredAndUsedBySpeedScreenAndFloatingView() {
        CustomColor colors = host.open(CustomColor.class, null).get();
        click(colors.findViewById(R.id.pref_normal_text_color));
        // Entry 3 of the colour list is the one stored as green.
        clickItem(latestDialog().getListView(), 3);
        assertEquals(Color.GREEN, Prefs.getInt(Prefs.PrefKeys.speedometerNormalTextColor, 0));

        SpeedDisplay screen = host.grantLocation().gps(true).launch().get();
        assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.speed)).getCurrentTextColor());
        // Lets the service draw its floating view over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        GpsService service = host.service.get();
        service.showFloatingView();
        assertEquals(Color.GREEN, service.speedText.getCurrentTextColor());
        // a colour changed while the screen shows is applied at once
        Prefs.putInt2(Prefs.PrefKeys.speedometerBackgroundColor, Color.BLUE);
        Prefs.putInt2(Prefs.PrefKeys.speedometerNormalTextColor, Color.YELLOW);
        assertEquals(Color.YELLOW, ((TextView) screen.findViewById(R.id.speed)).getCurrentTextColor());
    }

    private static History trip(int daysAgo, int hour, double distance) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // Today minus daysAgo at the given hour; minutes and seconds stay as they are now, so two
        // trips on the same day differ by their hours.
        start.set(Calendar.HOUR_OF_DAY, hour);
        History history = new History();
        history.setStartTime(start.getTimeInMillis());
        // Each trip lasts ten minutes.
        history.setEndTime(start.getTimeInMillis() + 600000);
        history.setDistance(distance);
        // 20, 5 and 10 m/s appear as 72, 18 and 36 km/h in the share text.
        history.setMaxSpeed(20);
        history.setMinSpeed(5);
        history.setAvgSpeed(10);
        return history;
    }

    @Test
    public void historiesListNewestFirstUnderDatesShareSelectAndDelete() {
        HistoryDatabase db = HistoryDatabase.getInstance(host.app);
        // Yesterday's trip is inserted first, so the newest-first order checked below comes from
        // the list and not from insert order.
        db.insertHistory(trip(1, 9, 2500));
        db.insertHistory(trip(0, 10, 1500));
        db.insertHistory(trip(0, 12, 800));
        Histories histories = host.open(Histories.class, null).get();
        AndroidHost.idle();
        RecyclerView list = histories.findViewById(R.id.recycler_view);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        // Two days give two headers and three trips, 5 items.
        assertEquals(5, adapter.getItemCount());
        assertTrue(adapter.isCategoryAt(0));
        // The 12 o'clock trip comes before the 10 o'clock one on the same day.
        assertEquals(800, ((History) adapter.getItem(1)).getDistance(), 0);
        assertEquals(1500, ((History) adapter.getItem(2)).getDistance(), 0);
        assertTrue(adapter.isCategoryAt(3));

        click(row(list, 1, R.id.iv_share));
        Intent share = shadowOf(histories).getNextStartedActivity();
        // The chooser wraps the send intent, so the text is read from its EXTRA_INTENT.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Distance 800 m\nMax 72 km/h\nMin 18 km/h\nAvg 36 km/h"));

        // The long press starts selection mode and selects the 800 m trip.
        layout(list).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals(View.VISIBLE, row(list, 1, R.id.check_box).getVisibility());
        shadowOf(histories).clickMenuItem(R.id.action_delete);
        // Only the selected trip left the database.
        assertEquals(2, new ListLoadTask(host.app, null).loadList().size());
        // One row fewer; today's header stays because the 1500 m trip is still there.
        assertEquals(4, adapter.getItemCount());

        // Starts selection again on a row; select all then covers every trip, and delete empties
        // the database.
        layout(list).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(histories).clickMenuItem(R.id.action_select_all);
        shadowOf(histories).clickMenuItem(R.id.action_delete);
        assertTrue(new ListLoadTask(host.app, null).loadList().isEmpty());
        // With no trips, the empty view shows in place of the list.
        assertEquals(View.VISIBLE, histories.findViewById(R.id.empty_content).getVisibility());
    }

    @Test
    public void helpImageOpensInADialog() {
        Help help = host.open(Help.class, null).get();
        ImageView image = help.findViewById(R.id.help_speed_screen);
        click(image);
        AlertDialog dialog = latestDialog();
        ImageView big = (ImageView) find(dialog.getWindow().getDecorView(),
                v -> v instanceof ImageView && v.hasOnClickListeners());
        // The dialog shows the same drawable object, not a copy.
        assertSame(image.getDrawable(), big.getDrawable());
        // Clicking the enlarged image closes the dialog.
        click(big);
        assertFalse(dialog.isShowing());
    }
}
