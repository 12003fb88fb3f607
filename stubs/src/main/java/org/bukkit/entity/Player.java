// Stand-in for the Folia/Paper server API.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {

    private final String name;
    /** Kept by the stand-in server */
    public World world;
    public GameMode gameMode = GameMode.SURVIVAL;
    /** The last action bar, as plain text */
    public String actionBar = "";

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    /**
     * Always false here; Bukkit returns the player's own setting.
     */
    public boolean isSleepingIgnored() {
        return false;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Always false here; Bukkit checks the player's permissions.
        return false;
    }

    @Override
    public void sendMessage(Component message) {
        System.out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void sendActionBar(Component message) {
        actionBar = PlainTextComponentSerializer.plainText().serialize(message);
    }
}
