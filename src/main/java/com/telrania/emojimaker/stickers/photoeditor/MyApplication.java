/*
 * Sets up process-wide services when the app starts: multidex support before anything else loads,
 * then the Parse client, the Facebook SDK and app-event logging in onCreate, plus one lazily built
 * Retrofit client that other code shares through getRetrofit.
 */
package com.telrania.emojimaker.stickers.photoeditor;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.parse.Parse;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static Retrofit retrofit;
    /**
     * Builds the client on first use with a Gson converter so JSON responses map onto model
     * classes; later calls return the same instance.
     */
    public static Retrofit getRetrofit(){
        if(retrofit == null){
            retrofit = new Retrofit.Builder().baseUrl("http://parse-server.example:1337/parse/")
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APP_ID")
                .server("http://parse-server.example:1337/parse").build());
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
    }
}
