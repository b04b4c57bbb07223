/*
 * Shows players in a grid and tracks one checked position. setItemChecked moves the highlight and
 * redraws every cell, and getCheckedPosition reports the choice back.
 */
package com.melnolio.geostreamz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The players in the chooser's grid: icon and name, with the checked one on a coloured background.
 * The first player is checked until another is.
 */
public class PlayerAdapter extends BaseAdapter {
    private Context context;
    private List<Player> playerList;
    /**
     * This is a position, not a Player id. Nothing checks its range, so a position outside the
     * list highlights no cell.
     */
    private int checkedPosition = 0;

    public PlayerAdapter(Context context, List<Player> playerList) {
        this.context = context;
        this.playerList = playerList;
    }

    public void setItemChecked(int position) {
        checkedPosition = position;
        // Redraws every cell so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public int getCount() {
        return playerList.size();
    }

    @Override
    public Object getItem(int position) {
        return playerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.player_item_layout, null);
        }
        Player player = playerList.get(position);
        ((ImageView) convertView.findViewById(R.id.imageview_icon)).setImageResource(player.getDrawable());
        ((TextView) convertView.findViewById(R.id.textview_name)).setText(player.getName());
        // The background is set on every bind, so a recycled cell never keeps an old highlight.
        convertView.setBackgroundColor(position == checkedPosition ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
        return convertView;
    }
}
