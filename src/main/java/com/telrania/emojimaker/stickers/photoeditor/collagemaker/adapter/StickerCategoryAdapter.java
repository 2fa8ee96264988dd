/*
 * Shows category icons from a CategoriesResponse as square ImageViews and highlights the selected
 * one. Each icon's URL is the response's base image URL joined with the category's image path. A
 * tap reports the category id, parsed as an int, to the listener. It then stores the tapped
 * position and rebinds every row, so the highlight background moves from the old item to the new
 * one.
 */
package com.telrania.emojimaker.stickers.photoeditor.collagemaker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.emoji.DpConverter;
import com.telrania.emojimaker.stickers.photoeditor.network.models.CategoriesResponse;
import com.squareup.picasso.Picasso;

/**
 * Adapter for displaying available Sticker Categories.
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final OnItemClickListener listener;
    private final CategoriesResponse response;
    private final int size;
    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    private int selectedPosition;

    public interface OnItemClickListener {
        void onClick(int category);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;

        CategoryViewHolder(final View view) {
            super(view);
            image = (ImageView) view;
            // Five dp, converted to pixels, pads all four sides inside the size-by-size cell.
            final int padding = (int) new DpConverter(context).toPixels(5);
            image.setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
            image.setPadding(padding, padding, padding, padding);
        }

    }

    public StickerCategoryAdapter(Context context, CategoriesResponse response, int size, OnItemClickListener listener) {
        this.context = context;
        this.response = response;
        this.listener = listener;
        this.size = size;
    }
    private void handleClick(CategoryViewHolder holder, View view) {
        if (listener != null) {
            // getCategoryId is a string; Integer.parseInt throws NumberFormatException if it is
            // not a plain decimal number.
            listener.onClick(Integer.parseInt(response.getCategories().get(holder.getAdapterPosition()).getCategoryId()));
        }
        selectedPosition = holder.getAdapterPosition();
        // A full refresh is needed because the previously selected row, wherever it is, must lose
        // its background.
        notifyDataSetChanged();
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // The ImageView is the whole item view; no layout is inflated.
        return new CategoryViewHolder(new ImageView(context));
    }

    public void bindHolder(CategoryViewHolder holder, int position) {
        Picasso.get().load(response.getImageUrl() + response.getCategories().get(position).getImage()).into(holder.image);
        holder.image.setOnClickListener(view -> handleClick(holder, view));
        // Resource 0 clears the background, so reused views never keep a stale highlight.
        holder.image.setBackgroundResource(selectedPosition == position ? R.drawable.shape_background : 0);
    }

    @Override
    public int getItemCount() {
        return response.getCategories().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
