/*
 * Holds a category's id, display name and parent id, fixed at construction; ChannelsFragment names
 * its tabs with getCategoryName and picks each tab's channels by comparing getCategoryId with the
 * channel's category id.
 */
package com.melnolio.geostreamz;

/**
 * A live or movie category from the panel's channel list.
 */
public class Category {
    private int categoryId, parentId;
    private String categoryName;

    public Category(int categoryId, String categoryName, int parentId) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.parentId = parentId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
