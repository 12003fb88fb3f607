// Stand-in for the Folia/Paper server API. Its one thread stands in for every region's too.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler implements RegionScheduler {

    private final List<ScheduledTask> tasks = new ArrayList<>();
    private long tick;

    /** Runs the task on the next tick */
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return runDelayed(plugin, task, 1L);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return runAtFixedRate(plugin, task, delayTicks, 0L);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks,
            long periodTicks) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("A disabled plug-in cannot schedule tasks");
        }
        ScheduledTask scheduled = new ScheduledTask(task, tick + initialDelayTicks, periodTicks);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public ScheduledTask run(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task) {
        return run(plugin, task);
    }

    /** Goes on to the next tick and runs the tasks due then; tasks scheduled meanwhile wait for a later one */
    public void tick() {
        tick++;
        for (ScheduledTask scheduled : List.copyOf(tasks)) {
            if (scheduled.cancelled || scheduled.nextTick > tick) {
                continue;
            }
            scheduled.task.accept(scheduled);
            if (scheduled.period > 0) {
                scheduled.nextTick += scheduled.period;
            } else {
                scheduled.cancel();
            }
        }
        tasks.removeIf(scheduled -> scheduled.cancelled);
    }
}
