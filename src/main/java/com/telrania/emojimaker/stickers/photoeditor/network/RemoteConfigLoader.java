/*
 * Finds the first record in the Parse class AppXML whose refCode matches, and reports the URL of
 * that record's jsonFile attachment to a ConfigListener. The constructor starts the query, so
 * creating an instance is the whole call. The result arrives later through onConfigFetched.
 */
package com.telrania.emojimaker.stickers.photoeditor.network;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

public class RemoteConfigLoader {

    /**
     * Used as the query filter and passed back in onUrlReady, so one listener can tell its
     * requests apart.
     */
    private int refCode;
    private ConfigListener listener;

    public RemoteConfigLoader(int refCode, ConfigListener listener) {
        this.refCode = refCode;
        this.listener = listener;
        fetchConfig();
    }

    // Looks up the JSON file registered for this refCode and hands its URL to the listener
    private void fetchConfig() {
        try {
            ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("AppXML");
            // Only these two fields are fetched, so no other field is available on the returned
            // object.
            parseQuery.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            parseQuery.whereEqualTo("refCode", refCode);
            parseQuery.getFirstInBackground((object, e) -> onConfigFetched(object, e));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }

    private void onConfigFetched(ParseObject object, ParseException e) {
        // A null exception means a record was found. Any ParseException, including one for no
        // matching record, is reported as the fixed text "Server error".
        if (e == null) {
            ParseFile file = (ParseFile) object.get("jsonFile");
            listener.onUrlReady(file.getUrl(), refCode);
            Log.e("url", file.getUrl());
        } else {
            listener.onError("Server error");
        }
    }

    public interface ConfigListener {
        void onUrlReady(String url, int refCode);

        void onError(String message);
    }
}
