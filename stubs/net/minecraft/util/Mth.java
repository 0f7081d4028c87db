package net.minecraft.util;

/** Stand-in for the game's maths helpers. */
public final class Mth {

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
