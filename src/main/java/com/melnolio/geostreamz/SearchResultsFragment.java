/*
 * Lists the live channels or movies from the app-wide lists that match a search query or one
 * stream id, in a grid or a list the user can switch between from the options menu. onCreateView
 * filters the source into channelList, builds the click and long-click listeners, and then
 * attaches them through showGrid or showList, which both wrap that same list. A tap on a row that
 * shows a lock icon asks for the password and may add the channel's category to the shared
 * unlocked list. Any other tap goes to the host activity's OnChannelSelectedListener. A long press
 * offers to add or remove the channel's stream id in the favourites set kept in the default shared
 * preferences.
 */
package com.melnolio.geostreamz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchResultsFragment extends Fragment {
    /**
     * Filtered results. Adapter positions index straight into this list, so both listeners look up
     * the tapped channel with channelList.get(position).
     */
    private List<Channel> channelList;
    private GridView gvChannels;
    private ListView lvChannels;
    /**
     * isGrid tracks the layout now on screen and guards the menu toggles. isLive picks whether the
     * live channel list or the movie list is searched.
     */
    private boolean isGrid, isLive;
    /**
     * Kept from onPrepareOptionsMenu so onOptionsItemSelected can change the layout icon, which is
     * a different item from the one selected.
     */
    private Menu menu;
    private ChannelsAdapter channelsAdapter;
    private OnChannelSelectedListener mListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        gvChannels = rootView.findViewById(R.id.gridview_channels);
        lvChannels = rootView.findViewById(R.id.listview_channels);
        final TextView tvError = rootView.findViewById(R.id.textview_1);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        channelList = new ArrayList<>();
        Bundle args = this.getArguments();
        // Both flags default to true when the arguments lack them.
        isGrid = args.getBoolean("isGrid", true);
        isLive = args.getBoolean("isLive", true);
        String query = args.getString("query");
        int cid = args.getInt("cid", 0);
        List<Channel> source;
        // Searches the shared lists held on SolidIPTV directly, so the results reflect whatever
        // those lists hold when this view is created.
        if (isLive) {
            source = SolidIPTV.globalChannelList;
        } else {
            source = SolidIPTV.globalMovieList;
        }
        for (int i = 0; i < source.size(); i++) {
            Channel channel = source.get(i);
            int channelId = channel.getStreamId();
            // When cid is 0 and a query is given, the match is a case-insensitive substring test
            // on the trimmed query. For example, " news " becomes "NEWS" and matches "BBC News
            // HD". Otherwise only a channel whose stream id equals cid is kept. With cid 0 and no
            // query, that means stream id 0.
            if (cid == 0 && query != null ? channel.getName().toUpperCase().contains(query.trim().toUpperCase()) : cid == channelId) {
                channelList.add(channel);
            }
        }
        // With no matches, the error view shows the query without its icon. Otherwise it is
        // hidden.
        if (channelList.size() == 0) {
            tvError.setCompoundDrawables(null, null, null, null);
            tvError.setText("No results found for \"" + query + "\"");
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }

        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A negative position gets only a toast and selects nothing.
                if (position < 0) {
                    Toast.makeText(SearchResultsFragment.this.getActivity(), "please restart app", Toast.LENGTH_SHORT).show();
                } else {
                    final Channel selectedChannel = channelList.get(position);
                    // The locked set stores category ids as strings, which is why the check inside
                    // the dialog builds a string from the category id.
                    final Set<String> lockedCategories = PreferenceManager.getDefaultSharedPreferences(getActivity()).getStringSet(getString(R.string.key_category_lock), new HashSet<String>());

                    // Whether the row's lock icon is currently visible decides between the
                    // password prompt and a plain selection.
                    if(view.findViewById(R.id.imageview_lock).isShown() ) {
                        try {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Authentication Required")
                                    .setMessage("Please enter password to watch this channel")
                                    .setView(R.layout.input_alert_layout)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            EditText etPassword = ((Dialog) dialogInterface).findViewById(R.id.edittext_1);
                                            String enteredPassword = etPassword.getText().toString().trim();
                                            // The typed text is trimmed and compared exactly with
                                            // the stored password, or with the default password
                                            // resource when none is stored.
                                            String requiredPassword = sharedPreferences.getString(getString(R.string.key_password), getString(R.string.default_password));
                                            if (enteredPassword.equals(requiredPassword)) {
                                                // Only a category that is in the locked set and not
                                                // yet unlocked is added, so the shared list never
                                                // gets duplicates. The toast and the refresh below
                                                // still run on any correct password.
                                                if (lockedCategories.contains("" + selectedChannel.getCategoryId()) && !SolidIPTV.globalUnlockedCategoryIdsList.contains(selectedChannel.getCategoryId())) {
                                                    SolidIPTV.globalUnlockedCategoryIdsList.add(selectedChannel.getCategoryId());
                                                }
                                                Toast.makeText(SearchResultsFragment.this.getActivity(), R.string.channel_unlocked_successfully, Toast.LENGTH_SHORT).show();
                                                // Rebinds every row so the adapter can redraw rows
                                                // of the unlocked category.
                                                channelsAdapter.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(SearchResultsFragment.this.getActivity(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", null).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        onItemClicked(selectedChannel);
                    }
                }
            }
        };

        onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                final Channel selectedChannel = channelList.get(position);
                String selectedChannelId = "" + selectedChannel.getStreamId();
                // Copies the stored set. Only membership of the stream id is needed here, to
                // choose between the add and the remove dialog.
                final Set<String> favouriteChannels = new HashSet<>(sharedPreferences.getStringSet(getString(R.string.key_favourite_channel_ids), new HashSet<String>()));
                addRemoveFavourites(selectedChannel, favouriteChannels.contains(selectedChannelId));
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        };

        // Both listeners must exist before this point, because showGrid and showList attach them.
        if (isGrid) {
            showGrid();
        } else {
            showList();
        }
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void addRemoveFavourites(final Channel selectedChannel, boolean isFavourite) {
        // The set read from SharedPreferences must not be modified in place, so a mutable copy is
        // edited and written back under the same key.
        final Set<String> favouriteChannels = new HashSet<>(sharedPreferences.getStringSet(getString(R.string.key_favourite_channel_ids), new HashSet<String>()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (isFavourite) {
            builder.setTitle("Remove From Favourites").setMessage("Do you want to remove " + selectedChannel.getName() + " from your favourite channels list?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            favouriteChannels.remove("" + selectedChannel.getStreamId());
                            // apply() writes asynchronously. The refresh then rebinds rows against
                            // the new favourites.
                            sharedPreferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids), favouriteChannels).apply();
                            channelsAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Channel removed successfully from favourites", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("No", null).show();
        } else {
            builder.setTitle("Add To Favourites").setMessage("Do you want to add " + selectedChannel.getName() + " to your favourite channels list?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            favouriteChannels.add("" + selectedChannel.getStreamId());
                            sharedPreferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids), favouriteChannels).apply();
                            channelsAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Channel added successfully to favourites", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("No", null).show();
        }
    }

    /**
     * Does nothing while no listener is attached, for example after onDetach.
     */
    public void onItemClicked(Channel selectedChannel) {
        if (mListener != null) {
            mListener.onChannelSelected(selectedChannel);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback. Attaching to any other context fails at
        // once.
        if (context instanceof OnChannelSelectedListener) {
            mListener = (OnChannelSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChannelSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detachment do not reach the old activity.
        mListener = null;
    }

    private void showGrid() {
        // Builds a fresh adapter over the same channelList each time the layout switches, and
        // replaces the field so later notifyDataSetChanged calls reach the visible view. The other
        // view is hidden.
        channelsAdapter = new ChannelsAdapter(getActivity(), channelList, R.layout.channel_grid_item_layout, true, true);
        gvChannels.setAdapter(channelsAdapter);
        gvChannels.setOnItemClickListener(onItemClickListener);
        gvChannels.setOnItemLongClickListener(onItemLongClickListener);
        gvChannels.setVisibility(View.VISIBLE);
        lvChannels.setVisibility(View.GONE);
    }

    private void showList() {
        channelsAdapter = new ChannelsAdapter(getActivity(), channelList, R.layout.channel_list_item_layout, true, true);
        lvChannels.setAdapter(channelsAdapter);
        lvChannels.setOnItemClickListener(onItemClickListener);
        lvChannels.setOnItemLongClickListener(onItemLongClickListener);
        lvChannels.setVisibility(View.VISIBLE);
        gvChannels.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Marks the current layout as checked and picks the matching icon each time the menu is
        // prepared.
        this.menu = menu;
        MenuItem listItem = menu.findItem(R.id.action_list);
        MenuItem gridItem = menu.findItem(R.id.action_grid);
        MenuItem layoutItem = menu.findItem(R.id.action_layout);
        if (isGrid) {
            Log.i("mytag", "is grid");
            gridItem.setChecked(true);
            layoutItem.setIcon(R.drawable.ic_apps_selector);
        } else {
            Log.i("mytag", "is list");
            listItem.setChecked(true);
            layoutItem.setIcon(R.drawable.ic_list_selector);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_grid) {
            // Each branch acts only when the layout actually changes. Choosing the current layout
            // again does nothing here.
            if (!isGrid) {
                isGrid = true;
                showGrid();
                item.setChecked(true);
                menu.findItem(R.id.action_layout).setIcon(R.drawable.ic_apps_selector);
            }
        } else if (id == R.id.action_list) {
            if (isGrid) {
                isGrid = false;
                showList();
                item.setChecked(true);
                menu.findItem(R.id.action_layout).setIcon(R.drawable.ic_list_selector);
            }
        }
        // The result of the superclass is returned even for the handled items.
        return super.onOptionsItemSelected(item);
    }
}
