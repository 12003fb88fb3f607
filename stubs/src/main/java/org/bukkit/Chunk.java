// Stand-in for the Folia/Paper server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;

public class Chunk {

    private final World world;
    private final int x;
    private final int z;
    /** The furnaces themselves; getTileEntities hands out copies */
    public final List<Furnace> furnaces = new ArrayList<>();
    public final List<Ageable> entities = new ArrayList<>();

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /**
     * Only furnaces are returned; Bukkit's getTileEntities returns every block entity in the
     * chunk.
     */
    public BlockState[] getTileEntities() {
        return furnaces.stream().map(Furnace::new).toArray(BlockState[]::new);
    }

    public Entity[] getEntities() {
        return entities.toArray(new Entity[0]);
    }
}
