/*
 * Fetches promotional banner packages in two asynchronous steps. The constructor resolves refCode
 * to a JSON URL through RemoteConfigLoader. requestBanners then downloads that URL with Retrofit
 * and passes the parsed BannersResponse to the listener. Nothing reaches the listener until both
 * steps have finished.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.loaders;

import com.telrania.emojimaker.stickers.photoeditor.MyApplication;
import com.telrania.emojimaker.stickers.photoeditor.network.ApiService;
import com.telrania.emojimaker.stickers.photoeditor.network.RemoteConfigLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.BannersResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannersLoader {

    private String packageName;
    private BannersListener listener;

    public BannersLoader(int refCode, String packageName, BannersListener listener) {
        this.packageName = packageName;
        this.listener = listener;
        requestConfig(refCode);
    }

    private void requestConfig(int refCode) {
        new RemoteConfigLoader(refCode, new RemoteConfigLoader.ConfigListener() {
            @Override
            public void onUrlReady(String url, int refCode) {
                // Called from the Parse callback, so the Retrofit request always follows a
                // successful URL lookup.
                requestBanners(url);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void requestBanners(String url) {
        // A new ApiService proxy is built for each request from the shared Retrofit instance
        // returned by MyApplication.getRetrofit().
        ApiService apiService = MyApplication.getRetrofit().create(ApiService.class);
        Call<BannersResponse> call = apiService.getBanners(url);
        call.enqueue(new Callback<BannersResponse>() {
            @Override
            public void onResponse(Call<BannersResponse> call, Response<BannersResponse> response) {
                // response.body() is null when the HTTP status is not successful, so the listener
                // must accept a null BannersResponse.
                if (listener != null) listener.onBannersLoaded(response.body());
            }

            @Override
            public void onFailure(Call<BannersResponse> call, Throwable t) {

            }
        });
    }

    public interface BannersListener {
        void onBannersLoaded(BannersResponse response);
    }
}
