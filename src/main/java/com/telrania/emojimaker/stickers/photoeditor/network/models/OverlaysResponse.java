/*
 * Gson model of the overlays JSON: a top-level imageUrl string plus a list of Sticker entries read
 * from the key "overlays".
 */
package com.telrania.emojimaker.stickers.photoeditor.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OverlaysResponse {

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("overlays")
    private List<Sticker> overlays;

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Sticker> getOverlays() {
        return overlays;
    }
}
