// Stand-in for the Folia/Paper server API.
package org.bukkit.block;

import org.bukkit.Chunk;

public class Furnace extends BlockState {

    private final Chunk chunk;
    private final int slot;
    private short cookTime;
    private short burnTime;

    /** Places a furnace in the chunk */
    public Furnace(Chunk chunk, short cookTime, short burnTime) {
        this.chunk = chunk;
        this.slot = chunk.furnaces.size();
        this.cookTime = cookTime;
        this.burnTime = burnTime;
        chunk.furnaces.add(this);
    }

    /** A copy, which changes nothing in the chunk until update */
    public Furnace(Furnace other) {
        this.chunk = other.chunk;
        this.slot = other.slot;
        this.cookTime = other.cookTime;
        this.burnTime = other.burnTime;
    }

    public short getCookTime() {
        return cookTime;
    }

    public void setCookTime(short cookTime) {
        this.cookTime = cookTime;
    }

    /** Every item here takes 200 ticks to smelt */
    public int getCookTimeTotal() {
        return 200;
    }

    public short getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(short burnTime) {
        this.burnTime = burnTime;
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        chunk.furnaces.set(slot, new Furnace(this));
        return true;
    }
}
