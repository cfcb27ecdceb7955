// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.bus.api;

public abstract class Event {
    // Read and written by ICancellableEvent's default methods.
    boolean canceled;
}
