/*
 * Binds PaletteItems to cells it builds in code, with no layout file. Each cell is a vertical
 * layout holding an image frame with a lock badge, and a label below. Selecting an item, by tap,
 * value or name, stores its value in the default shared preferences under the adapter's key, tells
 * the listener, and redraws the list so the highlight moves. Whether an item counts as locked
 * comes only from the listener; the lockable flag decides whether a locked item can still be
 * selected.
 */
package app.effects.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.effects.items.PaletteItem;

/**
 * Adapter of a Horizontal_items list: one cell per item with its icon or palette swatch, its label
 * and a lock badge; the selected item is highlighted and its value stored under the list's key.
 */
public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.Holder> {

    /**
     * Keeps the three child views found at creation, so binding needs no view lookups.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView lock;
        final TextView label;

        Holder(LinearLayout cell, ImageView image, ImageView lock, TextView label) {
            super(cell);
            this.image = image;
            this.lock = lock;
            this.label = label;
        }
    }

    public Context context;
    public String key;
    public int itemWidth;
    public int itemHeight;
    public int itemMargin;
    public boolean showLabels;
    /**
     * When true, a locked item still shows its badge but a tap selects it. When false, a tap on a
     * locked item goes to the listener's onLongClick instead.
     */
    public boolean lockable;
    public int highlightColor = Color.YELLOW;
    public String defaultValue;
    public List<PaletteItem> items = new ArrayList<>();
    public PaletteItem selectedItem;
    public PaletteItem.PaletteListener listener;

    public PaletteAdapter(Context context, String key, String title, String summary, int itemWidth,
                          int itemHeight, int itemMargin, boolean showLabels) {
        this.context = context;
        this.key = key;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemMargin = itemMargin;
        this.showLabels = showLabels;
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * With no listener, nothing is locked. The listener also gets the item count, so its answer
     * may depend on list size.
     */
    public boolean isDisabled(PaletteItem item) {
        return listener != null && listener.isDisabled(item, items.size());
    }

    public void select(int position) {
        selectedItem = items.get(position);
        // A null value, as from an icon-only item, removes the key, because SharedPreferences
        // treats putString with null as remove.
        getSharedPreferences().edit().putString(key, selectedItem.value).apply();
        if (listener != null)
            listener.onSelected(selectedItem);
        // Rebinds every cell, since both the old and the new selection must change background.
        notifyDataSetChanged();
    }

    /**
     * Returns false and changes nothing when no item carries the value; on duplicates, the first
     * match wins.
     */
    public boolean selectValue(String value) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value != null && items.get(i).value.equals(value)) {
                select(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls name.equals, so a null name throws instead of returning false.
     */
    public boolean selectByName(String name) {
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).name)) {
                select(i);
                return true;
            }
        }
        return false;
    }

    /**
     * The list's own answer to a long press: it names the item.
     */
    public void handleLongPress(PaletteItem item) {
        Toast.makeText(context, item.description != null ? item.description : item.name,
                Toast.LENGTH_SHORT).show();
    }

    private int dp(int value) {
        // Truncates toward zero; 5 dp at density 1.5 gives 7 px, not 8.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // Pads each side by an eighth of the margin. For example, itemMargin 16 at density 2 is 32
        // px, so each side gets 4 px.
        int margin = dp(itemMargin) / 8;
        cell.setPadding(margin, margin, margin, margin);
        FrameLayout frame = new FrameLayout(parent.getContext());
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(image, new FrameLayout.LayoutParams(dp(itemWidth), dp(itemHeight)));
        ImageView lock = new ImageView(parent.getContext());
        lock.setImageResource(android.R.drawable.ic_lock_lock);
        // The badge is half the image's width and height and sits in the top-end corner over the
        // image.
        frame.addView(lock, new FrameLayout.LayoutParams(dp(itemWidth) / 2, dp(itemHeight) / 2,
                Gravity.END | Gravity.TOP));
        cell.addView(frame);
        TextView label = new TextView(parent.getContext());
        label.setGravity(Gravity.CENTER);
        cell.addView(label, new LinearLayout.LayoutParams(dp(itemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell, image, lock, label);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PaletteItem item = items.get(position);
        if (item.palette != null) {
            // A one-colour palette is doubled so the left-to-right gradient has two stops and
            // draws as a flat swatch.
            int[] colors = item.palette.colors.length > 1 ? item.palette.colors
                    : new int[]{item.palette.colors[0], item.palette.colors[0]};
            holder.image.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        } else {
            holder.image.setImageResource(item.imageResId);
        }
        holder.label.setText(item.name);
        holder.label.setVisibility(showLabels ? View.VISIBLE : View.GONE);
        // The badge is set on every bind, because recycled cells keep the visibility of the item
        // they showed last.
        holder.lock.setVisibility(isDisabled(item) ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(item == selectedItem ? highlightColor : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the index up at click time instead of using the bound position, which can
                // be stale after the list changes.
                int index = items.indexOf(item);
                if (isDisabled(item) && !lockable) {
                    // Reached only when isDisabled was true, which requires a listener, so the
                    // listener is not null here.
                    listener.onLongClick(item);
                } else {
                    select(index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onLongClick(item);
                // Always consumes the long press, so a click does not also fire after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
