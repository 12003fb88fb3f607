// Stand-in for the Folia/Paper server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

public class ScheduledTask {

    final Consumer<ScheduledTask> task;
    /** Ticks between runs, 0 for a task that runs once */
    final long period;
    long nextTick;
    boolean cancelled;

    ScheduledTask(Consumer<ScheduledTask> task, long nextTick, long period) {
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    /** A cancelled task never runs again */
    public void cancel() {
        cancelled = true;
    }
}
