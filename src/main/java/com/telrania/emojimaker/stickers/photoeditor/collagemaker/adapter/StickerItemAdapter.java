/*
 * Lists sticker or overlay thumbnails from a network response in quarter-width grid cells. On a
 * tap, it downloads the full image and passes the bitmap to OnStickerClickListener. The
 * constructor reads the static CollageMakerActivity.category to decide whether the response object
 * is a StickersResponse or an OverlaysResponse, so that value must match the object passed in.
 * Both kinds yield a base URL and a list of Sticker, which bindHolder and handleClick join into
 * each image URL.
 */
package com.telrania.emojimaker.stickers.photoeditor.collagemaker.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.collagemaker.CollageMakerActivity;
import com.telrania.emojimaker.stickers.photoeditor.network.models.OverlaysResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.StickersResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.Sticker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * Adapter for displaying sticker items.
 */
public class StickerItemAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final OnStickerClickListener listener;
    /**
     * Base URL put in front of each sticker's relative image path.
     */
    private String imageUrl;
    private List<Sticker> stickers;
    private int width;

    public interface OnStickerClickListener {
        void onClick(Bitmap bitmap);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final FrameLayout layout;
        // Picasso holds a Target only weakly, so the pending full-size download is kept here.
        private Target target;

        StickerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_rv_stickers_sub_category);
            layout = view.findViewById(R.id.cv_rv_stickers_sub_category);
            layout.setLayoutParams(new ViewGroup.LayoutParams(width / 4, width / 4));
        }

    }

    public StickerItemAdapter(LayoutInflater inflater, Object response, int width, OnStickerClickListener listener) {
        this.inflater = inflater;
        this.width = width;
        this.listener = listener;

        // Any category other than "stickers", in any letter case, is treated as overlays; a
        // response of the other type fails the cast with ClassCastException.
        if (CollageMakerActivity.category.equalsIgnoreCase("stickers")) {
            StickersResponse stickersResponse = (StickersResponse)response;
            this.imageUrl = stickersResponse.getImageUrl();
            this.stickers = stickersResponse.getStickers();
        }else {
            OverlaysResponse overlaysResponse = (OverlaysResponse) response;
            this.imageUrl = overlaysResponse.getImageUrl();
            this.stickers = overlaysResponse.getOverlays();
        }
    }

    /**
     * Fetches the full image with no resize, unlike the thumbnail, and reads the position at tap
     * time. The listener hears only of a successful load; a failed download does nothing visible.
     */
    private void handleClick(StickerViewHolder holder, View view) {
        Picasso.get().load(imageUrl + stickers.get(holder.getAdapterPosition()).getImage()).into(holder.target = new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // With no listener, the loaded bitmap is simply dropped.
                if (listener != null) {
                    listener.onClick(bitmap);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(inflater.inflate(R.layout.item_rv_stickers_category, parent, false));
    }

    public void bindHolder(StickerViewHolder holder, int position) {
        // Picasso cancels any earlier request into this reused ImageView, so a recycled cell ends
        // up showing only its current sticker.
        Picasso.get().load(imageUrl + stickers.get(position).getImage()).into(holder.image);
        // Reset on every bind because holders are recycled across positions.
        holder.image.setOnClickListener(view -> handleClick(holder, view));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StickerViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
