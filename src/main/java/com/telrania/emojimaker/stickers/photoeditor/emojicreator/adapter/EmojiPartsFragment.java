/*
 * Each page reads its category and the screen width from its arguments and builds a grid of square
 * cells, a fifth of that width each. Cells come from EmojiResources.partImages for the category;
 * in smileys mode the base page adds the saved paths from the activity. Static fields on
 * EmojiCreatorActivity decide what is drawn and highlighted: the smileys switch, the current base
 * and the selected position per category. Clicks go back to the activity through EmojiCreatorView.
 */
package com.telrania.emojimaker.stickers.photoeditor.emojicreator.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.emoji.EmojiResources;
import com.telrania.emojimaker.stickers.photoeditor.emojicreator.EmojiCreatorActivity;
import com.telrania.emojimaker.stickers.photoeditor.emojicreator.EmojiCreatorView;
import com.squareup.picasso.Picasso;

/**
 * A grid of the parts of one category. Parts of categories above the base are drawn on the
 * current base. In smileys mode the base page lists the add-person icon, then the saved smileys.
 */
public class EmojiPartsFragment extends Fragment {
    /**
     * Cells are screenWidth / COLUMNS pixels square; for example, 1080 / 5 = 216.
     */
    private static final int COLUMNS = 5;

    private int category;
    private int itemSize;
    private EmojiCreatorView creator;

    /**
     * The values travel as arguments, so a fragment recreated by the pager gets the same category
     * and width.
     */
    static EmojiPartsFragment newInstance(int category, int screenWidth) {
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putInt("screenWidth", screenWidth);
        EmojiPartsFragment fragment = new EmojiPartsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        category = getArguments().getInt("category");
        itemSize = getArguments().getInt("screenWidth") / COLUMNS;
        // The hosting activity must implement EmojiCreatorView, or this cast throws
        // ClassCastException.
        creator = (EmojiCreatorView) getActivity();
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        grid.setAdapter(new PartsAdapter());
        return grid;
    }

    private boolean listsSmileys() {
        // Read on every call, so a change of the static flag shows once the page is rebuilt.
        return category == 0 && EmojiCreatorActivity.smileysTabSelected;
    }

    private String[] savedPaths() {
        String[] paths = creator.getSavedPaths();
        // A null result from the activity is treated as having no saved smileys.
        return paths != null ? paths : new String[0];
    }

    private void onPartClicked(int position) {
        if (listsSmileys()) {
            // In smileys mode, position 0 shows an interstitial ad instead of placing a part.
            if (position == 0) {
                creator.showInterstitialAd();
            } else {
                // A saved smiley is placed as a file: resId and index are 0, the path goes in as
                // uri, and the position becomes the selection id.
                creator.showSticker(0, 0, savedPaths()[position - 1], position);
            }
        } else {
            int resId = EmojiResources.partImages[category][position];
            if (category == 0) {
                // Recording the chosen base lets the other pages draw their parts on top of it.
                EmojiCreatorActivity.currentStickerRes = resId;
            }
            creator.showSticker(resId, category, null, position);
        }
    }

    private class PartsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
            image.setPadding(8, 8, 8, 8);
            // Declared as an anonymous subclass because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            // In smileys mode, every position after 0 loads saved path position - 1 from disk,
            // scaled to the cell size.
            if (listsSmileys() && position > 0) {
                Picasso.get().load("file://" + savedPaths()[position - 1]).resize(itemSize, itemSize).into(image);
            } else if (category == 0) {
                image.setImageResource(EmojiResources.partImages[0][position]);
            } else {
                // The base goes first in the layer list, so it is drawn beneath the part and the
                // cell previews the result.
                Drawable base = ContextCompat.getDrawable(image.getContext(), EmojiCreatorActivity.currentStickerRes);
                Drawable part = ContextCompat.getDrawable(image.getContext(), EmojiResources.partImages[category][position]);
                image.setImageDrawable(new LayerDrawable(new Drawable[]{base, part}));
            }
            // Only the cell matching the category's stored selection is highlighted; all others
            // get background 0, which also clears recycled cells.
            image.setBackgroundResource(EmojiCreatorActivity.stickerIds[category] == position ? R.drawable.shape_background : 0);
            // The position is read when the click happens, since the one passed to this bind may
            // be stale by then.
            image.setOnClickListener(view -> onPartClicked(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            int count = EmojiResources.partImages[category].length;
            // For example, 3 base images and 2 saved smileys give 5 cells.
            return listsSmileys() ? count + savedPaths().length : count;
        }
    }
}
