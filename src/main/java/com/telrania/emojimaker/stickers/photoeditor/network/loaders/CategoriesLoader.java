/*
 * Loads the category list in two asynchronous steps. The constructor resolves refCode to a JSON
 * URL through RemoteConfigLoader. requestCategories then downloads that URL with Retrofit and
 * hands the parsed CategoriesResponse to the listener. Unlike the other loaders, the constructor
 * takes the listener before refCode.
 */
package com.telrania.emojimaker.stickers.photoeditor.network.loaders;

import com.telrania.emojimaker.stickers.photoeditor.MyApplication;
import com.telrania.emojimaker.stickers.photoeditor.network.ApiService;
import com.telrania.emojimaker.stickers.photoeditor.network.RemoteConfigLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.CategoriesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesLoader {

    private CategoriesListener listener;

    public CategoriesLoader(CategoriesListener listener, int refCode) {
        this.listener = listener;
        requestConfig(refCode);
    }

    private void requestConfig(int refCode) {
        new RemoteConfigLoader(refCode, new RemoteConfigLoader.ConfigListener() {
            @Override
            public void onUrlReady(String url, int refCode) {
                // Runs inside the Parse callback, so the download starts only once the URL is
                // known.
                requestCategories(url);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void requestCategories(String url) {
        // Each call builds its own ApiService proxy from the Retrofit instance that MyApplication
        // provides.
        ApiService apiService = MyApplication.getRetrofit().create(ApiService.class);
        Call<CategoriesResponse> call = apiService.getCategories(url);
        call.enqueue(new Callback<CategoriesResponse>() {
            @Override
            public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                // After a non-success HTTP status, body() is null, so onLoadingFinished can
                // receive null.
                if (listener != null) listener.onLoadingFinished(response.body());
            }

            @Override
            public void onFailure(Call<CategoriesResponse> call, Throwable t) {

            }
        });
    }

    public interface CategoriesListener {
        void onLoadingFinished(CategoriesResponse response);
    }
}
