// Stand-in for Veil (foundry.veil): only what the mod uses.
package foundry.veil.api.network.handler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

// What a received packet's handler sees: the receiving player and the level it applies to.
public interface PacketContext {
    Player player();

    Level level();
}
