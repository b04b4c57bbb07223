/*
 * The movie screen: the live screen's layout with movie categories and movies.
 * getFirstTabCategoryId is not overridden, so it always opens on the first category.
 */
package com.melnolio.geostreamz;

import java.util.List;

/**
 * The Movies screen: a tab per movie category.
 */
public class MoviesFragment extends ChannelsFragment {
    @Override
    int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    List<Category> getCategories() {
        return SolidIPTV.globalMovieCategoryList;
    }

    @Override
    List<Channel> getChannels() {
        return SolidIPTV.globalMovieList;
    }
}
