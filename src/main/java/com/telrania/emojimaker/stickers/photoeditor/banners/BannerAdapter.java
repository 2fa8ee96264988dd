/*
 * Shows promoted packages from a BannersResponse in a RecyclerView and reports a tapped row by its
 * package id. The RecyclerView callbacks delegate to createBannerViewHolder and bindViewHolder.
 * Binding loads each row's icon and banner with Picasso by joining the response's image URL prefix
 * to per-package file names. The response is held as given and read again on every bind and count,
 * so row count and contents follow its package list.
 */
package com.telrania.emojimaker.stickers.photoeditor.banners;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.network.models.BannersResponse;
import com.squareup.picasso.Picasso;

public class BannerAdapter extends RecyclerView.Adapter {
    private OnBannerClickListener listener;
    private BannersResponse response;
    private LayoutInflater inflater;

    public BannerAdapter(LayoutInflater inflater, BannersResponse response, OnBannerClickListener listener) {
        this.inflater = inflater;
        this.response = response;
        this.listener = listener;
    }

    /**
     * Looks the package up by the holder's current adapter position at tap time, not the bind-time
     * position, so the id matches where the row now sits.
     */
    private void onItemClicked(BannerViewHolder holder, View view) {
        String packageId = response.getPromoPackages().getPackages()
                .get(holder.getAdapterPosition()).getPackageId();
        listener.onItemClick(packageId);
    }

    public BannerViewHolder createBannerViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(inflater.inflate(R.layout.item_app_banner, parent, false));
    }

    public void bindViewHolder(BannerViewHolder holder, int position) {
        // Skips binding when the package list is empty; getItemCount returns that same size, so no
        // bind is requested then.
        if (response.getPromoPackages().getPackages().size() > 0) {
            // URLs are plain string concatenation, so the prefix must carry any separator the file
            // names lack.
            Picasso.get().load(response.getImageUrl() + response.getPromoPackages().getPackages().get(position).getIcon())
                    .into(holder.icon);
            Picasso.get().load(response.getImageUrl() + response.getPromoPackages().getPackages().get(position).getImageNew())
                    .into(holder.banner);
            holder.name.setText(response.getPromoPackages().getPackages().get(position).getPackageDesc());
            // Each bind sets a new click listener, replacing the one left from the holder's
            // previous row.
            holder.container.setOnClickListener(view -> onItemClicked(holder, view));
        }

    }

    @Override
    public int getItemCount() {
        return response.getPromoPackages().getPackages().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerViewHolder(parent, viewType);
    }

    public interface OnBannerClickListener {
        void onItemClick(String packageId);
    }

    /**
     * Looks up the row's views once at creation so each bind reuses them.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView icon, banner;
        TextView name;

        BannerViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llBanner);
            icon = itemView.findViewById(R.id.ivIcon);
            banner = itemView.findViewById(R.id.ivBanner);
            name = itemView.findViewById(R.id.tvBannerName);
        }
    }
}
