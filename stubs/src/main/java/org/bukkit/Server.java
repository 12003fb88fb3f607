// Stand-in for the Folia server: one thread, two worlds, a console on standard input (see README).
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Furnace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedEnterEvent.BedEnterResult;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface that the real server implements; this stub is itself a small
 * server that loads the plug-in and runs ticks and console lines.
 */
public class Server {

    private static final Map<String, GameRule<Integer>> GAME_RULES = Map.of(
        "randomTickSpeed", GameRule.RANDOM_TICK_SPEED,
        "playersSleepingPercentage", GameRule.PLAYERS_SLEEPING_PERCENTAGE);

    private final GlobalRegionScheduler scheduler = new GlobalRegionScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = List.of(
        new World("world", World.Environment.NORMAL), new World("world_nether", World.Environment.NETHER));
    private final Map<String, Player> players = new HashMap<>();
    private final JavaPlugin plugin;
    private final Set<String> commands;

    /** The console has every permission */
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
        }
    };

    /** Starts in the given folder and enables the plug-in, refusing one that is not marked folia-supported */
    @SuppressWarnings("unchecked")
    public Server(File folder) throws IOException, ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        if (!Boolean.TRUE.equals(description.get("folia-supported"))) {
            throw new IllegalStateException(name + " is not marked folia-supported");
        }
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.setEnabled(true);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    public RegionScheduler getRegionScheduler() {
        return scheduler;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    /** Runs one console command (see README) */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        World world = worlds.get(0);
        switch (words[0]) {
            case "as" -> dispatch(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
            case "join" -> join(words[1], words.length > 2 ? words[2] : "world");
            case "bed" -> enterBed(players.get(words[1]));
            case "leave" -> leaveBed(players.get(words[1]));
            case "gamemode" -> players.get(words[1]).gameMode = GameMode.valueOf(words[2].toUpperCase());
            case "time" -> world.setTime(Long.parseLong(words[2]));
            case "weather" -> world.setThundering(words[1].equals("thunder"));
            case "gamerule" ->
                world.setGameRule(Objects.requireNonNull(GAME_RULES.get(words[1])), Integer.parseInt(words[2]));
            case "furnace" -> new Furnace(world.getChunkAt(Integer.parseInt(words[1]), Integer.parseInt(words[2])),
                Short.parseShort(words[3]), Short.parseShort(words[4]));
            case "baby" -> world.getChunkAt(Integer.parseInt(words[1]), Integer.parseInt(words[2])).entities
                .add(new Ageable(Integer.parseInt(words[3])));
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    tick();
                }
            }
            case "status" -> status();
            default -> dispatch(console, words);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        if (!commands.contains(words[0])) {
            System.out.println("Unknown command: " + String.join(" ", words));
            return;
        }
        plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void join(String name, String worldName) {
        World world = worlds.stream().filter(w -> w.getName().equals(worldName)).findFirst().orElseThrow();
        Player player = players.computeIfAbsent(name, Player::new);
        if (player.world != null) {
            player.world.getPlayers().remove(player);
        }
        player.world = world;
        world.getPlayers().add(player);
    }

    private static boolean canSleep(World world) {
        return world.getTime() >= 12541 && world.getTime() < 23459 || world.isThundering();
    }

    private void enterBed(Player player) {
        World world = player.getWorld();
        BedEnterResult result = world.getEnvironment() != World.Environment.NORMAL ? BedEnterResult.NOT_POSSIBLE_HERE
            : canSleep(world) ? BedEnterResult.OK : BedEnterResult.NOT_POSSIBLE_NOW;
        PlayerBedEnterEvent event = new PlayerBedEnterEvent(player, result);
        pluginManager.callEvent(event);
        if (result == BedEnterResult.OK && !event.isCancelled()) {
            player.sleepTicks = 0;
        }
    }

    private void leaveBed(Player player) {
        if (player.isSleeping()) {
            player.sleepTicks = -1;
            pluginManager.callEvent(new PlayerBedLeaveEvent(player));
        }
    }

    /** Runs due tasks, moves time on, and skips the night once enough players sleep deeply, as the game does */
    public void tick() {
        scheduler.tick();
        for (World world : worlds) {
            world.setTime(world.getTime() + 1);
            List<Player> inBed = world.getPlayers().stream().filter(Player::isSleeping).toList();
            inBed.forEach(player -> player.sleepTicks++);
            long counted = world.getPlayers().stream().filter(p -> p.getGameMode() != GameMode.SPECTATOR).count();
            // Integer division rounds down here: 3 players at 50% need 1 sleeper, while the game
            // rounds up and needs 2.
            long needed = Math.max(1, counted * world.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE) / 100);
            if (inBed.stream().filter(Player::isDeeplySleeping).count() >= needed) {
                TimeSkipEvent event = new TimeSkipEvent(world, TimeSkipEvent.SkipReason.NIGHT_SKIP);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    // After a night skip the game also resets the weather when it is raining and
                    // the weather cycle is on; this stub leaves the weather unchanged.
                    world.setTime(0);
                    inBed.forEach(this::leaveBed);
                }
            }
            if (!canSleep(world)) {
                inBed.forEach(this::leaveBed);
            }
        }
    }

    public void status() {
        for (World world : worlds) {
            System.out.println("world " + world.getName() + " time=" + world.getTime() + " thunder="
                + world.isThundering() + " randomTickSpeed=" + world.getGameRuleValue(GameRule.RANDOM_TICK_SPEED));
            for (Player player : world.getPlayers()) {
                System.out.println("  player " + player.getName() + " sleeping=" + player.isSleeping() + " deep="
                    + player.isDeeplySleeping() + " actionbar=" + player.actionBar);
            }
            for (Chunk chunk : world.getLoadedChunks()) {
                String at = chunk.getX() + "," + chunk.getZ();
                for (Furnace furnace : chunk.furnaces) {
                    System.out.println("  furnace " + at + " cook=" + furnace.getCookTime() + " burn="
                        + furnace.getBurnTime());
                }
                for (Ageable entity : chunk.entities) {
                    System.out.println("  entity " + at + " age=" + entity.getAge());
                }
            }
        }
    }

    /** Disables the plug-in and prints the status */
    public void stop() {
        plugin.setEnabled(false);
        status();
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) {
                continue;
            }
            try {
                server.console(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }
}
