/*
 * Adds a dimension stamp to each player position packet object, reached through the duck
 * interface. The client's packet listener reads it before the position is applied.
 */
package velretix.imm_ptl.core.mixin.common;

import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import velretix.imm_ptl.core.ducks.IEPlayerPositionLookS2CPacket;

@Mixin(ClientboundPlayerPositionPacket.class)
public class MixinClientboundPlayerPositionPacket implements IEPlayerPositionLookS2CPacket {
    /** The dimension the player was in when the packet was sent; null until stamped. */
    @Unique
    private ResourceKey<Level> ip_playerDimension;

    @Override
    public ResourceKey<Level> ip_getPlayerDimension() {
        return ip_playerDimension;
    }

    @Override
    public void ip_setPlayerDimension(ResourceKey<Level> dimension) {
        // No check is made here: passing null clears the stamp.
        ip_playerDimension = dimension;
    }
}
