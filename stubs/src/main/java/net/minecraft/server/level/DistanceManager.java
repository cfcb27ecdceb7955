// Stand-in for Minecraft: only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

/**
 * Chunk tickets of one level. A chunk is block-ticking when a player is within the simulation
 * distance of it, or it lies less than a ticket's radius away from the ticket (chessboard distance).
 */
public class DistanceManager {
    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();

    public DistanceManager(ServerLevel level) { this.level = level; }

    public record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object key, long createdTick) {
    }

    /** Adding an equal ticket again renews it. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        removeRegionTicket(type, pos, radius, value);
        tickets.add(new Ticket(type, pos, radius, value, level.getGameTime()));
    }

    @SuppressWarnings("unchecked")
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.removeIf(t -> t.type == type && t.pos.equals(pos) && t.radius == radius
            && type.getComparator().compare((T) t.key, value) == 0);
    }

    /** Tickets placed at the given chunk. */
    public List<Ticket> getTickets(long chunkPos) {
        List<Ticket> result = new ArrayList<>();
        for (Ticket t : tickets) {
            if (t.pos.toLong() == chunkPos) result.add(t);
        }
        return result;
    }

    public void purgeStaleTickets() {
        long now = level.getGameTime();
        tickets.removeIf(t -> t.type.timeout() != 0 && now - t.createdTick > t.type.timeout());
    }

    public boolean inBlockTickingRange(long chunkPos) {
        ChunkPos pos = new ChunkPos(chunkPos);
        int simulationDistance = level.getServer().getPlayerList().getSimulationDistance();
        for (ServerPlayer player : level.players()) {
            if (player.chunkPosition().getChessboardDistance(pos) <= simulationDistance) return true;
        }
        for (Ticket t : tickets) {
            if (t.pos.getChessboardDistance(pos) < t.radius) return true;
        }
        return false;
    }
}
