/*
 * A tabless channel screen that picks the favourite streams from both the live and the movie
 * lists. It shows the empty-state text view when none match.
 */
package com.melnolio.geostreamz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Favourites screen: the live channels and movies whose stream ids are saved as favourites, or
 * textview_1 when there are none.
 */
public class FavouriteFragment extends ChannelsFragment {
    @Override
    int getLayoutId() {
        return R.layout.fragment_favourite;
    }

    @Override
    List<Category> getCategories() {
        return null;
    }

    @Override
    List<Channel> getChannels() {
        // Saved ids are strings and are matched against each stream id. The result lists live
        // channels first, then movies, each in global list order. A stream id present in both
        // lists appears twice.
        Set<String> favouriteIds = sharedPreferences.getStringSet(getString(R.string.key_favourite_channel_ids), new HashSet<String>());
        List<Channel> favourites = new ArrayList<>();
        List<Channel> all = new ArrayList<>(SolidIPTV.globalChannelList);
        all.addAll(SolidIPTV.globalMovieList);
        for (Channel channel : all) {
            if (favouriteIds.contains("" + channel.getStreamId())) {
                favourites.add(channel);
            }
        }
        return favourites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView has already run showChannels, so isEmpty() reflects the favourites.
        // The text is only set when the view is created.
        rootView.findViewById(R.id.textview_1).setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        return rootView;
    }
}
