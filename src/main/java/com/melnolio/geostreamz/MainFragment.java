/*
 * The live channel screen, with one tab per live category. getFirstTabCategoryId reads the saved
 * category id, and a value of "-1" or an id that matches no category opens the first tab.
 */
package com.melnolio.geostreamz;

import java.util.List;

/**
 * The Live TV screen: a tab per live category; the first tab shown is the one chosen in the settings.
 */
public class MainFragment extends ChannelsFragment {
    @Override
    int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    List<Category> getCategories() {
        return SolidIPTV.globalCategoryList;
    }

    @Override
    List<Channel> getChannels() {
        return SolidIPTV.globalChannelList;
    }

    @Override
    String getFirstTabCategoryId() {
        return sharedPreferences.getString(getString(R.string.key_first_tab), "-1");
    }
}
