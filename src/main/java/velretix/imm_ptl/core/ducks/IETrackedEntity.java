package velretix.imm_ptl.core.ducks;

/**
 * Implemented on the chunk map's tracked-entity entries by a mixin.
 */
public interface IETrackedEntity {
    /** Removes the entity from the clients of all its viewers. */
    void ip_onDimensionRemove();
}
