package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Stand-in for the game's plain sound: of its settings only the sound event is kept. */
public class SimpleSoundInstance implements SoundInstance {

    private final Identifier identifier;

    public SimpleSoundInstance(Identifier identifier, SoundSource source, float volume, float pitch,
            RandomSource random, boolean looping, int delay, Attenuation attenuation,
            double x, double y, double z, boolean relative) {
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }
}
