// Stand-in for the loaders' payload registries and the wire between client and server: each payload
// is written with the codec its type was registered with and read back on the other side.
package standin;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Codecs sit in one table per direction and receivers in separate client and server tables, where
 * a second receiver for a type replaces the first; transfer returns a freshly decoded copy for the
 * deliver and receive methods.
 */
public final class Network {
    public enum Direction { TO_SERVER, TO_CLIENT }

    private static final Map<Direction, Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>>> CODECS =
            new EnumMap<>(Map.of(Direction.TO_SERVER, new HashMap<>(), Direction.TO_CLIENT, new HashMap<>()));
    private static final Map<CustomPacketPayload.Type<?>, Consumer<CustomPacketPayload>> CLIENT_RECEIVERS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, BiConsumer<CustomPacketPayload, Server>> SERVER_RECEIVERS = new HashMap<>();

    private Network() {
    }

    /** A type travels one way with one codec; registering it twice is refused, as the loaders do. */
    public static void register(Direction direction, CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec) {
        if (CODECS.get(direction).putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered " + direction);
        }
    }

    public static boolean registered(Direction direction, CustomPacketPayload.Type<?> type) {
        return CODECS.get(direction).containsKey(type);
    }

    public static StreamCodec<? super RegistryFriendlyByteBuf, ?> codec(Direction direction, CustomPacketPayload.Type<?> type) {
        return CODECS.get(direction).get(type);
    }

    public static void receiveOnClient(CustomPacketPayload.Type<?> type, Consumer<CustomPacketPayload> receiver) {
        CLIENT_RECEIVERS.put(type, receiver);
    }

    public static void receiveOnServer(CustomPacketPayload.Type<?> type, BiConsumer<CustomPacketPayload, Server> receiver) {
        SERVER_RECEIVERS.put(type, receiver);
    }

    /** Encodes with the registered codec and decodes what the other side would read. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CustomPacketPayload transfer(Direction direction, CustomPacketPayload payload) {
        StreamCodec codec = codec(direction, payload.type());
        if (codec == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to travel " + direction);
        }
        // Encoding and decoding share one in-memory buffer, with none of the payload size limits
        // the game checks on a real connection.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        CustomPacketPayload read = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than expected, found "
                    + buf.readableBytes() + " bytes extra");
        }
        return read;
    }

    public static void deliverOnClient(CustomPacketPayload payload) {
        Consumer<CustomPacketPayload> receiver = CLIENT_RECEIVERS.get(payload.type());
        if (receiver != null) receiver.accept(payload);
    }

    static boolean receiveOnServer(CustomPacketPayload payload, Server server) {
        BiConsumer<CustomPacketPayload, Server> receiver = SERVER_RECEIVERS.get(payload.type());
        if (receiver == null) return false;
        receiver.accept(payload, server);
        return true;
    }
}
