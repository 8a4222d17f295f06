// Stand-in for the game's client connection: the client end of the loopback to the server stand-in.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import java.util.ArrayDeque;
import java.util.Queue;

import standin.Network;
import standin.Server;

public class ClientPacketListener {
    private final Server server;
    private final Queue<CustomPacketPayload> inbox = new ArrayDeque<>();

    public ClientPacketListener(Server server) {
        this.server = server;
    }

    /** The server speaks this payload: it has the protocol's channel and the type is registered. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return server.hasChannel && Network.registered(Network.Direction.TO_SERVER, type);
    }

    public void send(CustomPacketPayload payload) {
        server.receive(Network.transfer(Network.Direction.TO_SERVER, payload));
    }

    public void deliver(CustomPacketPayload payload) {
        inbox.add(payload);
    }

    /** Hands each payload that arrived to its receiver; one with none is dropped. */
    public void handlePackets() {
        CustomPacketPayload payload;
        while ((payload = inbox.poll()) != null) Network.deliverOnClient(payload);
    }
}
