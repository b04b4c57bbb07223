/*
 * Shows a dialog with a grid of video players and reports the choice to a callback. The buttons
 * are rewired in onShow, so the dialog closes only through an explicit dismiss after a button
 * press. The dismiss listener then reports the chosen player's id, or -1 when the dialog was
 * closed any other way. "Always" also saves the id as the default player preference.
 */
package com.melnolio.geostreamz;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class StreamManager {
    private Context context;

    public StreamManager(Context context) {
        this.context = context;
    }

    public interface OnPlayerChosenListener {
        public void onPlayerChosen(int playerId);
    }

    public void choosePlayerGrid(final OnPlayerChosenListener listener) {
        // Single-element arrays let the anonymous listeners share state they write, because
        // captured locals must be effectively final.
        final boolean[] buttonClicked = {false};
        final Player[] selectedPlayer = new Player[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose Player");
        View alertView = View.inflate(context, R.layout.player_selector_grid_layout, null);
        GridView gvPlayers = alertView.findViewById(R.id.gridview_players);

        final List<Player> playerList = new ArrayList<>();
        // The id, not the grid position, is what gets saved and reported. Position 1 gives id 2,
        // for example.
        playerList.add(new Player(0, "MX Player", R.drawable.ic_mx));
        playerList.add(new Player(2, "XMTV Player", R.drawable.ic_xmtv));
        playerList.add(new Player(3, "Vitamio Player", R.drawable.ic_vitamio));

        final PlayerAdapter playerAdapter = new PlayerAdapter(context, playerList);
        gvPlayers.setAdapter(playerAdapter);
        gvPlayers.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // Selection starts at the first player. Taps record the check in the adapter, and the
        // buttons read it back from there.
        gvPlayers.setSelection(0);
        gvPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                playerAdapter.setItemChecked(i);
            }
        });

        // Null handlers here. The real ones are attached once the dialog is shown, because the
        // buttons do not exist before then. Custom click listeners also stop the automatic
        // dismiss.
        builder.setView(alertView).setPositiveButton("Always", null).setNegativeButton("Just Once", null);

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnAlways = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btnJustOnce = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                btnAlways.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedPosition = playerAdapter.getCheckedPosition();
                        selectedPlayer[0] = playerList.get(selectedPosition);
                        // Stores the id as a string, for example "3" for the Vitamio entry.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.key_default_player), String.valueOf(selectedPlayer[0].getId())).apply();
                        Toast.makeText(context, "Video player can be changed in the app settings", Toast.LENGTH_LONG).show();
                        // The flag must be set before dismiss(), because dismissing runs
                        // onDismiss, which reads it.
                        buttonClicked[0] = true;
                        alertDialog.dismiss();
                    }
                });

                btnJustOnce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedPosition = playerAdapter.getCheckedPosition();
                        selectedPlayer[0] = playerList.get(selectedPosition);
                        buttonClicked[0] = true;
                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Back, a touch outside, or any dismiss without a button leaves the flag false, so
                // the callback gets -1.
                if (buttonClicked[0]) {
                    listener.onPlayerChosen(selectedPlayer[0].getId());
                } else {
                    listener.onPlayerChosen(-1);
                }
            }
        });

        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
