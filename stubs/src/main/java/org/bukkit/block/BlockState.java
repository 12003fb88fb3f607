// Stand-in for the Folia/Paper server API.
package org.bukkit.block;

public abstract class BlockState {

    /** Writes this copy back into its chunk */
    public abstract boolean update(boolean force, boolean applyPhysics);
}
