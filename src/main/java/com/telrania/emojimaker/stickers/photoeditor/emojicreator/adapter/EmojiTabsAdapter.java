package com.telrania.emojimaker.stickers.photoeditor.emojicreator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrania.emojimaker.stickers.photoeditor.emoji.EmojiResources;

/**
 * One page of parts per category. Page titles come from tabTitles, which the creator screen
 * rewrites for the shapes/smileys switch.
 */
public class EmojiTabsAdapter extends FragmentStatePagerAdapter {

    public static String[] tabTitles = {"Shapes", "Eyes", "Eye brows", "Mouths", "Nose", "Beards",
            "Mustache", "Hair", "Glasses", "Masks", "Hats", "Hands", "Accessories"};

    private final int screenWidth;

    public EmojiTabsAdapter(FragmentManager fm, int screenWidth) {
        super(fm);
        this.screenWidth = screenWidth;
    }

    @Override
    public Fragment getItem(int position) {
        return EmojiPartsFragment.newInstance(position, screenWidth);
    }

    @Override
    public int getCount() {
        return EmojiResources.tabIcons.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so selections and the current base show.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
