/*
 * A value object that PlayerAdapter reads for each grid cell. drawable is a resource id passed to
 * setImageResource.
 */
package com.melnolio.geostreamz;

/**
 * A video player offered by the chooser: its id as saved under the default-player setting, its
 * name and its icon.
 */
public class Player {
    private int id, drawable;
    private String name;

    public Player(int id, String name, int drawable) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }
}
