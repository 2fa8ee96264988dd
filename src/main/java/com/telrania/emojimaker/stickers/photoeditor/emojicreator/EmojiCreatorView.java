package com.telrania.emojimaker.stickers.photoeditor.emojicreator;

/**
 * What the tab pages ask of the Emoji Creator screen.
 */
public interface EmojiCreatorView {
    /**
     * Places a part on the layer of its category: a drawable resId, or the file at uri when uri is
     * not null. id is the position of the part in its page, which the page shows as selected.
     */
    void showSticker(int resId, int index, String uri, int id);

    String[] getSavedPaths();

    void showInterstitialAd();
}
