// Stand-in for the Folia/Paper server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public interface RegionScheduler {

    /**
     * Paper's interface also has delayed and repeating variants.
     */
    ScheduledTask run(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task);
}
