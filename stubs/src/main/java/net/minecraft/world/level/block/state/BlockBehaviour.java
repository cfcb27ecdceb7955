// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        boolean air;
        boolean replaceable;

        public static Properties of() { return new Properties(); }

        public Properties air() {
            air = true;
            replaceable = true;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }
    }
}
