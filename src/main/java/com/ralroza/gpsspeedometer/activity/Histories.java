/*
 * Shows saved trips in a RecyclerView fed by HistoryAdapter and loads them off the main thread
 * with ListLoadTask, which calls onListLoaded with the result. The activity listens to the
 * adapter's clicks: a long press turns on selection mode and rebuilds the options menu so delete
 * and select-all appear, while plain clicks toggle a row only in that mode. Deleting removes the
 * selected trips from HistoryDatabase first, then from the adapter, then leaves selection mode and
 * shows the empty view if no trips remain.
 */
package com.ralroza.gpsspeedometer.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.model.History;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.List;

import app.storage.HistoryDatabase;
import app.storage.ListLoadTask;
import app.ui.list.HistoryAdapter;

/**
 * Lists the saved trips under date headers. A long press starts selection; the menu then deletes
 * the selected trips or selects them all.
 */
public class Histories extends BaseActivity implements HistoryAdapter.HistoryActionListener {
    public RecyclerView recyclerView;
    public TextView emptyView;
    public CircularProgressIndicator progressBar;
    public HistoryAdapter adapter;
    /**
     * Kept so onDestroy can cancel a load that is still running when the screen goes away.
     */
    public AsyncTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_content);
        progressBar = findViewById(R.id.progress_bar);

        adapter = new HistoryAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadTask = new ListLoadTask(this, this::onListLoaded).execute();
    }

    @SuppressWarnings("unchecked")
    private void onListLoaded(List records) {
        adapter.setHistories(records);
        progressBar.hide();
        // Runs after the adapter has the list, since isEmpty reads its contents.
        updateEmptyState();
    }

    private void updateEmptyState() {
        // The list and the empty view are switched opposite each other, so exactly one of them
        // shows.
        recyclerView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, History item) {
        // Outside selection mode a plain click changes nothing here.
        if (adapter.selectionMode) {
            adapter.toggleSelection(item);
        }
    }

    @Override
    public boolean onItemLongClick(View view, History item) {
        if (!adapter.selectionMode) {
            adapter.setSelectionMode(true);
            // Makes onCreateOptionsMenu run again so the delete and select-all items become
            // visible.
            invalidateOptionsMenu();
        }
        // The pressed row is toggled even when selection mode was already on, so a long press on a
        // selected row deselects it.
        adapter.toggleSelection(item);
        return true;
    }

    @Override
    public void onShare(View view, String text) {
        // The chooser wraps the send intent, so the plain text sits under EXTRA_INTENT of the
        // intent that is started.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, text)
                .setType("text/plain"), getString(R.string.share_via)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.histories, menu);
        // Both items show only in selection mode; every change of that mode is followed by
        // invalidateOptionsMenu, which rebuilds the menu.
        menu.findItem(R.id.action_delete).setVisible(adapter.selectionMode);
        menu.findItem(R.id.action_select_all).setVisible(adapter.selectionMode);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // The database rows go first, while getSelectedItems still returns the selection; the
            // adapter then drops the same rows.
            HistoryDatabase.getInstance(this).deleteHistories(adapter.getSelectedItems());
            adapter.removeSelected();
            adapter.selectAll(false);
            adapter.setSelectionMode(false);
            invalidateOptionsMenu();
            updateEmptyState();
            return true;
        } else if (item.getItemId() == R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the worker; loadHistories also checks isCancelled on each row
        // and stops.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
