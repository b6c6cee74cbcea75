/*
 * Lists recorded trips in a RecyclerView, newest first and grouped under date headers. items mixes
 * String headers and History entries; getItemViewType maps entries to view type 0 and everything
 * else to 1, and onCreateViewHolder and onBindViewHolder split on the same test. setHistories
 * builds that list, and removeItem keeps it consistent by also dropping a header left with no
 * entries. A selection mode adds checkboxes whose state lives in selectedItems. Clicks, long
 * clicks and shares go to a HistoryActionListener, and the share text is read back from the row's
 * bound views.
 */
package app.ui.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.model.History;
import com.ralroza.gpsspeedometer.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Date strings and History entries in display order; each header sits right before its day's
     * first entry.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    /**
     * Entries ticked in selection mode; membership is tested with equals, while removeItem and
     * toggleSelection find rows by id.
     */
    public final ArrayList<History> selectedItems = new ArrayList<>();
    public final Context context;
    public HistoryActionListener listener;
    /**
     * When true, rows show a checkbox instead of the share icon.
     */
    public boolean selectionMode;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The arguments are swapped in Long.compare so that later start times sort first: 2000 comes
     * before 1000.
     */
    public static int compareByTimeDesc(History h1, History h2) {
        return Long.compare(h2.getStartTime(), h1.getStartTime());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a History, including the null for an out-of-range position, gets
        // the header type.
        return (getItem(position) instanceof History) ? 0 : 1;
    }

    public Object getItem(int position) {
        // Returns null instead of throwing for positions outside the list, which lets removeItem
        // probe pos - 1 and pos + 1 at the edges.
        return (position >= 0 && position <= items.size() - 1) ? items.get(position) : null;
    }

    public boolean isCategoryAt(int position) {
        return getItem(position) instanceof String;
    }

    public boolean containsItem(@NonNull History item) {
        for (int pos = 0; pos < getItemCount(); pos++) {
            if (item.equals(getItem(pos))) {
                return true;
            }
        }
        return false;
    }

    public final void handleClick(History item, View view) {
        if (listener != null) {
            listener.onItemClick(view, item);
        }
    }

    public final boolean handleLongClick(History item, View view) {
        return listener != null &&
                listener.onItemLongClick(view, item);
    }

    public final void handleShare(HistoryViewHolder holder, View view) {
        if (listener != null) {
            // The text is taken from the views as bound, so it has the same units and labels shown
            // on screen, one value per line.
            StringBuilder builder = new StringBuilder()
                    .append(holder.timeView.getText()).append("\n")
                    .append(holder.distanceView.getText()).append("\n")
                    .append(holder.maxSpeedView.getText()).append("\n")
                    .append(holder.minSpeedView.getText()).append("\n")
                    .append(holder.avgSpeedView.getText()).append("\n");
            listener.onShare(view, builder.toString());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parentView, int viewType) {
        if (viewType == 0) {
            return new HistoryViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_history, parentView, false));
        } else {
            return new CategoryViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_category, parentView, false));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof History) {
            bindHistory((HistoryViewHolder) holder, (History) item);
        } else {
            bindCategory((CategoryViewHolder) holder, (String) item);
        }
    }

    /**
     * Headers alone do not count: a list holding only date strings is reported empty.
     */
    public boolean isEmpty() {
        int count = getItemCount();
        if (count == 0) {
            return true;
        } else {
            for (int position = 0; position < count; position++) {
                if (getItem(position) instanceof History) {
                    return false;
                }
            }
            return true;
        }
    }

    // Removes the entry and, when it was the only one under its date header, the header too.
    public final void removeItem(@NonNull History item) {
        // Scans from the end and stops at the first entry with the same id.
        for (int pos = getItemCount() - 1; pos >= 0; pos--) {
            try {
                if (getItem(pos) instanceof History && ((History) getItem(pos)).getId() == item.getId()) {
                    // The header goes too when the entry sits between two headers, or is the last
                    // item right after a header. With [D1, A, D2, B], removing A at 1 removes
                    // positions 1 and 0, and removing B at 3 removes positions 3 and 2.
                    if ((pos < getItemCount() - 1 && isCategoryAt(pos + 1) && isCategoryAt(pos - 1)) ||
                            (pos == getItemCount() - 1 && isCategoryAt(pos - 1))) {
                        // Removing pos first keeps pos - 1 pointing at the header; the range
                        // notification then starts at the header.
                        items.remove(pos);
                        items.remove(pos - 1);
                        notifyItemRangeRemoved(pos - 1, 2);
                    } else {
                        items.remove(pos);
                        notifyItemRemoved(pos);
                    }
                    return;
                }
            } catch (Exception e) {
                // A failure is printed and the scan goes on to earlier positions.
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public final void bindCategory(CategoryViewHolder holder, String title) {
        holder.titleView.setText(title);
    }

    @SuppressLint("SetTextI18n")
    public final void bindHistory(HistoryViewHolder holder, History h) {
        holder.timeView.setText(String.format(Locale.getDefault(), "%s - %s",
                DateFormat.getTimeInstance().format(h.getStartTime()),
                DateFormat.getTimeInstance().format(h.getEndTime())));
        // The share icon and checkbox swap places in selection mode; outside it the box is
        // unchecked, so a recycled holder keeps no stale tick.
        holder.shareIcon.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
        holder.checkBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(this.selectionMode && selectedItems.contains(h));
        double distance;
        double maxSpeed;
        double minSpeed;
        double avgSpeed;
        String distanceUnit;
        String speedUnit;
        // Uses miles and mph when that setting is on; otherwise speeds use km/h, and the distance
        // is shown in kilometres from the value Utils.kmToM(1.0) gives upward and in raw metres
        // below it.
        if (Utils.isSpeedUnitMph()) {
            distance = Utils.mToMiles(h.getDistance());
            distanceUnit = context.getString(R.string.distance_unit_mi);
            maxSpeed = Utils.msToMph(h.getMaxSpeed());
            minSpeed = Utils.msToMph(h.getMinSpeed());
            avgSpeed = Utils.msToMph(h.getAvgSpeed());
            speedUnit = context.getString(R.string.speed_unit_mph);
        } else {
            if (h.getDistance() >= Utils.kmToM(1.0)) {
                distanceUnit = context.getString(R.string.distance_unit_km);
                distance = Utils.mToKm(h.getDistance());
            } else {
                distanceUnit = context.getString(R.string.distance_unit_m);
                distance = h.getDistance();
            }
            maxSpeed = Utils.msToKmh(h.getMaxSpeed());
            minSpeed = Utils.msToKmh(h.getMinSpeed());
            avgSpeed = Utils.msToKmh(h.getAvgSpeed());
            speedUnit = context.getString(R.string.speed_unit_kmh);
        }
        // Each line reads label, then Utils.formatDecimal of the value, then the unit string
        // chosen above.
        holder.distanceView.setText(String.format(Locale.getDefault(),
                "%1$s %2$s %3$s", context.getString(R.string.distance),
                Utils.formatDecimal(distance), distanceUnit));
        holder.maxSpeedView.setText(String.format(Locale.getDefault(), "%1$s %2$s %3$s",
                context.getString(R.string.max), Utils.formatDecimal(maxSpeed), speedUnit));
        holder.minSpeedView.setText(String.format(Locale.getDefault(), "%1$s %2$s %3$s",
                context.getString(R.string.min), Utils.formatDecimal(minSpeed), speedUnit));
        holder.avgSpeedView.setText(String.format(Locale.getDefault(), "%1$s %2$s %3$s",
                context.getString(R.string.avg), Utils.formatDecimal(avgSpeed), speedUnit));
        // Listeners are reset on every bind because a recycled holder can show a different entry.
        holder.itemView.setOnClickListener(view -> handleClick(h, view));
        holder.itemView.setOnLongClickListener(view -> handleLongClick(h, view));
        holder.shareIcon.setOnClickListener(view -> handleShare(holder, view));
    }

    public void removeSelected() {
        // Each selected entry is removed by id, along with any header it leaves empty;
        // selectedItems itself is not emptied here.
        for (History history : selectedItems) {
            removeItem(history);
        }
    }

    public void setSelectionMode(boolean select) {
        // A full rebind, so every visible row swaps its share icon and checkbox.
        this.selectionMode = select;
        notifyDataSetChanged();
    }

    // Sorts newest first and inserts a date header before each day's first entry.
    @SuppressLint("NotifyDataSetChanged")
    public void setHistories(@NonNull List<History> histories) {
        this.items.clear();
        // Sorts the caller's list in place. Because same-day entries end up next to each other,
        // the contains check adds each date string once: an evening and a morning trip on one day
        // plus one trip the day before give [that day, evening, morning, earlier day, trip].
        Collections.sort(histories, HistoryAdapter::compareByTimeDesc);
        for (History history : histories) {
            String date = DateFormat.getDateInstance().format(history.getStartTime());
            if (!this.items.contains(date)) {
                this.items.add(date);
            }
            this.items.add(history);
        }
        notifyDataSetChanged();
    }

    public void setListener(HistoryActionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectAll(boolean select) {
        // Clears first, so passing false deselects everything, while passing true ticks every
        // History in the list.
        this.selectedItems.clear();
        if (select) {
            for (int pos = 0; pos < this.getItemCount(); pos++) {
                if (this.getItem(pos) instanceof History) {
                    this.selectedItems.add((History) this.getItem(pos));
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so later toggles show through it.
     */
    public List getSelectedItems() {
        return this.selectedItems;
    }

    public void toggleSelection(@NonNull History item) {
        // The row is found by id; an entry not in the list changes nothing, and otherwise only its
        // own row is rebound.
        int position = -1;
        for (int pos = 0; pos < this.getItemCount(); pos++) {
            if (this.getItem(pos) instanceof History && ((History) this.getItem(pos)).getId() == item.getId()) {
                position = pos;
                break;
            }
        }
        if (position != -1) {
            // Adds or removes by equals, so repeated calls flip the same entry between ticked and
            // unticked.
            if (!selectedItems.contains(item)) {
                this.selectedItems.add(item);
            } else {
                this.selectedItems.remove(item);
            }
            this.notifyItemChanged(position);
        }
    }

    public void toggleSelectAll() {
        int count = 0;
        for (int pos = 0; pos < this.getItemCount(); pos++) {
            if (this.getItem(pos) instanceof History) {
                count++;
            }
        }
        // Selects all unless every entry is already ticked: with 3 entries and 2 ticked it ticks
        // all 3, and with 3 ticked it clears them.
        this.selectAll(this.selectedItems.size() < count);
    }

    /**
     * Callbacks for row taps, long taps (whose return value becomes the long-click result) and the
     * share icon, which receives the prepared text.
     */
    public interface HistoryActionListener {
        void onItemClick(View view, History item);

        boolean onItemLongClick(View view, History item);

        void onShare(View view, String text);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_category);
        }
    }

    /**
     * Holds an entry row's views, looked up once when the holder is created.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView distanceView;
        public TextView maxSpeedView;
        public TextView minSpeedView;
        public TextView avgSpeedView;
        public ImageView shareIcon;
        public CheckBox checkBox;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.check_box);
            timeView = itemView.findViewById(R.id.tv_time);
            distanceView = itemView.findViewById(R.id.tv_distance);
            maxSpeedView = itemView.findViewById(R.id.tv_max_speed);
            minSpeedView = itemView.findViewById(R.id.tv_min_speed);
            avgSpeedView = itemView.findViewById(R.id.tv_avg_speed);
            shareIcon = itemView.findViewById(R.id.iv_share);
        }
    }
}
