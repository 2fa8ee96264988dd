/*
 * Fetches the promoted-app list in two asynchronous steps. The constructor asks RemoteConfigLoader
 * for the JSON URL stored under refCode. When that URL arrives, requestAdApps downloads it with
 * Retrofit and passes the parsed AdAppsResponse to the listener. The listener is given at
 * construction and read inside each callback.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.loaders;

import com.telrania.emojimaker.stickers.photoeditor.MyApplication;
import com.telrania.emojimaker.stickers.photoeditor.network.ApiService;
import com.telrania.emojimaker.stickers.photoeditor.network.RemoteConfigLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.AdAppsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdAppsLoader {

    private AdAppsListener listener;

    public AdAppsLoader(int refCode, AdAppsListener listener) {
        this.listener = listener;
        requestConfig(refCode);
    }

    private void requestConfig(int refCode) {
        new RemoteConfigLoader(refCode, new RemoteConfigLoader.ConfigListener() {
            @Override
            public void onUrlReady(String url, int refCode) {
                // Runs inside the Parse callback, so the download starts only after the lookup
                // succeeds.
                requestAdApps(url);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void requestAdApps(String url) {
        // A fresh ApiService proxy is created for each request from the Retrofit instance held by
        // MyApplication.
        ApiService apiService = MyApplication.getRetrofit().create(ApiService.class);
        Call<AdAppsResponse> call = apiService.getAdApps(url);
        call.enqueue(new Callback<AdAppsResponse>() {
            @Override
            public void onResponse(Call<AdAppsResponse> call, Response<AdAppsResponse> response) {
                // The body is forwarded as is; after a non-success HTTP status Retrofit's body()
                // is null, so the listener receives null.
                if (listener != null) listener.onAdAppsLoaded(response.body());
            }

            @Override
            public void onFailure(Call<AdAppsResponse> call, Throwable t) {

            }
        });
    }

    public interface AdAppsListener {
        void onAdAppsLoaded(AdAppsResponse response);
    }
}
