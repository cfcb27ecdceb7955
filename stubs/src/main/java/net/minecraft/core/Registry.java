// Stand-in for Minecraft (net.minecraft): only what the mod uses (registry keys are typed by it).
package net.minecraft.core;

/**
 * This is empty here, while Minecraft's Registry holds and looks up entries.
 */
public interface Registry<T> {
}
