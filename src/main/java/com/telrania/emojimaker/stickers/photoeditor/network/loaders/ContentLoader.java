/*
 * Loads either stickers or overlays, chosen by the type string. The constructor resolves refCode
 * to a JSON URL through RemoteConfigLoader, then the matching request method downloads it with
 * Retrofit. Every outcome calls the single onLoadingFinished. The caller receives a
 * StickersResponse, an OverlaysResponse or null, and must use the type it passed to know which
 * class to cast to.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.loaders;

import com.telrania.emojimaker.stickers.photoeditor.MyApplication;
import com.telrania.emojimaker.stickers.photoeditor.network.ApiService;
import com.telrania.emojimaker.stickers.photoeditor.network.RemoteConfigLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.OverlaysResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.StickersResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentLoader {

    /**
     * Declared as the raw LoadingListener, so either response class can be passed through the same
     * callback without a compile-time type check.
     */
    private LoadingListener listener;
    /**
     * Read only once the URL arrives, to choose between the stickers and overlays requests.
     */
    private String type;

    public ContentLoader(LoadingListener listener, int refCode, String type) {
        this.listener = listener;
        this.type = type;
        requestConfig(refCode);
    }

    private void requestConfig(int refCode) {
        new RemoteConfigLoader(refCode, new RemoteConfigLoader.ConfigListener() {
            @Override
            public void onUrlReady(String url, int refCode) {
                // Matching ignores case: "Stickers" or "STICKERS" load stickers, while "overlays"
                // or any other string loads overlays. type must not be null, because
                // equalsIgnoreCase is called on it.
                if (type.equalsIgnoreCase("stickers"))
                    requestStickers(url);
                else
                    requestOverlays(url);
            }

            // A failed lookup, like a failed download below, reaches the listener as null.
            @Override
            public void onError(String message) {
                if (listener != null) listener.onLoadingFinished(null);
            }
        });
    }

    private void requestStickers(String url) {
        // A new ApiService proxy is built for each request from MyApplication's Retrofit instance.
        ApiService apiService = MyApplication.getRetrofit().create(ApiService.class);
        Call<StickersResponse> call = apiService.getStickers(url);
        call.enqueue(new Callback<StickersResponse>() {
            @Override
            public void onResponse(Call<StickersResponse> call, Response<StickersResponse> response) {
                // On a non-success HTTP status body() is null, so null here can mean either an
                // HTTP error or, through onFailure, a network failure.
                if (listener != null) listener.onLoadingFinished(response.body());
            }

            @Override
            public void onFailure(Call<StickersResponse> call, Throwable t) {
                if (listener != null) listener.onLoadingFinished(null);
            }
        });
    }

    private void requestOverlays(String url) {
        ApiService apiService = MyApplication.getRetrofit().create(ApiService.class);
        Call<OverlaysResponse> call = apiService.getOverlays(url);
        call.enqueue(new Callback<OverlaysResponse>() {
            @Override
            public void onResponse(Call<OverlaysResponse> call, Response<OverlaysResponse> response) {
                // Same contract as the stickers branch: a parsed OverlaysResponse on success, and
                // null on an HTTP error.
                if (listener != null) listener.onLoadingFinished(response.body());
            }

            @Override
            public void onFailure(Call<OverlaysResponse> call, Throwable t) {
                if (listener != null) listener.onLoadingFinished(null);
            }
        });
    }

    /**
     * Generic in T, but ContentLoader stores it raw, so T is fixed only by how the caller declares
     * its own implementation.
     */
    public interface LoadingListener<T> {
        void onLoadingFinished(T response);
    }
}
