// Stand-in for the Folia/Paper server API.
package org.bukkit.entity;

public abstract class HumanEntity extends Entity {

    /** Ticks spent in bed, -1 out of bed; kept by the stand-in server */
    public int sleepTicks = -1;

    public boolean isSleeping() {
        return sleepTicks >= 0;
    }

    public boolean isDeeplySleeping() {
        return sleepTicks >= 100;
    }
}
