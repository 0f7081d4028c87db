package net.minecraft.client.renderer;

import java.util.Objects;
import lgf.mods.ss1.mixin.GameRendererAccessor;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's renderer: only its post effect. It implements {@link GameRendererAccessor}
 * as the Mixin that Fabric applies at load makes the real class do.
 */
public class GameRenderer implements GameRendererAccessor {

    private Identifier postEffect;

    /** Loads the effect's file, as the game does: a missing one fails. */
    private void setPostEffect(Identifier id) {
        String file = "/assets/" + id.namespace() + "/post_effect/" + id.path() + ".json";
        Objects.requireNonNull(GameRenderer.class.getResource(file), file);
        postEffect = id;
    }

    public Identifier currentPostEffect() {
        return postEffect;
    }

    public void clearPostEffect() {
        postEffect = null;
    }

    public void lgfSs1$setPostEffect(Identifier id) {
        setPostEffect(id);
    }
}
