/*
 * Lets the user pick an audio file and hands it back to the caller as the activity result. After a
 * storage or media-audio permission request, a background load task fills a grid adapter, hides
 * the progress indicator and switches between the list and the empty view. A search action filters
 * the adapter and stops any playback on each change. Closing the screen cancels the load and
 * releases the adapter's player.
 */
package com.ralroza.gpsspeedometer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AudioLoadTask;
import app.storage.PermissionHelper;
import app.ui.list.AudioAdapter;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.model.AudioDetail;
import com.ralroza.gpsspeedometer.util.Utils;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;

public class AudioSelector extends BaseActivity {
    public RecyclerView recyclerView;
    public TextView emptyView;
    public CircularProgressIndicator progressBar;
    public AudioAdapter adapter;
    public PermissionHelper permissionRequester;
    /**
     * Kept so onDestroy can cancel a load still running; it stays null until permission is
     * granted.
     */
    public AsyncTask loadTask;

    /**
     * Compares display width with height: 1080x2340 gives 1 column and 2340x1080 gives 2; a square
     * display also gives 2, since its width is not less than its height.
     */
    public final int getSpanCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels < metrics.heightPixels ? 1 : 2;
    }

    public final void onAudioSelected(View v, AudioDetail audio) {
        final Intent intent = Utils.createAudioIntent(audio);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Does the same as a short click and returns the audio as the result; returning true marks the
     * long click as consumed.
     */
    public final boolean onAudioLongSelected(View v, AudioDetail audio) {
        final Intent intent = Utils.createAudioIntent(audio);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    /**
     * Shows exactly one of the list and the empty message, based on whether the adapter currently
     * holds any item.
     */
    public final void updateEmptyState() {
        recyclerView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every request code to the permission helper's settings-result handling.
        permissionRequester.handleSettingsResult(requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the column count when the configuration changes; the cast relies on the
        // GridLayoutManager set in onCreate.
        super.onConfigurationChanged(newConfig);
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(getSpanCount());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_content);
        progressBar = findViewById(R.id.progress_bar);

        // Configure adapter
        adapter = new AudioAdapter(this);
        adapter.setClickListener(this::onAudioSelected);
        adapter.setLongClickListener(this::onAudioLongSelected);
        recyclerView.setAdapter(adapter);
        // The starting column count comes from the display's current shape, and
        // onConfigurationChanged updates it later.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        recyclerView.setHasFixedSize(true);

        // Load data
        permissionRequester = new PermissionHelper(this);
        permissionRequester.setShowRationale(true);
        permissionRequester.setDeniedTitle(R.string.external_storage_permission);
        // The permission depends on API level: READ_MEDIA_AUDIO from Tiramisu on,
        // READ_EXTERNAL_STORAGE below it. A denial finishes the activity without setting a result.
        permissionRequester.requestPermissions(new PermissionHelper.PermissionCallback() {
            // Used as the load task's result callback. updateEmptyState must run after setItems so
            // that it reads the new contents.
            private void applyItems(ArrayList<AudioDetail> items) {
                adapter.setItems(items);
                progressBar.hide();
                updateEmptyState();
            }

            @Override
            public void onGranted() {
                // Uses the application context, and keeps the returned task so onDestroy can
                // cancel it.
                loadTask = new AudioLoadTask(getApplicationContext(), this::applyItems).execute();
            }

            @Override
            public void onDenied() {
                finish();
            }
        }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_bar, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) menuItem.getActionView();
        // Lets the search field stretch to the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change stops preview playback before filtering again, then scrolls to
                // the top so the first match is in view.
                adapter.stopPlayback();
                adapter.filter(newText);
                recyclerView.scrollToPosition(0);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, because
                // filtering already happens as the text changes.
                return false;
            }
        };
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Detaches the text listener before resetting, so query changes made while
                // collapsing no longer reach filter.
                searchView.setOnQueryTextListener(null);
                adapter.stopPlayback();
                adapter.resetFilter();
                updateEmptyState();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The listener is attached only while the search is expanded, and the empty
                // message stays hidden at the start of a search.
                searchView.setOnQueryTextListener(queryTextListener);
                adapter.stopPlayback();
                adapter.filter(null);
                emptyView.setVisibility(View.GONE);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancels a load still in progress, with interruption, before the adapter's player is
        // released.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        adapter.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to the permission helper so it can finish the request started in
        // onCreate.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
