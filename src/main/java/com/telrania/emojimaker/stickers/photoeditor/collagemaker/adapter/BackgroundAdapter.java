/*
 * Fills a grid of square cells with thumbnails from an array of bundled drawable ids, optionally
 * followed by image files on disk, and reports a tapped cell through CollageCallback. Positions
 * below resourceIds.length map to resources, and the rest map to filePaths offset by that length;
 * getItemCount, bindHolder and handleClick all share this mapping. Thumbnails load through Picasso
 * at 200 by 200. A tap decodes the full image again and scales it to 500 by 500 before handing it
 * over, or passes only the resource id for small resource-only sets. resourceIds must be non-null
 * in every case, since each path reads its length.
 */
package com.telrania.emojimaker.stickers.photoeditor.collagemaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Adapter for showing bundled images and image files in a grid.
 */
public class BackgroundAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final String [] filePaths;
    private final CollageCallback callback;
    /**
     * Width in pixels that cells are sized against; each cell is a quarter of it in both
     * directions.
     */
    private final int width;
    private final int[] resourceIds;

    /**
     * Receives either a scaled bitmap with resourceId 0, or a null bitmap with the chosen resource
     * id; handleClick decides which.
     */
    public interface CollageCallback {

        void onClick(Bitmap bitmap, int resourceId);

    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout layout;
        private final ImageView image;

        BackgroundViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.ll_rv_collage);
            image = view.findViewById(R.id.image_rv_collage);
            layout.setLayoutParams(new ViewGroup.LayoutParams(width / 4, width / 4));
        }

    }

    public BackgroundAdapter(Context context, String[] filePaths, int width, int[] resourceIds, CollageCallback callback) {
        this.context = context;
        this.filePaths = filePaths;
        this.width = width;
        this.resourceIds = resourceIds;
        this.callback = callback;
    }
    /**
     * Decodes the tapped item at click time from the current adapter position, not the position it
     * was bound at. With 10 resources and 3 files, position 11 is past 10 and reads filePaths[1],
     * while position 4 decodes resourceIds[4].
     */
    private void handleClick(BackgroundViewHolder holder, View view) {
        if (callback != null) {
            if (filePaths != null) {
                if (holder.getAdapterPosition() >= resourceIds.length) {
                    // A file deleted since the list was made decodes to null and is skipped.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePaths[holder.getAdapterPosition()-resourceIds.length]);
                    if (bitmap != null) callback.onClick(scale(bitmap),0);
                }else {
                    callback.onClick(scale(BitmapFactory.decodeResource(context.getResources(),resourceIds[holder.getAdapterPosition()])),0);
                }
            }else if (resourceIds.length < 15) {// small sets pass the resource id instead of a bitmap
                callback.onClick(null,resourceIds[holder.getAdapterPosition()]);
            }else {
                // Resource-only sets of 15 or more ids decode and scale the drawable, as the mixed
                // case does.
                callback.onClick(scale(BitmapFactory.decodeResource(context.getResources(),resourceIds[holder.getAdapterPosition()])),0);
            }
        }
    }

    public BackgroundViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_rv_collage, parent, false));
    }

    public void bindHolder(BackgroundViewHolder holder, int position) {
        RequestCreator requestCreator;
        if (filePaths != null){ // files are listed after the bundled resources
            if (position >= resourceIds.length) {
                requestCreator  = Picasso.get().load("file://" + filePaths[position - resourceIds.length]);
            }else {
                requestCreator = Picasso.get().load(resourceIds[position]);
            }
        }else{
            requestCreator = Picasso.get().load(resourceIds[position]);
        }
        // Thumbnails are decoded at a fixed 200 by 200 whatever the cell size, so memory per cell
        // stays constant.
        requestCreator.resize(200, 200)
                .into(holder.image);
        // The listener is set again on every bind because holders are reused for other positions.
        holder.image.setOnClickListener(view -> handleClick(holder, view));
    }

    @Override
    public int getItemCount() {
        return filePaths != null ? filePaths.length + resourceIds.length : resourceIds.length;
    }

    private Bitmap scale(final Bitmap bitmap) {
        // Stretches to exactly 500 by 500 without keeping the aspect ratio, and with filtering
        // turned off.
        return Bitmap.createScaledBitmap(bitmap, 500, 500, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BackgroundViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


}
