package net.minecraft.client.multiplayer;

/** Stand-in for the game's client world: only its clock, in ticks. */
public class ClientLevel {

    public long gameTime;

    public long getGameTime() {
        return gameTime;
    }
}
