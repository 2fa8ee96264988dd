/*
 * Shows a grid of image files, each with a checked or unchecked flag, and lets the host screen
 * drive selection through MySmileysCallback. The callback owns the selected count as a decimal
 * string and the can-select-more flag. The adapter updates both on every toggle or select-all,
 * then asks the host to react through notifySelectionChanged. Each bind loads the file with
 * Picasso and shows the check and foreground overlays according to the flag. A tap either previews
 * the image or toggles its flag, depending on which host actions are visible.
 */
package com.telrania.emojimaker.stickers.photoeditor.previewing.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MySmileysAdapter extends RecyclerView.Adapter {


    /**
     * Parallel to paths, this holds "checked" or "unchecked" for the item at the same index.
     * Comparisons ignore case, and any value other than "unchecked" shows the overlays.
     */
    private final String selectionStates[];
    private final LayoutInflater inflater;
    private final MySmileysCallback listener;
    private final int imageSize;
    private final String paths[];

    public MySmileysAdapter(LayoutInflater inflater, int imageSize, String paths[],
                            MySmileysCallback listener) {
        this.inflater = inflater;
        this.imageSize = imageSize;
        this.listener = listener;
        this.paths = paths;
        // Toggles only step the callback's count by one, so the count matches these flags only if
        // the host starts it at "0".
        selectionStates = new String[paths.length];
        for (int i=0; i<paths.length; i++)
            selectionStates[i] = "unchecked";
    }

    public SmileyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new SmileyViewHolder(inflater.inflate(R.layout.item_rv_my_smileys, parent, false));
    }

    /**
     * Works as a toggle driven by canSelectMore. With 5 paths and canSelectMore true, all items
     * become checked, the count becomes "5", and canSelectMore is then set false because 5 < 5
     * fails. A second call unchecks all items, sets "0" and sets canSelectMore true again.
     */
    public void selectAll() {
        for (int i=0; i<selectionStates.length; i++)
            selectionStates[i] = listener.canSelectMore() ? "checked" : "unchecked";
        listener.setCount(String.valueOf(listener.canSelectMore() ? paths.length : 0));
        notifyDataSetChanged();
        // The count is read back after setCount, so the flag update and notification are skipped
        // if the callback still returns null.
        if (listener.getCount() != null) {
            listener.setCanSelectMore(Integer.parseInt(listener.getCount()) < paths.length);
            listener.notifySelectionChanged();
        }
    }

    public void bindItem(SmileyViewHolder holder, int position) {
        // The file is decoded at a square of imageSize/4, the same height the view holder gives
        // its container.
        Picasso.get().load("file://"+paths[position])
                .resize(imageSize/4, imageSize/4)
                .into(holder.background);
        // The listener is reattached on every bind and reads the holder's adapter position at tap
        // time, so it never acts on a position captured earlier.
        holder.container.setOnClickListener(v -> toggleItem(holder, v));
        holder.check.setVisibility((selectionStates[position].equalsIgnoreCase("unchecked")) ? View.GONE : View.VISIBLE);
        holder.foreground.setVisibility((selectionStates[position].equalsIgnoreCase("unchecked")) ? View.GONE : View.VISIBLE);
    }

    private void toggleItem(SmileyViewHolder holder, View view) {
        // A position of -1, or a null count from the callback, makes the tap do nothing.
        if (holder.getAdapterPosition() >= 0 && listener.getCount() != null) {
            // In browse mode, with every action shown, a tap previews the image instead of
            // toggling it, and the count is untouched.
            if (listener.isDeleteVisible() && listener.isShareVisible() && listener.isSaveVisible()) {
                listener.loadImage(holder.background, paths[holder.getAdapterPosition()]);
            } else {
                if (selectionStates[holder.getAdapterPosition()].equalsIgnoreCase("unchecked")) {
                    // The count lives in the callback as a string, so it is parsed, stepped and
                    // written back: "2" becomes "3" on checking, and "3" becomes "2" on
                    // unchecking.
                    listener.setCount(String.valueOf(Integer.parseInt(listener.getCount()) + 1));
                    selectionStates[holder.getAdapterPosition()] = "checked";
                } else {
                    listener.setCount(String.valueOf(Integer.parseInt(listener.getCount()) - 1));
                    selectionStates[holder.getAdapterPosition()] = "unchecked";
                }
                // This is recomputed from the new count: 4 of 4 selected gives false, and 3 of 4
                // gives true.
                listener.setCanSelectMore(Integer.parseInt(listener.getCount()) < paths.length);
                listener.notifySelectionChanged();
                notifyDataSetChanged();
            }
        }
    }

    public void clearSelection() {
        // Only the flags are reset. The callback's count and can-select-more flag are not touched
        // here.
        for (int i=0; i<paths.length; i++) {
            selectionStates[i] = "unchecked";
            this.notifyDataSetChanged();
        }
    }

    public List<String> getSelectedPaths() {
        // The local list shadows the field, hence this.paths below. Selected paths come out in
        // adapter order.
        List<String> paths = new ArrayList<>();
        for (int i=0; i<selectionStates.length; i++)
            if(selectionStates[i].equalsIgnoreCase("checked"))
                paths.add(this.paths[i]);
        return paths;
    }

    @Override
    public int getItemCount() {
        return paths.length;
    }

    class SmileyViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout container;
        private final ImageView background;
        private final ImageView foreground;
        private final ImageView check;

        SmileyViewHolder(View view) {
            super(view);

            this.container = view.findViewById(R.id.fl_rv_my_smileys);
            this.background = view.findViewById(R.id.image_rv_my_smileys_background);
            this.foreground = view.findViewById(R.id.image_rv_my_smileys_foreground);
            this.check = view.findViewById(R.id.image_rv_my_smileys_check);

            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize/4));

            background.setScaleType(ImageView.ScaleType.CENTER_CROP);

            foreground.setVisibility(View.GONE);

            check.setVisibility(View.GONE);

            container.setBackgroundColor(Color.WHITE);

        }
    }

    // Spacing for a four-column grid: top on the first row, left on the first column
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets 8 on its right and bottom, so neighbours end up 8 apart. Only the
            // first four positions add 8 on top, and only every fourth position adds 8 on the
            // left. For example, position 4 gets a left margin but no top, and position 5 gets
            // neither. The values are raw pixels.
            final int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition < 4) outRect.top = 8;
            if (itemPosition % 4 == 0) outRect.left = 8;
            outRect.bottom = 8;
            outRect.right = 8;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter uses the raw ViewHolder type, so this cast relies on onCreateViewHolder
        // returning only SmileyViewHolder.
        bindItem((SmileyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Implemented by the host screen. If getCount returns null, toggling is disabled and the
     * select-all follow-up is skipped.
     */
    public interface MySmileysCallback {
        String getCount();
        void setCount(String count);
        boolean canSelectMore();
        boolean isDeleteVisible();
        boolean isShareVisible();
        boolean isSaveVisible();
        void notifySelectionChanged();
        void loadImage(ImageView imageView, String uri);
        void setCanSelectMore(boolean canSelectMore);
    }
}
