package lgf.mods.core.net;

import io.netty.buffer.ByteBuf;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The state that the server shares with its clients: string values under keys, one {@link Payload} each. */
public final class ModState {

    private static final Map<String, List<Consumer<String>>> LISTENERS = new ConcurrentHashMap<>();

    // The payload and its receiver are registered once, when the class is first used.
    static {
        PayloadTypeRegistry.playS2C().register(Payload.TYPE, Payload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE, (payload, context) ->
                LISTENERS.getOrDefault(payload.key(), List.of()).forEach(listener -> listener.accept(payload.value())));
    }

    private ModState() {
    }

    /** Hands every value that the server sends under {@code key} to {@code listener}. */
    public static void listen(String key, Consumer<String> listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** One value under its key, from the server to the client. */
    public record Payload(String key, String value) implements CustomPacketPayload {

        public static final Type<Payload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("lgf-core", "state"));
        public static final StreamCodec<ByteBuf, Payload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Payload::key, ByteBufCodecs.STRING_UTF8, Payload::value, Payload::new);

        @Override
        public Type<Payload> type() {
            return TYPE;
        }
    }
}
