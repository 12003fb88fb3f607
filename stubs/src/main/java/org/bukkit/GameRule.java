// Stand-in for the Folia/Paper server API.
package org.bukkit;

public final class GameRule<T> {

    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>(3);
    public static final GameRule<Integer> PLAYERS_SLEEPING_PERCENTAGE = new GameRule<>(100);

    /**
     * Bukkit's GameRule holds no default; worlds supply it.
     */
    final T defaultValue;

    private GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
