/*
 * Gson model of the stickers JSON: a top-level imageUrl string plus a list of Sticker entries read
 * from the key "stickers".
 */
package com.telrania.emojimaker.stickers.photoeditor.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickersResponse {

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("stickers")
    private List<Sticker> stickers;

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
