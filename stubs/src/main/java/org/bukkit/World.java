// Stand-in for the Folia/Paper server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class World {

    public enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }

    private final String name;
    private final Environment environment;
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private long time;
    private boolean thundering;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** Time of day, 0-23999 */
    public long getTime() {
        return time;
    }

    /** A value past a day wraps */
    public void setTime(long time) {
        // Bukkit's setTime fires a TimeSkipEvent with reason CUSTOM, which handlers can cancel;
        // this stub fires none.
        this.time = time % 24000L;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public Chunk[] getLoadedChunks() {
        return chunks.values().toArray(new Chunk[0]);
    }

    /** Loads the chunk at these chunk coordinates */
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(List.of(x, z), key -> new Chunk(this, x, z));
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return (T) gameRules.getOrDefault(rule, rule.defaultValue);
    }

    public <T> void setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
    }
}
