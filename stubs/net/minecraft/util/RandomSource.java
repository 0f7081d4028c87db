package net.minecraft.util;

/** Stand-in for the game's random source: nothing here draws from it. */
public interface RandomSource {
}
