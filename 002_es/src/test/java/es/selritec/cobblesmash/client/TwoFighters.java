package es.selritec.cobblesmash.client;

import es.selritec.cobblesmash.net.StatePayload;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/** A game on NeoForge joined to the server, a rival fighter beside the player's; each test starts with no match. */
abstract class TwoFighters {

    static Host host;
    static LivingEntity rival;

    @BeforeAll
    static void start() {
        host = Fight.join("neoforge");
        rival = Fight.rival(host, 3);
    }

    @BeforeEach
    void noMatch() {
        host.server.send(StatePayload.inactive());
        host.run(1);
    }
}
