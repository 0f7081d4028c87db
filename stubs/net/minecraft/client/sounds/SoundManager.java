package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

/** Stand-in for the game's sound engine: prints and keeps what it plays. */
public class SoundManager {

    public final List<Identifier> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound.getIdentifier());
        System.out.println("sound " + sound.getIdentifier());
    }
}
