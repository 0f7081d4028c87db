package lgf.mods.ss1.mixin;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.Identifier;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Opens the game's private {@code GameRenderer.setPostEffect} to the time-stop's filter. */
@Mixin(GameRenderer.class)
public interface GameRendererAccessor {

    @Invoker("setPostEffect")
    void lgfSs1$setPostEffect(Identifier id);
}
