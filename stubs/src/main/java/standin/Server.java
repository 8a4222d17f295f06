// Stand-in for the game's server (not the match server mod): it sends what its caller hands it,
// moves entities the way the game's entity packets do, and records and prints what it receives.
package standin;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public final class Server {
    public final Level level = new Level(false);
    public final ServerPlayer player = new ServerPlayer(level);
    public final List<CustomPacketPayload> received = new ArrayList<>();
    /** Whether this server has the protocol's channel. */
    public boolean hasChannel = true;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener client;

    public void connect(ClientPacketListener client) {
        this.client = client;
    }

    public void send(CustomPacketPayload payload) {
        client.deliver(Network.transfer(Network.Direction.TO_CLIENT, payload));
    }

    /** A payload from the client: to the loader's receiver where one is registered, else recorded. */
    public void receive(CustomPacketPayload payload) {
        if (!Network.receiveOnServer(payload, this)) record(payload, player);
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void record(CustomPacketPayload payload, ServerPlayer from) {
        received.add(payload);
        System.out.println("[server] received " + payload);
    }

    /** Runs on the server's main thread, once the payload being received is handled. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The game's entity move packet: the client glides the entity there over three ticks. */
    public void moveEntity(LivingEntity entity, double x, double y, double z, float yRot) {
        entity.lerpTo(x, y, z, yRot, 0, 3);
    }
}
