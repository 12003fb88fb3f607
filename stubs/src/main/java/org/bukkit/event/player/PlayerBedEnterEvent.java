// Stand-in for the Folia/Paper server API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBedEnterEvent extends Cancellable {

    /**
     * Bukkit's enum also has NOT_SAFE, TOO_FAR_AWAY and OTHER_PROBLEM.
     */
    public enum BedEnterResult {
        OK,
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW
    }

    private final Player player;
    private final BedEnterResult result;

    public PlayerBedEnterEvent(Player player, BedEnterResult result) {
        this.player = player;
        this.result = result;
    }

    public Player getPlayer() {
        return player;
    }

    public BedEnterResult getBedEnterResult() {
        return result;
    }
}
