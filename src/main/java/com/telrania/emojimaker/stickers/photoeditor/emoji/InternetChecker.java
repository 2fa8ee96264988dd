/*
 * Reports whether an active network exists and is connected, asking ConnectivityManager afresh on
 * every call. A missing system service or no active network both give false.
 */
package com.telrania.emojimaker.stickers.photoeditor.emoji;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetChecker {
    private Context context;

    public InternetChecker(Context context){
        this.context = context;
    }

    // true when the active network is connected
    public boolean isConnected(){
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
