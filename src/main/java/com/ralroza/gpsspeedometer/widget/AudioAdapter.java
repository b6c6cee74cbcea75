/*
 * Shows a searchable, sorted list of audio clips, each with a tap-to-preview button.
 * setAudioDetails stores the full list in allItems and copies it into the SortedList items, which
 * is what the RecyclerView actually displays; setFilter and clearFilter rebuild items from
 * allItems. The SortedList callbacks turn every insertion, removal, move and change into the
 * matching adapter notification. One AudioPlayer is shared by all rows, and playingDetail marks
 * the row that shows the animated equalizer instead of the play icon; it is cleared when playback
 * completes or stopPlayback is called. Callers should invoke releasePlayer when the adapter is no
 * longer used.
 */
package com.ralroza.gpsspeedometer.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralroza.common.DurationFormatter;
import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.model.AudioDetail;
import com.ralroza.gpsspeedometer.util.AudioPlayer;
import com.ralroza.gpsspeedometer.util.AudioSettings;
import com.ralroza.gpsspeedometer.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    /**
     * The unfiltered source list; items only ever holds a subset of these entries, in sorted
     * order.
     */
    private ArrayList<AudioDetail> allItems = new ArrayList<>();

    /**
     * Order comes from AudioDetail.compareWith; rows count as the same item when their ids match
     * and as unchanged when equals holds, which decides whether a change or a move is reported.
     */
    private SortedList<AudioDetail> items = new SortedList<>(AudioDetail.class,
            new SortedList.Callback<AudioDetail>() {

                @Override
                public int compare(AudioDetail o1, AudioDetail o2) {
                    return o1.compareWith(o2);
                }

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
                public boolean areContentsTheSame(AudioDetail oldItem, AudioDetail newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(AudioDetail item1, AudioDetail item2) {
                    return item1.getId() == item2.getId();
                }
            });

    private Context context;

    private TextAppearanceSpan highlightSpan;

    private OnItemClickListener itemClickListener;

    private OnItemLongClickListener itemLongClickListener;

    private String filter;

    /**
     * The clip whose row shows the equalizer; null when nothing is marked as playing. Rows are
     * matched to it by id, not by reference.
     */
    private AudioDetail playingDetail;

    private AudioPlayer player;

    public AudioAdapter(Context context) {
        this.context = context;
        player = new AudioPlayer(context);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When a clip finishes on its own, the row switches back to the play icon.
                clearPlayingItem();
            }
        });
        // Volume comes from the stored setting, with 50 used when none has been saved.
        player.setVolume(AudioSettings.getInt(AudioSettings.Key.VOLUME, 50));
    }

    private void clearPlayingItem() {
        if (playingDetail != null) {
            // The position is taken before playingDetail is cleared, because indexOf needs the old
            // value to find the row to redraw.
            int position = items.indexOf(playingDetail);
            playingDetail = null;
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        final AudioDetail detail = items.get(position);

        // A recycled holder may have shown the equalizer before, so both branches set both views'
        // visibility.
        if (playingDetail != null && playingDetail.getId() == detail.getId()) {
            holder.play.setVisibility(View.GONE);
            holder.equalizer.setVisibility(View.VISIBLE);
            ((AnimationDrawable)holder.equalizer.getDrawable()).start();
        } else {
            holder.play.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
        }

        // Listeners are recreated on every bind so that each captures the detail for the current
        // position.
        holder.iconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: nothing marked yet, so mark this row and play; another row marked,
                // so redraw both rows and play this clip; this row marked but the player idle, so
                // start it again. Tapping the row that is already playing does nothing.
                if (playingDetail == null) {
                    playingDetail = detail;
                    notifyItemChanged(items.indexOf(playingDetail));
                    player.play(playingDetail.getPath());
                } else if (playingDetail.getId() != detail.getId()) {
                    int oldPosition = items.indexOf(playingDetail);
                    int position = items.indexOf(detail);
                    playingDetail = detail;
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(position);
                    player.play(playingDetail.getPath());
                } else if (!player.isPlaying()) {
                    player.play(playingDetail.getPath());
                }
            }
        });

        holder.title.setText(highlightText(detail.getTitle()));
        // The duration is formatted and joined with the info text, for example "<duration> -
        // <info>", and the whole string can be highlighted, not only the title.
        holder.description.setText(highlightText(DurationFormatter.format(detail.getDuration()) + " - "
                                                         + detail.getInfo()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, detail);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns false when no listener is set, so the long press is not consumed.
                return itemLongClickListener != null
                        && itemLongClickListener.onItemLongClick(view, detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    // Highlights the last occurrence of the current filter, ignoring case.
    private Spannable highlightText(String text) {
        Spannable span = new SpannableString(TextUtils.isEmpty(text) ? "" : text);
        if (!TextUtils.isEmpty(filter)) {
            // Matching is case-insensitive and marks only the last occurrence; for example filter
            // "ab" in "Ab-ab" highlights characters 3 to 5. regionMatches ignores case letter by
            // letter, so the positions are the text's own.
            int index = text.length() - filter.length();
            while (index >= 0 && !text.regionMatches(true, index, filter, 0, filter.length())) {
                index--;
            }
            if (index >= 0) {
                span.setSpan(getHighlightSpan(), index, index + filter.length(),
                             Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    private TextAppearanceSpan getHighlightSpan() {
        // Built once on first use and then shared by every highlighted row.
        if (highlightSpan == null) {
            // A single empty state set matches every view state, so the accent colour applies
            // whatever the state; the size of -1 leaves the text size unchanged.
            ColorStateList primary = new ColorStateList(new int[][] {new int[0]},
                                                        new int[] { ContextCompat.getColor(context,
                                                                                           R.color.colorAccent) });
            highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, primary, null);
        }
        return highlightSpan;
    }

    /**
     * Rebuilds the visible list from allItems, keeping titles that contain the filter regardless
     * of case; for example "ab" matches "Cab". Batching makes the SortedList send its adapter
     * notifications together when endBatchedUpdates runs.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        items.beginBatchedUpdates();
        items.clear();
        if (!TextUtils.isEmpty(filter)) {
            for (AudioDetail detail : allItems) {
                if (detail.getTitle().toUpperCase().contains(filter.toUpperCase())) {
                    items.add(detail);
                }
            }
        }
        items.endBatchedUpdates();
    }

    /**
     * Drops the filter and shows every entry again; highlightText stops marking text because
     * filter is null.
     */
    public void clearFilter() {
        filter = null;
        items.clear();
        items.addAll(allItems);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Both lists are replaced; notifyDataSetChanged redraws every row on top of the per-change
     * notifications from the SortedList.
     */
    public void setAudioDetails(@NonNull List<AudioDetail> items) {
        allItems.clear();
        allItems.addAll(items);
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void releasePlayer() {
        player.release();
    }

    /**
     * The playing row is cleared even if the player had already stopped, so the equalizer never
     * stays visible.
     */
    public void stopPlayback() {
        if (player.isPlaying()) {
            player.stop();
        }
        clearPlayingItem();
    }

    /**
     * A non-static inner class because the constructor needs the adapter's context for the divider
     * colour.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_icon_container)
        RelativeLayout iconContainer;
        @BindView(R.id.item_play)
        ImageView play;
        @BindView(R.id.item_equalizer)
        ImageView equalizer;
        @BindView(R.id.item_title)
        TextView title;
        @BindView(R.id.item_description)
        TextView description;
        @BindView(R.id.item_divider)
        View divider;

        AudioViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The divider colour follows the current theme, using the dark divider colour when a
            // dark theme is active.
            divider.setBackgroundColor(ContextCompat.getColor(context,
                                                              Utils.isDarkTheme() ? R.color.dark_divider
                                                                      : R.color.divider));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, AudioDetail detail);
    }

    public interface OnItemLongClickListener {
        /**
         * The returned value tells the row whether the long press was handled.
         */
        boolean onItemLongClick(View itemView, AudioDetail detail);
    }
}
