/*
 * Drives the client time-stop end to end: each send passes a payload under CubeTimeStop.KEY
 * through the codec round trip in ClientPlayNetworking.receive to ModState's listeners, then ticks
 * the client once. Before all tests, Main runs with one line on standard input, so the mod's
 * client entrypoints run once for the whole suite. CubeTimeStop is used only through static calls,
 * so its state carries across tests; each test therefore first ends the last event and gets a
 * fresh level and renderer. The checks cover the phase, the scale, the clock in millis, the post
 * effect and the sounds played.
 */
package lgf.mods.ss1.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import lgf.mods.core.net.ModState;
import lgf.mods.ss1.client.CubeTimeStop.Phase;
import lgf.mods.ss1.mixin.GameRendererAccessor;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CubeTimeStopTest {

    /**
     * Static because it is captured once in start, right after Main.main returns, and read later
     * by a test.
     */
    private static boolean startedFrozen;
    private final Minecraft minecraft = new Minecraft();
    /**
     * JUnit makes a new test instance per test by default, so this list holds only the sounds
     * played in the current test.
     */
    private final List<Identifier> played = minecraft.getSoundManager().played;

    @BeforeAll
    static void start() throws Exception {
        // Main's reader thread turns this line into key cube.time and value frozen:0:20. Main.main
        // returns only after the input ends and one more tick runs.
        System.setIn(new ByteArrayInputStream("cube.time frozen:0:20\n".getBytes()));
        Main.main(new String[0]);
        startedFrozen = CubeTimeStop.frozen();
    }

    // Ends the last test's event on a client without a level, and waits out the fade.
    @BeforeEach
    void endTheLastEvent() throws InterruptedException {
        ClientPlayNetworking.receive(new ModState.Payload(CubeTimeStop.KEY, ""));
        new Minecraft().tick();
        Thread.sleep(600L);
        // A new level starts at game time 0 and a new renderer has no effect, so nothing from the
        // previous test leaks into the checks.
        minecraft.level = new ClientLevel();
        minecraft.gameRenderer = new GameRenderer();
    }

    @Test
    void theGameStartsTheModWhichFollowsTheServer() {
        assertTrue(startedFrozen);
    }

    @Test
    void aValueReachesTheListenersOfItsKeyOnly() {
        List<String> values = new ArrayList<>();
        // ModState keeps listeners in a static map, so these two stay registered for the rest of
        // the run. Their test keys keep them away from the time-stop's key.
        ModState.listen("test.key", values::add);
        ModState.listen("test.other", value -> values.add("other " + value));
        // The non-ASCII character checks that the UTF-8 length-and-bytes codec returns the value
        // unchanged.
        ClientPlayNetworking.receive(new ModState.Payload("test.key", "x:\u00e9"));
        assertEquals(List.of("x:\u00e9"), values);
    }

    @Test
    void theSlowDownRampsTheScaleToZeroAndTheFilterThroughEveryStep() throws InterruptedException {
        send("slow:0:20");
        assertEquals(Phase.SLOW, CubeTimeStop.phase());
        List<Identifier> effects = new ArrayList<>();
        for (int i = 0; i < 70; i++) {
            Thread.sleep(20L);
            minecraft.tick();
            // Only the first appearance of each effect is kept, so the list records the order of
            // the filter's steps.
            if (effect() != null && !effects.contains(effect())) {
                effects.add(effect());
            }
        }
        assertEquals(IntStream.rangeClosed(1, 6).mapToObj(step -> id("time_stop_" + step)).toList(), effects);
        assertEquals(1.0F, CubeTimeStop.slowProgress());
    }

    @Test
    void aLateSlowDownIsBackdatedByTheGameTimeAndItsRampIsEatenFromTheClock() {
        minecraft.level.gameTime = 120;
        long eatenBefore = System.currentTimeMillis() - CubeTimeStop.millis();
        // The event starts at tick 100 while the level is already at 120. The test measures how
        // much further CubeTimeStop.millis falls behind the wall clock across this one send.
        send("slow:100:40");
        long eaten = System.currentTimeMillis() - CubeTimeStop.millis() - eatenBefore;
        assertEquals(0.5F, CubeTimeStop.scale(), 0.01F);
        assertTrue(eaten >= 249L && eaten <= 262L, "eaten " + eaten);
    }

    @Test
    void theClockStandsWhileFrozenAndGoesOnWithoutAJumpAfterTheResume() throws InterruptedException {
        send("frozen:0:60");
        assertTrue(CubeTimeStop.frozen());
        assertEquals(0.0F, CubeTimeStop.scale());
        assertEquals(id("time_stop_frozen"), effect());
        long frozenAt = CubeTimeStop.millis();
        Thread.sleep(100L);
        assertEquals(frozenAt, CubeTimeStop.millis());
        send("");
        assertEquals(Phase.NORMAL, CubeTimeStop.phase());
        assertEquals(1.0F, CubeTimeStop.scale());
        // The clock must go on from where it stood, not jump by the 100 ms spent frozen.
        assertTrue(CubeTimeStop.millis() - frozenAt < 50L);
        assertEquals(List.of(id("cube.time_resume")), played);
        assertEquals(id("time_stop_6"), effect());
        Thread.sleep(550L);
        minecraft.tick();
        assertNull(effect());
    }

    @Test
    void theStopSoundPlaysOnceFromItsLeadPointWhileFresh() throws InterruptedException {
        minecraft.level.gameTime = 20;
        send("slow:0:60");
        assertEquals(List.of(), played);
        Thread.sleep(150L);
        minecraft.tick();
        minecraft.tick();
        assertEquals(List.of(id("cube.time_stop")), played);
        send("");
        minecraft.level.gameTime = 34;
        // The same message at tick 34 must not play the stop sound a second time.
        send("slow:0:60");
        assertEquals(List.of(id("cube.time_stop")), played);
    }

    @Test
    void aResumeFromTheSlowDownFadesWithoutASoundAndKeepsAnotherEffect() throws InterruptedException {
        minecraft.level.gameTime = 20;
        send("slow:0:40");
        send("");
        assertEquals(id("time_stop_3"), effect());
        ((GameRendererAccessor) minecraft.gameRenderer).lgfSs1$setPostEffect(id("time_stop_frozen"));
        // Waiting past the fade checks that its end does not clear an effect it did not set.
        Thread.sleep(550L);
        minecraft.tick();
        assertEquals(id("time_stop_frozen"), effect());
        assertEquals(List.of(), played);
    }

    @Test
    void withoutALevelTheFilterIsClearedAndNoSoundPlays() {
        send("frozen:0:20");
        minecraft.level = null;
        // With no level, the resume is expected to clear the filter at once and skip the sound.
        send("");
        assertNull(effect());
        assertEquals(List.of(), played);
    }

    @Test
    void badMessagesAndRepeatedMilestonesAreIgnored() {
        // A missing field, a non-numeric field and an unknown first word must each leave the phase
        // NORMAL.
        for (String bad : List.of("slow:0", "slow:x:40", "warp:0:40")) {
            send(bad);
            assertEquals(Phase.NORMAL, CubeTimeStop.phase(), bad);
        }
        send("slow:0:40");
        float scale = CubeTimeStop.scale();
        minecraft.level.gameTime = 100;
        // A second slow-down with another start and length must not restart the ramp, so the scale
        // stays within 0.05.
        send("slow:0:20");
        assertEquals(scale, CubeTimeStop.scale(), 0.05F);
    }

    private void send(String value) {
        ClientPlayNetworking.receive(new ModState.Payload(CubeTimeStop.KEY, value));
        // Minecraft.tick fires the start-tick event before it advances the level's game time.
        minecraft.tick();
    }

    private Identifier effect() {
        return minecraft.gameRenderer.currentPostEffect();
    }

    private static Identifier id(String path) {
        // In the GameRenderer stub, setting an effect fails unless a post_effect JSON file for
        // this id exists.
        return Identifier.fromNamespaceAndPath("lgf-ss1", path);
    }
}
