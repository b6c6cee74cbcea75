/*
 * Shows a searchable, sorted list of audio tracks in a RecyclerView and lets one track at a time
 * be previewed through a RingtonePlayer. The full set lives in allItems, while displayedItems, a
 * SortedList, holds the rows on screen and forwards its own changes as adapter notifications.
 * filter narrows displayedItems to titles containing the query and stores it, so that bindItem can
 * bold the last match through highlight. selectedAudio marks the playing row: handlePlayClick sets
 * it and starts playback, and clearSelection resets it when a track completes or stopPlayback
 * runs. The player is created in the constructor and freed only by releasePlayer.
 */
package app.ui.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.model.AudioDetail;
import com.ralroza.gpsspeedometer.util.Prefs;

import java.util.ArrayList;
import java.util.List;

import format.DurationFormatter;
import app.storage.RingtonePlayer;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
    public final Context context;
    public final RingtonePlayer player;
    /**
     * Unfiltered copy of the items from setItems; filter and resetFilter rebuild displayedItems
     * from it.
     */
    public final ArrayList<AudioDetail> allItems = new ArrayList<>();
    /**
     * Rows on screen, kept in AudioDetail.compareTo order; each insert, remove, move or change is
     * forwarded to the matching notify call, so edits to this list update the RecyclerView by
     * themselves.
     */
    public final SortedList<AudioDetail> displayedItems = new SortedList<>(AudioDetail.class, new SortedList.Callback<AudioDetail>() {
        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        public boolean areItemsTheSame(AudioDetail item1, AudioDetail item2) {
            // Rows count as the same item when their ids match; areContentsTheSame then uses
            // equals to decide whether the row must be rebound.
            return item1.getId() == item2.getId();
        }

        @Override
        public boolean areContentsTheSame(AudioDetail oldItem, AudioDetail newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public int compare(AudioDetail o1, AudioDetail o2) {
            return o1.compareTo(o2);
        }
    });

    /**
     * Last query given to filter, or null after resetFilter; highlight reads it on every bind.
     */
    public String searchQuery;
    /**
     * Item whose row shows the equalizer instead of the play icon; rows are matched to it by id,
     * not by reference.
     */
    public AudioDetail selectedAudio;
    public AudioItemClickListener clickListener;
    public AudioItemLongClickListener longClickListener;
    /**
     * Created on first use by getHighlightSpan and then reused for every highlighted text.
     */
    public TextAppearanceSpan highlightSpan;

    public AudioAdapter(Context context) {
        this.context = context;
        this.player = new RingtonePlayer(context);
        // When a track finishes on its own, the selection is cleared so its row goes back to the
        // play icon.
        player.setOnCompletionListener(this::onPlaybackComplete);
        // Volume comes from preferences, with 50 when none is stored.
        player.setVolume(Prefs.getInt(Prefs.PrefKeys.soundVolume, 50));
    }

    public void releasePlayer() {
        player.release();
    }

    /**
     * allItems keeps the caller's order while displayedItems is re-sorted; the final
     * notifyDataSetChanged rebinds every row on top of the callback notifications.
     */
    public void setItems(List<AudioDetail> items) {
        allItems.clear();
        allItems.addAll(items);
        displayedItems.clear();
        displayedItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setClickListener(AudioItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(AudioItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    // An empty query leaves the list empty; resetFilter() shows all items again.
    public void filter(String query) {
        searchQuery = query;
        // Batching holds back the callback until endBatchedUpdates, so the clear and all the adds
        // reach the RecyclerView as merged notifications.
        displayedItems.beginBatchedUpdates();
        displayedItems.clear();
        if (!TextUtils.isEmpty(query)) {
            for (AudioDetail item : allItems) {
                // Case-insensitive substring test on the title: the query "ro" matches "Rock
                // Anthem".
                if (item.getTitle().toUpperCase().contains(query.toUpperCase())) {
                    displayedItems.add(item);
                }
            }
        }
        displayedItems.endBatchedUpdates();
    }

    public final TextAppearanceSpan getHighlightSpan() {
        if (highlightSpan == null) {
            // Bold text in colorSecondary; the size -1 and null family leave those as the TextView
            // sets them, and the single empty state set makes the color apply in every view state.
            highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1,
                    new ColorStateList(new int[][]{new int[]{}}, new int[]{
                            ContextCompat.getColor(context, R.color.colorSecondary)
                    }), null);
        }
        return highlightSpan;
    }

    public final Spannable highlight(String text) {
        Spannable wordToSpan = new SpannableString(
                TextUtils.isEmpty(text) ? "" : text);
        if (!TextUtils.isEmpty(searchQuery)) {
            // Only the last match is marked. In "la la", the query "la" highlights positions 3 to
            // 5. regionMatches ignores case letter by letter, so the positions are the text's own.
            int start = text.length() - searchQuery.length();
            while (start >= 0 && !text.regionMatches(true, start, searchQuery, 0, searchQuery.length())) {
                start--;
            }
            // start ends at -1 when the query is longer than the text or never matches, and then
            // the text comes back with no span.
            if (start >= 0) {
                int end = start + searchQuery.length();
                wordToSpan.setSpan(getHighlightSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return wordToSpan;
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    /**
     * True when the data or the current filter leaves no displayed rows.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public final void handleItemClick(AudioDetail item, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, item);
        }
    }

    public final boolean handleItemLongClick(AudioDetail item, View view) {
        return longClickListener != null && longClickListener.onItemLongClick(view, item);
    }

    public final void onPlaybackComplete(MediaPlayer player) {
        clearSelection();
    }

    /**
     * Tapping a new track moves the equalizer to its row and plays it; tapping the selected track
     * plays it again only if playback has stopped, so a tap while it plays does nothing.
     */
    public final void handlePlayClick(AudioDetail item, View view) {
        if (selectedAudio == null) {
            selectedAudio = item;
            notifyItemChanged(displayedItems.indexOf(item));
            player.playUri(selectedAudio.getUri());
        } else {
            if (selectedAudio.getId() != item.getId()) {
                // Both indexes are found before selectedAudio changes, so the old row can still be
                // located and rebound to its play icon.
                int oldSelection = displayedItems.indexOf(selectedAudio);
                int newSelection = displayedItems.indexOf(item);
                selectedAudio = item;
                notifyItemChanged(oldSelection);
                notifyItemChanged(newSelection);
                player.playUri(selectedAudio.getUri());
            } else if (!player.isPlaying()) {
                player.playUri(selectedAudio.getUri());
            }
        }
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parentView, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_audio, parentView, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindItem(AudioViewHolder holder, int position) {
        AudioDetail item = displayedItems.get(position);
        // Matching by id keeps the equalizer on the row even after setItems supplies new instances
        // of the same track.
        if (selectedAudio != null && selectedAudio.getId() == item.getId()) {
            holder.playIcon.setVisibility(View.GONE);
            holder.equalizerIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) holder.equalizerIcon.getDrawable()).start();
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.equalizerIcon.setVisibility(View.GONE);
        }
        // Listeners are set on every bind because a recycled holder may now show another item, and
        // each lambda captures this row's item.
        holder.iconContainer.setOnClickListener(view -> handlePlayClick(item, view));
        holder.titleView.setText(highlight(item.getTitle()));
        // The description, duration then artist, also goes through highlight, so a query found
        // there is bolded even though filter only tested the title.
        holder.descriptionView.setText(highlight(DurationFormatter.format(
                item.getDuration()) + " - " + item.getArtist()));
        holder.itemView.setOnClickListener(view -> handleItemClick(item, view));
        holder.itemView.setOnLongClickListener(view -> handleItemLongClick(item, view));
    }

    public final void clearSelection() {
        if (selectedAudio != null) {
            // The index must be taken while selectedAudio still holds the item; after it is
            // nulled, the rebind shows the play icon.
            int oldSelection = displayedItems.indexOf(selectedAudio);
            selectedAudio = null;
            notifyItemChanged(oldSelection);
        }
    }

    public void stopPlayback() {
        // Only a playing track is stopped; the selection is cleared either way.
        if (player.isPlaying()) {
            player.stop();
        }
        clearSelection();
    }

    /**
     * Unlike filter, these steps are not batched, so the clear and the add each send their own
     * notifications.
     */
    public void resetFilter() {
        searchQuery = null;
        displayedItems.clear();
        displayedItems.addAll(allItems);
    }

    public interface AudioItemClickListener {
        void onItemClick(View view, AudioDetail item);
    }

    public interface AudioItemLongClickListener {
        boolean onItemLongClick(View view, AudioDetail item);
    }

    /**
     * Looks up the row's views once, so that bindItem can set them without searching again.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout iconContainer;
        public ImageView playIcon;
        public ImageView equalizerIcon;
        public TextView titleView;
        public TextView descriptionView;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            iconContainer = itemView.findViewById(R.id.item_icon_container);
            playIcon = itemView.findViewById(R.id.item_play);
            equalizerIcon = itemView.findViewById(R.id.item_equalizer);
            titleView = itemView.findViewById(R.id.item_title);
            descriptionView = itemView.findViewById(R.id.item_description);
        }
    }
}
