/*
 * Holds one stream from the panel's list: its position number, name, ids and whether it is live,
 * all fixed at construction except containerExtension. The fragments filter channels by category
 * id and favourites by stream id. getStreamLink builds the playback address from the global server
 * and account each time it is called.
 */
package com.melnolio.geostreamz;

/**
 * A live channel or a movie from the panel's available_channels.
 */
public class Channel {
    private int num, streamId, categoryId, live;
    private String name, streamType, streamIcon, categoryName, containerExtension;
    private long added;

    public Channel(int num, String name, String streamType, int streamId, String streamIcon, long added,
                   int categoryId, String categoryName, int live) {
        this.num = num;
        this.name = name;
        this.streamType = streamType;
        this.streamId = streamId;
        this.streamIcon = streamIcon;
        this.added = added;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.live = live;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public int getStreamId() {
        return streamId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * The stream's address on the panel's server for the signed-in account: live channels as
     * .../live/user/pass/id.ts, movies as .../movie/user/pass/id.extension.
     */
    public String getStreamLink() {
        String base = "http://" + SolidIPTV.globalServerInfo.getUrl() + ":" + SolidIPTV.globalServerInfo.getPort();
        String account = SolidIPTV.globalUserInfo.getUsername() + "/" + SolidIPTV.globalUserInfo.getPassword() + "/";
        if (live == 1) {
            return base + "/live/" + account + streamId + ".ts";
        }
        // Any value of live other than 1 takes the movie form, so setContainerExtension must have
        // been called for a movie before its link is built.
        return base + "/movie/" + account + streamId + "." + containerExtension;
    }
}
