/*
 * Gson model of the category JSON: a top-level imageUrl string and a list of Category entries,
 * each with an id and an image.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesResponse {

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("categories")
    private List<Category> categories;

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public class Category {

        /**
         * Read from the JSON key "id" and exposed to callers as categoryId.
         */
        @SerializedName("id")
        private String categoryId;

        @SerializedName("image")
        private String image;

        public String getCategoryId() {
            return categoryId;
        }

        public String getImage() {
            return image;
        }
    }
}
