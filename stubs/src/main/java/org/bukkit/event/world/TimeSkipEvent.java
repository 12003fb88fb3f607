// Stand-in for the Folia/Paper server API.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Cancellable;

public class TimeSkipEvent extends Cancellable {

    public enum SkipReason {
        NIGHT_SKIP,
        COMMAND,
        CUSTOM
    }

    private final World world;
    /**
     * Bukkit's event also carries a settable skip amount.
     */
    private final SkipReason skipReason;

    public TimeSkipEvent(World world, SkipReason skipReason) {
        this.world = world;
        this.skipReason = skipReason;
    }

    public World getWorld() {
        return world;
    }

    public SkipReason getSkipReason() {
        return skipReason;
    }
}
