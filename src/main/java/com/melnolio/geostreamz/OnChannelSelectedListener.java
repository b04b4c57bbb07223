/*
 * ChannelsFragment.onAttach requires its host to implement this and calls it only while attached.
 */
package com.melnolio.geostreamz;

/**
 * Implemented by the activity that hosts the channel screens: a tapped channel that is not locked
 * is handed to it.
 */
public interface OnChannelSelectedListener {
    void onChannelSelected(Channel channel);
}
