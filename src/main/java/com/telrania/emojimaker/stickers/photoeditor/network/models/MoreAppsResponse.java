/*
 * Gson model of the "more apps" JSON: a top-level iconUrl and a list of PromoApp entries, each
 * with a name, an icon and an appId.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MoreAppsResponse {

    @SerializedName("iconUrl")
    private String iconUrl;

    /**
     * Read from the key promoAds. AdAppsResponse reads its own list from promoAds2 into a separate
     * class of the same shape.
     */
    @SerializedName("promoAds")
    private List<PromoApp> promoAds;


    public String getIconUrl() {
        return iconUrl;
    }

    public List<PromoApp> getPromoAds() {
        return promoAds;
    }

    public class PromoApp {

        @SerializedName("name")
        private String name;

        @SerializedName("icon")
        private String icon;

        @SerializedName("appId")
        private String appId;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAppId() {
            return appId;
        }
    }
}
