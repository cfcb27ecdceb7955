// Stand-in for Sable (dev.ryanhcode.sable): only what the mod uses.
package dev.ryanhcode.sable;

public final class SableConfig {
    // Players within this many blocks of a sub-level track it.
    public static final Value SUB_LEVEL_TRACKING_RANGE = new Value(256);

    public static final class Value {
        private volatile double value;

        Value(double value) { this.value = value; }
        public double getAsDouble() { return value; }
        public void set(double value) { this.value = value; }
    }
}
