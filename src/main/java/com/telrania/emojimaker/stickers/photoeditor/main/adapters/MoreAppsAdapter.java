/*
 * Adapter for the exit dialog's grid of promoted apps. Each item shows an icon, loaded from the
 * response's base icon URL plus the item's icon name, and the app's name as its label. Tapping an
 * item passes that app's id to the AppClickListener. The caller picks the layout resource, but it
 * must contain the llExit, ivExit and tvExit views the holder looks up. The item count and each
 * bind read the response's promo list directly on every call.
 */
package com.telrania.emojimaker.stickers.photoeditor.main.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.network.models.MoreAppsResponse;
import com.squareup.picasso.Picasso;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {

    private AppClickListener clickListener;
    private LayoutInflater inflater;
    private int layoutRes;
    private MoreAppsResponse moreApps;

    public MoreAppsAdapter(LayoutInflater inflater, int layoutRes, MoreAppsResponse apps, AppClickListener listener) {
        this.inflater = inflater;
        this.layoutRes = layoutRes;
        moreApps = apps;
        clickListener = listener;
    }

    private void onAppClicked(AppViewHolder holder, View view) {
        // The position is read when the click happens, through getAdapterPosition, so it matches
        // the holder's current place rather than the position at bind time.
        String packageName = moreApps.getPromoAds().get(holder.getAdapterPosition()).getAppId();
        clickListener.onItemClick(packageName);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(inflater.inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        if (moreApps.getPromoAds().size() > 0) {
            Picasso.get()
                    .load(moreApps.getIconUrl() + moreApps.getPromoAds().get(position).getIcon())
                    .into(holder.icon);
            holder.label.setText(moreApps.getPromoAds().get(position).getName());
            // A new listener is set on each bind and replaces the one from the holder's previous
            // item.
            holder.container.setOnClickListener(v -> onAppClicked(holder, v));
        }
    }


    @Override
    public int getItemCount() {
        // The constructor's response and its promo list must be non-null, since this method and
        // onBindViewHolder dereference both.
        return moreApps.getPromoAds().size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView icon;
        private TextView label;

        AppViewHolder(View view) {
            super(view);
            // If the layout lacks one of these ids, findViewById returns null and binding to that
            // field would fail.
            container = view.findViewById(R.id.llExit);
            icon = view.findViewById(R.id.ivExit);
            label = view.findViewById(R.id.tvExit);
        }
    }

    public interface AppClickListener {
        public void onItemClick(String appId);
    }

}
