package me.galvalin.realisticsleep;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * RealisticSleep - A Folia plugin that makes sleeping more immersive.
 * 
 * Features:
 * - Accelerated time during sleep
 * - Configurable sleep speed
 * - Config reload command
 */
public class RealisticSleepPlugin extends JavaPlugin implements Listener {

    /** Active sleep tasks per world (using Folia's ScheduledTask) */
    private final Map<World, ScheduledTask> activeTasks = new HashMap<>();
    
    /** World time when sleep started */
    private final Map<World, Long> sleepStartTime = new HashMap<>();
    
    /** Original random tick speed before sleep (to restore after) */
    private final Map<World, Integer> originalRandomTickSpeed = new HashMap<>();
    
    /** Global repeating task that starts acceleration once a world is ready for it */
    private ScheduledTask monitorTask;

    private enum SkipMode {
        SPRINT,
        RATE,
        FORCE_TIME
    }
    
    // ========== CONFIGURATION VALUES ==========
    
    /** Time advancement speed: world_time += time_increment per tick */
    private int timeIncrement;
    
    /** Multiplier for random tick speed during sleep */
    private double randomTickMultiplier;

    // Minecraft night boundaries
    private static final int NIGHT_START = 12_541;
    private static final int NIGHT_END = 23_459;
    private static final int DEFAULT_RANDOM_TICK = 3; // vanilla default
    private static final int RANDOM_TICK_MIN = 0;
    private static final int RANDOM_TICK_MAX = 1024;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadConfigValues();
        getServer().getPluginManager().registerEvents(this, this);
        
        // Polling every tick catches cases no bed event reports, such as a non-sleeping player
        // leaving the world or night falling while players are already in bed.
        monitorTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(this, task -> {
            for (World world : Bukkit.getWorlds()) {
                // Only overworld-type worlds are accelerated.
                if (world.getEnvironment() != World.Environment.NORMAL) continue;
                if (activeTasks.containsKey(world)) continue;
                
                if (isSleepTime(world) && areAllPlayersSleeping(world)) {
                    startAcceleratedTime(world);
                }
            }
        }, 1L, 1L);
        
