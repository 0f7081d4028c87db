package net.minecraft.client.sounds;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

/** Stand-in for the game's sound engine: prints and keeps what it plays. */
public class SoundManager {

    public final List<Identifier> played = new ArrayList<>();

    /** Finds the event in sounds.json and the file it names, as the game does: a missing one fails. */
    public void play(SoundInstance sound) {
        Identifier id = sound.getIdentifier();
        var events = new InputStreamReader(SoundManager.class.getResourceAsStream("/assets/" + id.namespace() + "/sounds.json"));
        String[] name = JsonParser.parseReader(events).getAsJsonObject().getAsJsonObject(id.path())
                .getAsJsonArray("sounds").get(0).getAsString().split(":");
        String file = "/assets/" + name[0] + "/sounds/" + name[1] + ".ogg";
        Objects.requireNonNull(SoundManager.class.getResource(file), file);
        played.add(id);
        System.out.println("sound " + id);
    }
}
