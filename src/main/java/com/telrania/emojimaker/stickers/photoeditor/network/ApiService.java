/*
 * Retrofit interface with one GET call per kind of remote JSON document. Each method takes the
 * whole request URL at call time through @Url, so no path is fixed here. The loaders pass in URLs
 * they get from RemoteConfigLoader and parse each body into the named response model.
 */
package com.telrania.emojimaker.stickers.photoeditor.network;

import com.telrania.emojimaker.stickers.photoeditor.network.models.AdAppsResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.BannersResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.CategoriesResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.MoreAppsResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.OverlaysResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.StickersResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<AdAppsResponse> getAdApps(@Url String url);

    @GET
    Call<BannersResponse> getBanners(@Url String url);

    @GET
    Call<MoreAppsResponse> getMoreApps(@Url String url);

    @GET
    Call<CategoriesResponse> getCategories(@Url String url);

    @GET
    Call<StickersResponse> getStickers(@Url String url);

    @GET
    Call<OverlaysResponse> getOverlays(@Url String url);

}
