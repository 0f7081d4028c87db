package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;

/** Stand-in for the game's client: its world, renderer and sounds, and the tick. */
public class Minecraft {

    public ClientLevel level;
    public GameRenderer gameRenderer;
    private final SoundManager soundManager = new SoundManager();

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** One client tick: Fabric's hook fires first, then the world's clock moves on. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (level != null) {
            level.gameTime++;
        }
    }
}
