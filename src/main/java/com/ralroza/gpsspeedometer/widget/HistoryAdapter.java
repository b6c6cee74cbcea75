/*
 * Feeds a RecyclerView with one flat list mixing date header strings and History rows, grouped by
 * the day each session started, newest first. setHistories rebuilds that list, and each row's type
 * is read from its element's class. Selection is a separate list plus a mode flag, and changing
 * either redraws rows so checkboxes and share icons follow. Taps go to the listener set through
 * setListener, and removals drop a header left with no entries.
 */
package com.ralroza.gpsspeedometer.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.model.History;
import com.ralroza.gpsspeedometer.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter {
  private final Context context;
  /**
   * Each header directly precedes the rows sharing its date, which removeItem relies on when
   * deciding whether to drop a header.
   */
  private ArrayList<Object> items = new ArrayList<>();
  /**
   * getSelectedItems hands out this same list, not a copy.
   */
  private ArrayList<History> selected = new ArrayList<>();
  private boolean selectionMode;
  private ItemActionListener listener;

  public HistoryAdapter(@NonNull Context context) {
    this.context = context;
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // viewType comes from getItemViewType, so 0 means a History row and anything else a date
    // header.
    return viewType == 0 ? new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false))
        : new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    final Object item = getItem(position);

    if (item instanceof History)
      bindHistory((HistoryViewHolder) holder, (History) item);
    else
      bindCategory(((CategoryViewHolder) holder), (String) item);
  }

  private void bindHistory(HistoryViewHolder holder, History item) {
    final double distance;
    final double minSpeed;
    final double maxSpeed;
    final double avgSpeed;
    final String disUnit;
    final String spdUnit;

    holder.tvTime.setText(
        String.format(Locale.getDefault(), "%s - %s", SimpleDateFormat.getTimeInstance().format(item.getStartTime()),
            SimpleDateFormat.getTimeInstance().format(item.getEndTime())));

    // In selection mode the checkbox replaces the share icon, and it is ticked only when the mode
    // is on and this history is in selected.
    holder.ivShare.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
    holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    holder.checkBox.setChecked(selectionMode && selected.contains(item));

    // Imperial shows miles and mph; metric picks the distance unit by size, so a session of at
    // least kilometersToMeters(1) reads in km and a shorter one in meters, with speeds always in
    // km/h.
    if (Utils.useImperialUnits()) {
      distance = Utils.round(Utils.metersToMiles(item.getDistance()));
      disUnit = context.getString(R.string.distance_unit_mi);

      maxSpeed = Utils.round(Utils.speedToMph(item.getMaxSpeed()));
      minSpeed = Utils.round(Utils.speedToMph(item.getMinSpeed()));
      avgSpeed = Utils.round(Utils.speedToMph(item.getAvgSpeed()));
      spdUnit = context.getString(R.string.speed_unit_mph);
    } else {
      if (item.getDistance() >= Utils.kilometersToMeters(1)) {
        disUnit = context.getString(R.string.distance_unit_km);
        distance = Utils.round(Utils.metersToKilometers(item.getDistance()));
      } else {
        disUnit = context.getString(R.string.distance_unit_m);
        distance = Utils.round(item.getDistance());
      }
      maxSpeed = Utils.round(Utils.speedToKmh(item.getMaxSpeed()));
      minSpeed = Utils.round(Utils.speedToKmh(item.getMinSpeed()));
      avgSpeed = Utils.round(Utils.speedToKmh(item.getAvgSpeed()));
      spdUnit = context.getString(R.string.speed_unit_kmh);
    }
    // Each line is label, number and unit separated by spaces; the share action later copies these
    // texts as shown.
    holder.tvDistance.setText(
        String.format(Locale.getDefault(), "%1$s %2$s %3$s", context.getString(R.string.distance),
            Double.toString(distance), disUnit));

    holder.tvMaxSpeed.setText(
        String.format(Locale.getDefault(), "%1$s %2$s %3$s", context.getString(R.string.max),
            Double.toString(maxSpeed), spdUnit));

    holder.tvMinSpeed.setText(
        String.format(Locale.getDefault(), "%1$s %2$s %3$s", context.getString(R.string.min),
            Double.toString(minSpeed), spdUnit));

    holder.tvAvgSpeed.setText(
        String.format(Locale.getDefault(), "%1$s %2$s %3$s", context.getString(R.string.avg),
            Double.toString(avgSpeed), spdUnit));
  }

  private void bindCategory(CategoryViewHolder holder, String category) {
    holder.category.setText(category);
  }

  @Override public int getItemViewType(int position) {
    return getItem(position) instanceof History ? 0 : 1;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  /**
   * Headers alone don't count: the adapter is empty when no History row is present, even if
   * headers remain.
   */
  public boolean isEmpty() {
    final int size = getItemCount();

    if (size == 0) return true;

    for (int i = 0; i < size; i++)
      if (getItem(i) instanceof History)
        return false;

    return true;
  }

  /**
   * Sorts the caller's list in place, then adds a date header the first time each formatted start
   * date appears. For example, two sessions on one day and one the day before give [day, h1, h2,
   * previous day, h3].
   */
  public void setHistories(List<History> histories) {
    items.clear();

    // sort by start time desc
    Collections.sort(histories, new Comparator() {
      public int compare(Object o1, Object o2) {
        return compareByTimeDesc(((History) o1), (History) o2);
      }

      public int compareByTimeDesc(History o1, History o2) {
        final long t1 = o1.getStartTime();
        final long t2 = o2.getStartTime();

        if (t1 < t2) return 1;
        if (t1 > t2) return -1;

        return 0;
      }
    });

    for (History item : histories) {
      String date = SimpleDateFormat.getDateInstance().format(item.getStartTime());

      if (!items.contains(date))
        items.add(date);

      items.add(item);
    }

    notifyDataSetChanged();
  }

  public List<History> getSelectedItems() {
    return selected;
  }

  /**
   * Each selected history's row is removed by id with its own notification; selected itself is
   * left as it is.
   */
  public void removeSelected() {
    for (History item : selected)
      removeItem(item);
  }

  private void removeItem(History item) {
    // Scans from the end and stops at the first row whose getId matches, so rows are matched by id
    // rather than object identity.
    for (int i = getItemCount() - 1; i >= 0; i--) {
      try {
        if (getItem(i) instanceof History
            && ((History) getItem(i)).getId() == item.getId()) {
          // the category header goes too when this was its only entry
          if ((i < getItemCount() - 1 && isCategoryAt(i + 1) && isCategoryAt(i - 1))
              || (i == getItemCount() - 1 && isCategoryAt(i - 1))) {
            // Index i goes before i - 1 so the header's index is still valid. Example: in [day A,
            // h1, day B, h2], removing h2 at index 3 (last, after a header) drops indexes 3 and 2
            // and sends notifyItemRangeRemoved(2, 2); removing h1 at 1 sees headers at 0 and 2 and
            // drops 1 and 0.
            items.remove(i);
            items.remove(i - 1);
            notifyItemRangeRemoved(i - 1, 2);
          } else {
            items.remove(i);
            notifyItemRemoved(i);
          }

          break;
        }
      } catch (Exception e) {
        // Any exception while checking or removing is printed and the scan moves on to the next
        // lower index.
        e.printStackTrace();
      }
    }
  }

  public boolean isCategoryAt(int position) {
    return getItem(position) instanceof String;
  }

  /**
   * The row is located by id, while contains and remove on selected go through History's equals;
   * if no row matches, the selection is left unchanged and nothing is redrawn.
   */
  public void toggleSelection(History item) {
    int index = -1;

    for (int i = 0; i < getItemCount(); i++) {
      if (getItem(i) instanceof History
          && ((History) getItem(i)).getId() == item.getId()) {
        index = i;
        break;
      }
    }

    if (index != -1) {
      if (!selected.contains(item))
        selected.add(item);
      else
        selected.remove(item);

      notifyItemChanged(index);
    }
  }

  /**
   * Rebuilds selected from scratch, taking every History row when select is true, and redraws all
   * rows.
   */
  public void selectAll(boolean select) {
    selected.clear();

    if (select)
      for (int i = 0; i < getItemCount(); i++) {
        if (getItem(i) instanceof History)
          selected.add((History) getItem(i));
      }

    notifyDataSetChanged();
  }

  /**
   * Selects everything unless selected already holds as many entries as there are histories: with
   * 3 histories and 2 selected it selects all 3, with 3 of 3 it clears.
   */
  public void toggleSelectAll() {
    int historyCount = 0;

    for (int i = 0; i < getItemCount(); i++) {
      if (getItem(i) instanceof History)
        historyCount++;
    }

    selectAll(selected.size() < historyCount);
  }

  public void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;
    notifyDataSetChanged();
  }

  public void setListener(ItemActionListener listener) {
    this.listener = listener;
  }

  /**
   * onCategoryClick doubles as the share callback and receives the row's text instead of a
   * History.
   */
  public interface ItemActionListener {
    void onItemClick(View view, History history);

    boolean onItemLongClick(View view, History history);

    void onCheckBoxClick(View view, History history);

    void onCategoryClick(View view, String s);
  }

  class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    @BindView(R.id.check_box) CheckBox checkBox;
    @BindView(R.id.tv_time) TextView tvTime;
    @BindView(R.id.tv_distance) TextView tvDistance;
    @BindView(R.id.tv_max_speed) TextView tvMaxSpeed;
    @BindView(R.id.tv_min_speed) TextView tvMinSpeed;
    @BindView(R.id.tv_avg_speed) TextView tvAvgSpeed;
    @BindView(R.id.iv_share) ImageView ivShare;

    /**
     * The whole row, the share icon and the checkbox all route to onClick, which tells them apart
     * by view id; binding must come first so ivShare and checkBox are set.
     */
    HistoryViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
      ivShare.setOnClickListener(this);
      checkBox.setOnClickListener(this);
    }

    // A row being removed, or a data set being changed, has no position; its taps are ignored.
    @Override public boolean onLongClick(View view) {
      // The long-click result comes from the listener, and false is returned when there is none.
      return listener != null && getAdapterPosition() != RecyclerView.NO_POSITION
          && listener.onItemLongClick(view, (History) getItem(getAdapterPosition()));
    }

    @Override public void onClick(View view) {
      if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
        switch (view.getId()) {
          case R.id.check_box:
            listener.onCheckBoxClick(view, (History) getItem(getAdapterPosition()));
            break;
          case R.id.iv_share:
            // The rendered row texts, each followed by a newline, are passed as one string.
            listener.onCategoryClick(view, tvTime.getText()
                + "\n" + tvDistance.getText()
                + "\n" + tvMaxSpeed.getText()
                + "\n" + tvMinSpeed.getText()
                + "\n" + tvAvgSpeed.getText()
                + "\n");
            break;
          default:
            listener.onItemClick(view, ((History) getItem(getAdapterPosition())));
            break;
        }
      }
    }
  }

  /**
   * Header rows show only the date text and register no tap listeners.
   */
  class CategoryViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_category) TextView category;

    CategoryViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
