package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/** Stand-in for the game's playing sound: only its sound event is kept. */
public interface SoundInstance {

    Identifier getIdentifier();

    static RandomSource createUnseededRandom() {
        return new RandomSource() {
        };
    }

    enum Attenuation {
        NONE
    }
}
