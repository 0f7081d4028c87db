/*
 * Unlike the game's real launcher, this calls each client entrypoint given as Class::method, makes
 * each standard-input line key value a server payload, and ticks and prints every 50 ms until
 * input ends.
 */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import lgf.mods.core.net.ModState;
import lgf.mods.ss1.client.CubeTimeStop;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;

/** Stand-in for the game's start: the loader's entrypoints, standard input as the server, 20 ticks a second. */
public final class Main {

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = new Minecraft();
        minecraft.level = new ClientLevel();
        minecraft.gameRenderer = new GameRenderer();
        try (var mod = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"))) {
            for (JsonElement entrypoint : JsonParser.parseReader(mod).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                String[] reference = entrypoint.getAsString().split("::");
                Class.forName(reference[0]).getMethod(reference[1]).invoke(null);
            }
        }
        var in = new BufferedReader(new InputStreamReader(System.in));
        Thread server = Thread.ofPlatform().daemon().start(() -> in.lines().map(line -> line.split(" ", 2)).forEach(keyValue ->
                ClientPlayNetworking.receive(new ModState.Payload(keyValue[0], keyValue.length > 1 ? keyValue[1] : ""))));
        long start = CubeTimeStop.millis();
        // One more tick once the input has ended, so its last line is applied.
        for (boolean open = true; open; Thread.sleep(50L)) {
            open = server.isAlive();
            minecraft.tick();
            Object effect = minecraft.gameRenderer.currentPostEffect();
            System.out.printf(Locale.ROOT, "t=%d phase=%s scale=%.2f millis=%d effect=%s%n", minecraft.level.getGameTime(),
                    CubeTimeStop.phase(), CubeTimeStop.scale(), CubeTimeStop.millis() - start, effect == null ? "none" : effect);
        }
    }
}