        getLogger().info("🌙 RealisticSleep enabled for Folia.");
        getLogger().info("   Speed: " + timeIncrement + "x");
        getLogger().info("   Random tick multiplier: " + String.format("%.2f", randomTickMultiplier) + "x");
    }

    /**
     * Helper class to track sleep state for a world
     */
    private static class SleepingWorld {
        final World world;
        int numSleepersNeeded;
        List<Player> sleepers;
        int numInBedNotSleep;
        
        SleepingWorld(World world) {
            this.world = world;
        }
        
        void update() {
            Integer pct = world.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE);
            int percentage = pct == null ? 100 : pct;
            
            numSleepersNeeded = Math.max(
                (world.getPlayers().size() * percentage) / 100, 
                1
            );
            
            sleepers = world.getPlayers().stream()
                .filter(HumanEntity::isDeeplySleeping)
                .toList();
            
            numInBedNotSleep = (int) world.getPlayers().stream()
                .filter(p -> p.isSleeping() && !p.isDeeplySleeping())
                .count();
        }
        
        void sendActionBar(String message) {
            world.getPlayers().forEach(player -> 
                player.sendActionBar(Component.text(message))
            );
        }
    }

    @Override
    public void onDisable() {
        // Cancel all running tasks
        activeTasks.values().forEach(task -> {
            // Values come from runAtFixedRate, so the null check is purely defensive.
            if (task != null) task.cancel();
        });
        activeTasks.clear();
        sleepStartTime.clear();

        if (monitorTask != null) {
            // Cancelled before the restore so the monitor cannot start a new
            // acceleration afterwards.
            monitorTask.cancel();
            monitorTask = null;
        }

        // Game rules are set here directly, since a disabled plugin can no longer schedule tasks.
        for (World world : Bukkit.getWorlds()) {
            Integer original = originalRandomTickSpeed.get(world);
            if (original != null) {
                world.setGameRule(GameRule.RANDOM_TICK_SPEED, original);
            }
        }
        originalRandomTickSpeed.clear();
    }

    /**
     * Load configuration values from config.yml
     */
    private void loadConfigValues() {
        // Clamped to at least 1 so time always moves and the furnace loop never runs a negative
        // count.
        timeIncrement = Math.max(1, getConfig().getInt("time_increment", 40));
        double confMult = getConfig().getDouble("random_tick_multiplier", -1.0);
        // -1.0 is the "not set" sentinel that ties the tick multiplier to the time speed. Any
        // other negative value is clamped to 0.
        if (confMult == -1.0) {
            // Default: match time speed (time_increment)
            randomTickMultiplier = timeIncrement;
        } else {
            randomTickMultiplier = Math.max(0.0, confMult);
        }
    }

    // ========== COMMANDS ==========
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("realisticsleep")) {
            return false;
        }
        
        // /realisticsleep reload
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("realisticsleep.reload")) {
                sender.sendMessage(Component.text("You don't have permission to run this command!")
                    .color(NamedTextColor.RED));
                return true;
            }
            
            // Stop all active sleep effects on the global region thread, where the sleep tasks run
            Bukkit.getGlobalRegionScheduler().run(this, task -> {
                // The loop runs over a copy because stopAcceleratedTime removes keys from activeTasks.
                for (World world : new HashMap<>(activeTasks).keySet()) {
                    stopAcceleratedTime(world);
                }
            });
            
            reloadConfig();
            loadConfigValues();
            
            sender.sendMessage(Component.text("🌙 RealisticSleep reloaded!")
                .color(NamedTextColor.GREEN));
            sender.sendMessage(Component.text("   Speed: " + timeIncrement + "x")
                .color(NamedTextColor.GRAY));
            sender.sendMessage(Component.text("   Random tick multiplier: " + String.format("%.2f", randomTickMultiplier) + "x")
                .color(NamedTextColor.GRAY));
            
            getLogger().info("Plugin reloaded by " + sender.getName());
            return true;
        }
        
        // Help command
        sender.sendMessage(Component.text("=== RealisticSleep ===")
            .color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/realisticsleep reload")
            .color(NamedTextColor.YELLOW)
            .append(Component.text(" - Reload config")
                .color(NamedTextColor.GRAY)));
        return true;
    }

    // ========== EVENT HANDLERS ==========
    
    /**
     * Block vanilla night skip to allow our custom acceleration
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTimeSkip(TimeSkipEvent event) {
        if (event.getSkipReason() != TimeSkipEvent.SkipReason.NIGHT_SKIP) {
            return;
        }
        
        World world = event.getWorld();
        // The vanilla skip is blocked only while our acceleration runs, so it would otherwise jump
        // straight to morning mid-acceleration.
        if (world != null && activeTasks.containsKey(world)) {
            event.setCancelled(true);
        }
    }

    /**
     * Monitor bed entering to start accelerated time
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBedEnter(PlayerBedEnterEvent event) {
        // Only successful bed entries can start acceleration.
        if (event.getBedEnterResult() != PlayerBedEnterEvent.BedEnterResult.OK) {
            return;
        }
        
        World world = event.getPlayer().getWorld();
        // Small delay (0.25s)
        Bukkit.getGlobalRegionScheduler().runDelayed(this, task -> {
            // The active check is repeated because the monitor may have started the world during
            // the 5-tick delay.
            if (!activeTasks.containsKey(world) 
                    && isSleepTime(world) 
                    && areAllPlayersSleeping(world)) {
                startAcceleratedTime(world);
            }
        }, 5L);
    }

    /**
     * Monitor bed leaving to stop accelerated time
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBedLeave(PlayerBedLeaveEvent event) {
        World world = event.getPlayer().getWorld();
        // 0.25s delay
        Bukkit.getGlobalRegionScheduler().runDelayed(this, task -> {
            // This also restores the saved tick speed when no task was running, since
            // stopAcceleratedTime does that unconditionally.
            if (!areAllPlayersSleeping(world)) {
                stopAcceleratedTime(world);
            }
        }, 5L);
    }

    // ========== HELPER METHODS ==========
    
    /**
     * Check if all eligible players in the world are sleeping
     */
    private boolean areAllPlayersSleeping(World world) {
        int eligible = 0;
        int sleeping = 0;
        
        for (Player player : world.getPlayers()) {
            // Spectators and sleep-ignored players neither block nor count toward sleep.
            if (player.getGameMode() == GameMode.SPECTATOR || player.isSleepingIgnored()) {
                continue;
            }
            eligible++;
            // Lying in bed is enough, so acceleration can begin before vanilla's deep-sleep delay
            // ends.
            if (player.isSleeping() || player.isDeeplySleeping()) {
                sleeping++;
            }
        }
        
        // A world with no eligible players never counts as all asleep.
        return eligible > 0 && sleeping == eligible;
    }

    /**
     * Check if it's currently "sleep time" in the world
     */
    private boolean isSleepTime(World world) {
        // Reducing modulo one day keeps the comparison in range whatever getTime returns after
        // setTime pushes past a day.
        long ticks = world.getTime() % 24000L;
        // Night is half-open: 12541 is included and 23459 is not. Thunder alone also counts as
        // sleep time.
        boolean isNight = ticks >= NIGHT_START && ticks < NIGHT_END;
        boolean isThundering = world.isThundering();
        return isNight || isThundering;
    }

    /**
     * Start accelerated time effect for a world
     */
    private void startAcceleratedTime(World world) {
        // Check if task already exists
        if (activeTasks.containsKey(world)) {
            return;
        }

        // Record the world time when sleep starts
        sleepStartTime.put(world, world.getTime());

        // Save original random tick speed before we modify it (store only if not already saved)
        Integer originalVal = world.getGameRuleValue(GameRule.RANDOM_TICK_SPEED);
        if (originalVal == null) originalVal = DEFAULT_RANDOM_TICK;
        // putIfAbsent keeps the first value seen, so a later sleep never records an already
        // multiplied rule as the original. Entries are only dropped in onDisable.
        originalRandomTickSpeed.putIfAbsent(world, originalVal);

        // Compute the new random tick speed based on original and multiplier
        int orig = originalRandomTickSpeed.getOrDefault(world, DEFAULT_RANDOM_TICK);
        // The target scales the saved original, not the live rule, and is clamped to 0..1024. With
        // the defaults, 3 × 40 = 120.
        int targetVal = clampInt((int)Math.round(orig * randomTickMultiplier), RANDOM_TICK_MIN, RANDOM_TICK_MAX);
        if (targetVal != orig) {
            world.setGameRule(GameRule.RANDOM_TICK_SPEED, targetVal);
            getLogger().info("Adjusting random ticks: " + orig + " -> " + targetVal);
        }

        // Advance time gradually instead of jumping straight to morning
        ScheduledTask sleepTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(
            this, 
            task -> {

                // Checked every tick, so one player waking or the night ending stops the run.
                if (areAllPlayersSleeping(world) && isSleepTime(world)) {
                    
                    // Use configured time increment per tick (instead of large jumps)
                    long newTime = world.getTime() + timeIncrement;
                    world.setTime(newTime);
                    
                    // Speed up furnaces and baby animals
                    accelerateWorldTicks(world);
                    
                    // Progress bar showing how much of the night has passed
                    Component nightMessage = Component.text("🌙 " + nightPercent(world) + "%")
                        .color(NamedTextColor.GOLD);

                    for (Player player : world.getPlayers()) {
                        player.sendActionBar(nightMessage);
                    }
                    

                    // Check if we've reached morning
                    if (!isSleepTime(world)) {
                        // This cancels the running task, but the morning message below is still
                        // sent in this final run.
                        stopAcceleratedTime(world);
                        // Show good morning message
                        Component morningMessage = Component.text("☀ Good morning!")
                            .color(NamedTextColor.YELLOW);
                        for (Player player : world.getPlayers()) {
                            player.sendActionBar(morningMessage);
                        }
                    }
                    
                } else {
                    // Someone woke or sleep time ended without a step being taken.
                    stopAcceleratedTime(world);
                }
            },
            1L, 1L // Update every tick
        );

        // The task's first run is one tick later, so the entry is in place before it can call
        // stopAcceleratedTime.
        activeTasks.put(world, sleepTask);
        getLogger().info("Started accelerated sleep for world: " + world.getName());
    }

    /**
     * Stop accelerated time effect for a world
     */
    private void stopAcceleratedTime(World world) {
        // Cancel task if it exists
        ScheduledTask task = activeTasks.remove(world);
        if (task != null) {
            task.cancel();
            getLogger().info("Stopped accelerated sleep for world: " + world.getName());
        }
        
        // Clear time tracking
        sleepStartTime.remove(world);
        
        // Restore original random tick speed if one was saved
        Integer original = originalRandomTickSpeed.get(world);
        // The restore runs even if no task was active, which resets the rule to the first saved
        // value.
        if (original != null) {
            world.setGameRule(GameRule.RANDOM_TICK_SPEED, original);
            getLogger().info("Restored random tick speed to: " + original);
        }
    }

    /**
     * Apply accelerated tick effects to a world
     */
    private void accelerateWorldTicks(World world) {
        Chunk[] chunks = world.getLoadedChunks();
        
        for (Chunk chunk : chunks) {
            // Tile entities and entities must be touched on the thread that owns the chunk's
            // region, so each loaded chunk gets its own region task instead of being read from the
            // global region thread.
            Bukkit.getRegionScheduler().run(
                this,
                chunk.getWorld(),
                chunk.getX(), 
                chunk.getZ(),
                chunkTask -> {
                    // Fast furnace processing
                    for (BlockState state : chunk.getTileEntities()) {
                        if (state instanceof Furnace furnace) {
                            // Calculate how many extra ticks we need to simulate
                            for (int i = 0; i < Math.max(0, timeIncrement - 1); i++) {
                                // Cook progress moves only while an item is already cooking, and
                                // stops one short of the total so the furnace's own tick finishes
                                // the item. Fuel burns down only while it is still positive.
                                if (furnace.getCookTime() > 0
                                        && furnace.getCookTime() < furnace.getCookTimeTotal() - 1) {
                                    furnace.setCookTime((short) (furnace.getCookTime() + 1));
                                }
                                if (furnace.getBurnTime() > 0) {
                                    furnace.setBurnTime((short) (furnace.getBurnTime() - 1));
                                }
                            }
                            // The block state is a copy, so nothing changes until update writes it
                            // back. Force is set and physics is off.
                            furnace.update(true, false);
                        }
                    }
                    
                    // Speed up baby entities (age is negative, towards 0 is adult)
                    for (Entity entity : chunk.getEntities()) {
                        if (entity instanceof Ageable ageable && !ageable.isAdult()) {
                            // Age increases towards 0 (becomes adult at age ~0)
                            int currentAge = ageable.getAge();
                            if (currentAge < 0) {
                                // Only babies with negative age are pushed, by one world-time step
                                // per tick.
                                ageable.setAge(currentAge + timeIncrement);
                            }
                        }
                    }
                }
            );
        }
    }

    /**
     * Calculate how far through the night we are (0-100%)
     */
    private int nightPercent(World world) {
        long ticks = world.getTime() % 24000L;
        // Outside the night window, such as a sleep kept going by thunder, the bar shows 0%.
        if (ticks < NIGHT_START || ticks >= NIGHT_END) {
            return 0; // Not night time
        }
        
        // 23459 - 12541 = 10918. At tick 18000, elapsed is 5459, so 5459 * 100 / 10918 = 50%.
        long nightLength = NIGHT_END - NIGHT_START; // 10918 ticks
        long elapsed = ticks - NIGHT_START;
        return (int) ((elapsed * 100) / nightLength);
    }

    /**
     * Bounds are inclusive.
     */
    private static int clampInt(int val, int min, int max) {
        if (val < min) return min;
        if (val > max) return max;
        return val;
    }
}
