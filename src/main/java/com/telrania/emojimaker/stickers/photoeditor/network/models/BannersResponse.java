/*
 * Gson model of the banner JSON: a top-level imageUrl and a promoPackages object that wraps the
 * packages array. Each PackageItem holds icon, imageNew, packageId and packageDesc strings.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannersResponse {

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * This is a JSON object, not an array, so callers reach the list through
     * getPromoPackages().getPackages(). Either level is null when its key is missing from the
     * document.
     */
    @SerializedName("promoPackages")
    private PromoPackages promoPackages;

    public String getImageUrl() {
        return imageUrl;
    }

    public PromoPackages getPromoPackages() {
        return promoPackages;
    }

    public class PromoPackages {

        @SerializedName("packages")
        private List<PackageItem> packages;

        public List<PackageItem> getPackages() {
            return packages;
        }

        public class PackageItem {

            @SerializedName("icon")
            private String icon;

            @SerializedName("imageNew")
            private String imageNew;

            /**
             * Kept as a String exactly as it appears in the JSON; no format is checked here.
             */
            @SerializedName("packageId")
            private String packageId;

            @SerializedName("packageDesc")
            private String packageDesc;

            public String getIcon() {
                return icon;
            }

            public String getImageNew() {
                return imageNew;
            }

            public String getPackageId() {
                return packageId;
            }

            public String getPackageDesc() {
                return packageDesc;
            }
        }
    }
}
