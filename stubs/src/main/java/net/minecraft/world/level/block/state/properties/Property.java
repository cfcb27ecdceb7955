// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.block.state.properties;

/**
 * Equality is by identity here, unlike Minecraft, which compares name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public Class<T> getValueClass() { return clazz; }

    @Override
    public String toString() { return name; }
}
