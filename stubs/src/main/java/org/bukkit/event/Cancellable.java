// Stand-in for the Folia/Paper server API.
package org.bukkit.event;

public abstract class Cancellable {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
