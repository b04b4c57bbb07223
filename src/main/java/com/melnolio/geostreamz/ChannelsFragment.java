/*
 * Base class for the channel screens. Subclasses supply the layout, the categories and the
 * channels, and onCreateView wires tap and long-press handlers to both the grid and the list. With
 * categories, it builds one tab per category and fills the screen by selecting a starting tab.
 * Each tab selection filters getChannels() by that tab's category id and passes the result to
 * showChannels. showChannels copies the channels into channelList, the one list the adapter, the
 * handlers and isEmpty all read. The password and favourite dialogs change the preference sets or
 * SolidIPTV's unlocked list, then call notifyDataSetChanged on the current adapter to redraw the
 * marks.
 */
package com.melnolio.geostreamz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Live TV, Movies and Favourites screens: channels in a grid or a list per the 'isGrid'
 * argument, one tab per category where the screen has categories. As in SearchResultsFragment, a
 * tap on a locked channel asks for the password, which unlocks its category until the app ends; a
 * tap on any other channel goes to the activity's onChannelSelected; a long press offers to add or
 * remove the favourite. The host activity must implement OnChannelSelectedListener.
 */
public abstract class ChannelsFragment extends Fragment {
    /**
     * Final and refilled in place, so positions in the click handlers always index the same list
     * the adapter is drawing.
     */
    private final List<Channel> channelList = new ArrayList<>();
    private GridView gvChannels;
    private ListView lvChannels;
    private boolean isGrid;
    private ChannelsAdapter channelsAdapter;
    private OnChannelSelectedListener mListener;
    /**
     * Package-private so subclasses can read it in getChannels and getFirstTabCategoryId. It is
     * assigned in onCreateView before either is called, so subclasses must not use it any earlier.
     */
    SharedPreferences sharedPreferences;

    /** The layout: gridview_channels, listview_channels, and tablayout_categories where there are tabs. */
    abstract int getLayoutId();

    /** The tabs' categories, or null for a screen without tabs. */
    abstract List<Category> getCategories();

    /** Every channel the screen lists; with tabs, the picked tab's category of them. */
    abstract List<Channel> getChannels();

