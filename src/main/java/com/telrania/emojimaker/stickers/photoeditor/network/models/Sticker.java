/*
 * Gson model of one image entry, used as the list element by both StickersResponse and
 * OverlaysResponse.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.models;

import com.google.gson.annotations.SerializedName;

public class Sticker {

    @SerializedName("image")
    private String image;

    public String getImage() {
        return image;
    }
}
