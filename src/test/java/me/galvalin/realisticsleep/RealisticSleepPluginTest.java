package me.galvalin.realisticsleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Server;
import org.bukkit.World;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, which loads it through plugin.yml */
class RealisticSleepPluginTest {

    @TempDir
    Path dir;
    Server server;
    World world;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile());
        world = server.getWorlds().get(0);
    }

    private void writeConfig(String config) throws Exception {
        // The folder exists because enabling the plug-in wrote its default config there; this
        // replaces the whole file, so it holds only the keys given.
        Files.writeString(dir.resolve("plugins/RealisticSleep/config.yml"), config);
    }

    /** Runs console lines and returns what they printed */
    private String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The console and players print with System.out, so it is swapped here; the finally block
        // restores it even if a command throws.
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) {
                server.console(line);
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Two players in bed at 13000, a few ticks into the accelerated night */
    private void sleepingNight() {
        // Tick 3 leaves each sleeper at 3 sleep ticks, far below the 100 the server needs to skip
        // the night itself.
        run("join a", "join b", "time set 13000", "bed a", "bed b", "tick 3");
    }

    /** Ticks once and returns how far time moved */
    private long step() {
        long before = world.getTime();
        server.tick();
        // Time wraps at 24000, so a tick across midnight would give a negative difference; no test
        // steps there.
        return world.getTime() - before;
    }

    private int tickSpeed() {
        return world.getGameRuleValue(GameRule.RANDOM_TICK_SPEED);
    }

    @Test
    void enableWritesDefaultConfig() throws Exception {
        assertTrue(Files.readString(dir.resolve("plugins/RealisticSleep/config.yml")).contains("time_increment: 40"));
    }

    @Test
    void nightIsAcceleratedUntilMorning() throws Exception {
        sleepingNight();
        // 41 is the server's 1 plus the default increment of 40, and 120 is the default speed of 3
        // times 40.
        assertEquals(41, step());
        assertEquals(120, tickSpeed());
        assertTrue(world.getPlayers().get(0).actionBar.matches("🌙 \\d+%"));
        // 300 ticks of 41 cover 12300, more than the under 11000 left before 24000.
        run("tick 300");
        assertEquals("☀ Good morning!", world.getPlayers().get(1).actionBar);
        assertEquals(3, tickSpeed());
    }

    @Test
    void leavingBedStopsTheNight() throws Exception {
        sleepingNight();
        run("leave a", "tick");
        assertEquals(1, step());
        assertEquals(3, tickSpeed());
    }

    @Test
    void monitorStartsOnceTheAwakePlayerSpectates() throws Exception {
        run("join a", "join b", "time set 13000", "bed a", "tick 10");
        assertEquals(1, step());
        // Before this, b was awake and counted, so time moved only by the server's 1; as a
        // spectator b no longer counts, and a alone is enough.
        run("gamemode b spectator", "tick 2");
        assertEquals(41, step());
    }

    @Test
    void vanillaNightSkipIsCancelledWhileAccelerating() throws Exception {
        // 110 ticks pass the 100 the server needs to skip the night, yet a stays in bed and time
        // stays accelerated, so the skip event was cancelled.
        run("join a", "time set 13000", "bed a", "tick 110");
        assertTrue(world.getPlayers().get(0).isDeeplySleeping());
        assertEquals(41, step());
    }

    @Test
    void furnacesAndBabiesAreSpedUp() throws Exception {
        run("furnace 0 0 10 500", "furnace 0 0 0 0", "baby 0 0 -24000", "baby 0 0 5");
        run("join a", "time set 13000", "bed a", "tick 8");
        Chunk chunk = world.getChunkAt(0, 0);
        // Cook progress stops one short of the total, so the furnace's own tick finishes the item
        assertTrue(chunk.furnaces.get(0).getCookTime() == 199 && chunk.furnaces.get(0).getBurnTime() < 500);
        // The idle furnace and the adult at age 5 are left alone.
        assertEquals(0, chunk.furnaces.get(1).getCookTime() + chunk.furnaces.get(1).getBurnTime());
        assertTrue(chunk.entities.get(0).getAge() > -24000);
        assertEquals(5, chunk.entities.get(1).getAge());
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        sleepingNight();
        writeConfig("time_increment: 100\n");
        assertTrue(run("realisticsleep reload", "tick").contains("Speed: 100x"));
        // Right after the reload the speed is back at 3; a tick later the night runs at 1 plus the
        // new 100, with speed 300.
        assertEquals(3, tickSpeed());
        run("tick");
        assertEquals(101, step());
        assertEquals(300, tickSpeed());

        writeConfig("time_increment: 7\n");
        assertTrue(run("as a realisticsleep reload").contains("[a] You don't have permission"));
        assertEquals(101, step());
        assertTrue(run("realisticsleep").contains("/realisticsleep reload - Reload config"));
    }

    @Test
    void stopRestoresRandomTickSpeed() throws Exception {
        sleepingNight();
        server.stop();
        assertEquals(3, tickSpeed());
    }

    @Test
    void onlyEligiblePlayersInBedAtNightCount() throws Exception {
        run("join a", "gamemode a spectator", "time set 13000", "tick 10");
        assertEquals(1, step());
        // At 1000 without thunder the server refuses b's bed entry, so time again moves only 1.
        run("join b", "time set 1000", "bed b", "tick 10");
        assertEquals(1, step());
    }

    @Test
    void sleepTimeBoundsAndThunder() throws Exception {
        run("join a", "time set 12541", "bed a", "tick");
        assertEquals(120, tickSpeed());
        // From 23418 two ticks of about 41 pass 23459, where the sleep window ends.
        run("leave a", "tick 6", "time set 23418", "bed a", "tick 2");
        assertEquals("☀ Good morning!", world.getPlayers().get(0).actionBar);
        run("weather thunder", "time set 1000", "bed a", "tick 3");
        assertEquals(41, step());
        assertEquals("🌙 0%", world.getPlayers().get(0).actionBar);
    }

    @Test
    void configValuesAreClamped() throws Exception {
        sleepingNight();
        writeConfig("time_increment: 0\nrandom_tick_multiplier: -2.0\n");
        run("realisticsleep reload", "tick 2");
        // An increment of 0 still adds 1 on top of the server's 1, and a negative multiplier gives
        // speed 0.
        assertEquals(2, step());
        assertEquals(0, tickSpeed());
        writeConfig("random_tick_multiplier: 1000\n");
        run("realisticsleep reload", "tick 2");
        assertEquals(1024, tickSpeed());
    }
}
