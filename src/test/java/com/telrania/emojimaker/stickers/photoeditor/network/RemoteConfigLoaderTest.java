/*
 * Checks the remote config and banner loaders against the local server. Ref code 9999 has no
 * config, so only the config listener's error reaches the shared heard list. Code 1346 has config,
 * and its banner loader delivers the first package id.
 */
package com.telrania.emojimaker.stickers.photoeditor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrania.emojimaker.stickers.photoeditor.ScreenTestBase;
import com.telrania.emojimaker.stickers.photoeditor.network.loaders.BannersLoader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

// Needs the local Parse Server (server/parse-local.sh up).
public class RemoteConfigLoaderTest extends ScreenTestBase {

    @Test
    public void aRefCodeWithoutConfigReportsAnErrorAndLoadersStaySilent() {
        List<String> heard = new ArrayList<>();
        // Created first with the unconfigured code: if this callback ever fired, "banners" would
        // appear in heard.
        new BannersLoader(9999, "test", response -> heard.add("banners"));
        new RemoteConfigLoader(9999, new RemoteConfigLoader.ConfigListener() {
            @Override
            public void onUrlReady(String url, int refCode) {
                heard.add("url " + url);
            }

            @Override
            public void onError(String message) {
                heard.add(message);
            }
        });
        idleUntil(() -> !heard.isEmpty());
        // An extra 500 ms gives a late banner callback time to land, so the exact one-entry list
        // below proves it stayed silent.
        idleFor(500);
        assertEquals("[Server error]", heard.toString());

        new BannersLoader(1346, "test", response -> heard.add(response.getPromoPackages().getPackages().get(0).getPackageId()));
        // A size of 2 means exactly one new callback arrived after the error.
        idleUntil(() -> heard.size() == 2);
        assertTrue(heard.contains("com.example.banner.one"));
    }
}
