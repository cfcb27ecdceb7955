// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.handling.ServerPayloadContext;

// Every registered payload, by id. The game's packet listeners hand custom payloads to handle().
public class NetworkRegistry {
    public enum Flow { TO_CLIENT, TO_SERVER }

    public enum Phase { CONFIGURATION, PLAY }

    public record Entry(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> handler,
                        Flow flow, Phase phase) {
    }

    private static final Map<ResourceLocation, Entry> PAYLOADS = new LinkedHashMap<>();

    static synchronized void register(Entry entry) {
        ResourceLocation id = entry.type().id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        PAYLOADS.put(id, entry);
    }

    public static synchronized Entry get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static synchronized Set<ResourceLocation> ids() {
        return new LinkedHashSet<>(PAYLOADS.keySet());
    }

    // Runs the handler registered for the payload's id, if it was registered for the receiving side.
    @SuppressWarnings("unchecked")
    public static void handle(CustomPacketPayload payload, IPayloadContext context) {
        Entry entry = get(payload.type().id());
        Flow receiving = context instanceof ServerPayloadContext ? Flow.TO_SERVER : Flow.TO_CLIENT;
        // The phase is not compared, so a payload is handled in either phase; NeoForge keeps
        // configuration and play payloads apart.
        if (entry != null && entry.flow() == receiving) {
            ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(payload, context);
        }
    }
}
