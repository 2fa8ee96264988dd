/*
 * Fetches the "more apps" list in two asynchronous steps. The constructor resolves refCode to a
 * JSON URL through RemoteConfigLoader. requestMoreApps then downloads that URL with Retrofit and
 * passes the parsed MoreAppsResponse to the listener. The constructor takes the listener first and
 * refCode second.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.loaders;

import com.telrania.emojimaker.stickers.photoeditor.MyApplication;
import com.telrania.emojimaker.stickers.photoeditor.network.ApiService;
import com.telrania.emojimaker.stickers.photoeditor.network.RemoteConfigLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.MoreAppsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreAppsLoader {

    private MoreAppsListener listener;

    public MoreAppsLoader(MoreAppsListener listener, int refCode) {
        this.listener = listener;
        requestConfig(refCode);
    }

    private void requestConfig(int refCode) {
        new RemoteConfigLoader(refCode, new RemoteConfigLoader.ConfigListener() {
            @Override
            public void onUrlReady(String url, int refCode) {
                // Runs from the Parse callback, so the Retrofit request is made only after a URL
                // has been found.
                requestMoreApps(url);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void requestMoreApps(String url) {
        // Each request creates its own ApiService proxy from the Retrofit instance held by
        // MyApplication.
        ApiService apiService = MyApplication.getRetrofit().create(ApiService.class);
        Call<MoreAppsResponse> call = apiService.getMoreApps(url);
        call.enqueue(new Callback<MoreAppsResponse>() {
            @Override
            public void onResponse(Call<MoreAppsResponse> call, Response<MoreAppsResponse> response) {
                // body() is null for a non-success HTTP status, so onMoreAppsLoaded may receive
                // null.
                if (listener != null) listener.onMoreAppsLoaded(response.body());
            }

            @Override
            public void onFailure(Call<MoreAppsResponse> call, Throwable t) {

            }
        });
    }

    public interface MoreAppsListener {
        void onMoreAppsLoaded(MoreAppsResponse response);
    }
}