    /** The category id of the tab shown first; "-1" for the first tab. */
    String getFirstTabCategoryId() {
        return "-1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        gvChannels = rootView.findViewById(R.id.gridview_channels);
        lvChannels = rootView.findViewById(R.id.listview_channels);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle. A Bundle without the key gives the grid.
        isGrid = getArguments().getBoolean("isGrid", true);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Channel selectedChannel = channelList.get(position);
                // The lock is read from the tapped row's icon, which the adapter set by the same
                // rule, so a tap asks for the password exactly when the lock is drawn.
                if (view.findViewById(R.id.imageview_lock).isShown()) {
                    askPassword(selectedChannel);
                } else if (mListener != null) {
                    mListener.onChannelSelected(selectedChannel);
                }
            }
        };
        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                addRemoveFavourite(channelList.get(position));
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        };
        // Both views get the handlers, so whichever one showChannels makes visible responds.
        gvChannels.setOnItemClickListener(onItemClickListener);
        gvChannels.setOnItemLongClickListener(onItemLongClickListener);
        lvChannels.setOnItemClickListener(onItemClickListener);
        lvChannels.setOnItemLongClickListener(onItemLongClickListener);

        final List<Category> categories = getCategories();
        // null means no tabs: every channel is shown at once, and tablayout_categories is never
        // looked up, so the layout need not contain one.
        if (categories == null) {
            showChannels(getChannels());
        } else {
            TabLayout tabLayout = rootView.findViewById(R.id.tablayout_categories);
            String firstTabCategoryId = getFirstTabCategoryId();
            int firstTab = 0;
            for (int i = 0; i < categories.size(); i++) {
                // false keeps each tab unselected while it is added. onTabSelected then first runs
                // for the explicit select() below, after the listener is attached.
                tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getCategoryName()), false);
                // Ids are compared as strings, and the last match wins. With the setting "12" and
                // category ids 3, 12 and 40, firstTab becomes 1; "-1", or an id that matches
                // nothing, leaves it at 0.
                if (firstTabCategoryId.equals("" + categories.get(i).getCategoryId())) {
                    firstTab = i;
                }
            }
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The filter runs again from getChannels() on every selection. A category with
                    // no channels gives an empty screen.
                    List<Channel> tabChannels = new ArrayList<>();
                    for (Channel channel : getChannels()) {
                        if (channel.getCategoryId() == categories.get(tab.getPosition()).getCategoryId()) {
                            tabChannels.add(channel);
                        }
                    }
                    showChannels(tabChannels);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // An empty category list means there is no tab to select, so channelList stays empty
            // and isEmpty() returns true.
            if (!categories.isEmpty()) {
                // No tab was selected before this, so select() fires onTabSelected, which fills
                // the screen.
                tabLayout.getTabAt(firstTab).select();
            }
        }
        // The menu items are marked for the current layout in onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        return rootView;
    }

    boolean isEmpty() {
        return channelList.isEmpty();
    }

    /** Lists the channels in the grid or the list; channelsAdapter is the visible one, which the dialogs refresh. */
    void showChannels(List<Channel> channels) {
        // The channels are copied into the fragment's own list, so later changes to the caller's
        // list do not change the screen.
        channelList.clear();
        channelList.addAll(channels);
        int layout = isGrid ? R.layout.channel_grid_item_layout : R.layout.channel_list_item_layout;
        // A new adapter is made on every call, and the field is updated so the dialogs refresh the
        // adapter that is being shown.
        channelsAdapter = new ChannelsAdapter(getActivity(), channelList, layout, true, true);
        (isGrid ? gvChannels : lvChannels).setAdapter(channelsAdapter);
        gvChannels.setVisibility(isGrid ? View.VISIBLE : View.GONE);
        lvChannels.setVisibility(isGrid ? View.GONE : View.VISIBLE);
    }

    private void askPassword(final Channel selectedChannel) {
        // Read when the dialog opens and used later in the Ok handler.
        final Set<String> lockedCategories = sharedPreferences.getStringSet(getString(R.string.key_category_lock), new HashSet<String>());
        new AlertDialog.Builder(getActivity())
                .setTitle("Authentication Required")
                .setMessage("Please enter password to watch this channel")
                .setView(R.layout.input_alert_layout)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EditText etPassword = ((Dialog) dialogInterface).findViewById(R.id.edittext_1);
                        String requiredPassword = sharedPreferences.getString(getString(R.string.key_password), getString(R.string.default_password));
                        // The trimmed input must equal the stored password. When none is stored,
                        // the default_password resource is used.
                        if (etPassword.getText().toString().trim().equals(requiredPassword)) {
                            // The id is added only when the category is locked and not yet
                            // unlocked, so the list never holds duplicates. The list is global, so
                            // the unlock applies on every screen until the process ends.
                            if (lockedCategories.contains("" + selectedChannel.getCategoryId()) && !SolidIPTV.globalUnlockedCategoryIdsList.contains(selectedChannel.getCategoryId())) {
                                SolidIPTV.globalUnlockedCategoryIdsList.add(selectedChannel.getCategoryId());
                            }
                            Toast.makeText(getActivity(), R.string.channel_unlocked_successfully, Toast.LENGTH_SHORT).show();
                            // A redraw removes the lock from every channel in that category, not
                            // only from the one tapped.
                            channelsAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    private void addRemoveFavourite(final Channel selectedChannel) {
        final String streamId = "" + selectedChannel.getStreamId();
        // The stored set is copied because a set returned by getStringSet must not be modified.
        // Saving a new instance is what gets the change stored.
        final Set<String> favouriteChannels = new HashSet<>(sharedPreferences.getStringSet(getString(R.string.key_favourite_channel_ids), new HashSet<String>()));
        // Fixed when the dialog opens: it chooses the wording, and the Yes button applies that
        // same add or remove.
        final boolean isFavourite = favouriteChannels.contains(streamId);
        new AlertDialog.Builder(getActivity())
                .setTitle(isFavourite ? "Remove From Favourites" : "Add To Favourites")
                .setMessage(isFavourite ? "Do you want to remove " + selectedChannel.getName() + " from your favourite channels list?"
                        : "Do you want to add " + selectedChannel.getName() + " to your favourite channels list?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isFavourite) {
                            favouriteChannels.remove(streamId);
                        } else {
                            favouriteChannels.add(streamId);
                        }
                        // apply() updates the in-memory preferences at once, so the redraw on the
                        // next line already sees the new set.
                        sharedPreferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids), favouriteChannels).apply();
                        channelsAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), isFavourite ? "Channel removed successfully from favourites"
                                : "Channel added successfully to favourites", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("No", null).show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host's menu must contain action_grid, action_list and action_layout.
        menu.findItem(isGrid ? R.id.action_grid : R.id.action_list).setChecked(true);
        menu.findItem(R.id.action_layout).setIcon(isGrid ? R.drawable.ic_apps_selector : R.drawable.ic_list_selector);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing when the fragment attaches makes a host without the listener fail at once,
        // before any tap.
        if (context instanceof OnChannelSelectedListener) {
            mListener = (OnChannelSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChannelSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
