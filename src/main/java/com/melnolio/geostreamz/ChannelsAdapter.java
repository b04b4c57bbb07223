/*
 * Binds a channel list to rows of the layout the caller passes in. The list is held by reference,
 * so when ChannelsFragment refills its own list in place and calls notifyDataSetChanged, the rows
 * show the new contents. Lock and favourite marks are worked out again in every getView call, from
 * the preference sets and SolidIPTV's unlocked list.
 */
package com.melnolio.geostreamz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Channels in a grid or list item layout: the name, the lock on a channel whose category is locked in
 * the settings and not unlocked since the app started, and the mark on a saved favourite. The
 * settings are read at each redraw, so notifyDataSetChanged shows their changes.
 */
public class ChannelsAdapter extends BaseAdapter {
    private Context context;
    private List<Channel> channelList;
    private int layout;
    private boolean showLock, showFavourite;

    public ChannelsAdapter(Context context, List<Channel> channelList, int layout, boolean showLock, boolean showFavourite) {
        this.context = context;
        this.channelList = channelList;
        this.layout = layout;
        this.showLock = showLock;
        this.showFavourite = showFavourite;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are only rebound. The name and both icons are set on every call, so a
        // reused row never keeps the previous channel's marks.
        if (convertView == null) {
            convertView = View.inflate(context, layout, null);
        }
        Channel channel = channelList.get(position);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both stored sets hold ids as strings, so ids are turned into text ("" + id) before the
        // lookups. An absent key gives an empty set, and then nothing is locked or marked as a
        // favourite.
        Set<String> lockedCategories = preferences.getStringSet(context.getString(R.string.key_category_lock), new HashSet<String>());
        Set<String> favourites = preferences.getStringSet(context.getString(R.string.key_favourite_channel_ids), new HashSet<String>());
        // A channel is locked when its category is in the setting and not in
        // SolidIPTV.globalUnlockedCategoryIdsList. If category 5 is locked and then unlocked by
        // password, its channels show no lock for as long as that list keeps 5.
        boolean locked = lockedCategories.contains("" + channel.getCategoryId())
                && !SolidIPTV.globalUnlockedCategoryIdsList.contains(channel.getCategoryId());
        ((TextView) convertView.findViewById(R.id.textview_name)).setText(channel.getName());
        // ChannelsFragment's tap handler decides from this icon's visibility whether to ask for
        // the password. With showLock off, a locked channel shows no lock and a tap plays it
        // directly.
        convertView.findViewById(R.id.imageview_lock).setVisibility(showLock && locked ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.imageview_favourite).setVisibility(
                showFavourite && favourites.contains("" + channel.getStreamId()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
