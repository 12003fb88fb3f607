// Stand-in for the Folia/Paper server API.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.util.List;

public final class Bukkit {

    /** Set by the stand-in server when it starts */
    static Server server;

    private Bukkit() {
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return server.getGlobalRegionScheduler();
    }

    public static RegionScheduler getRegionScheduler() {
        return server.getRegionScheduler();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }
}
