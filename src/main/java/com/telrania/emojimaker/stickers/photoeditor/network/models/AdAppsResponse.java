/*
 * Gson model of the ad-apps JSON: one top-level iconUrl string plus a list of AdApp entries, each
 * with a name, an icon and an appId.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdAppsResponse {

    @SerializedName("iconUrl")
    private String iconUrl;

    /**
     * Bound to the JSON key promoAds2, unlike promoAds in MoreAppsResponse; a document without
     * promoAds2 leaves this field null.
     */
    @SerializedName("promoAds2")
    private List<AdApp> promoAds;


    public List<AdApp> getPromoAds() {
        return promoAds;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public class AdApp {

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
