/*
 * Checks the input payloads the client sends during a live match, on one NeoForge host started
 * once with a phase-2 state. Each test begins with the server's record cleared. Each ends by
 * releasing all keys, closing any screen and running a tick, so neither held keys nor screens
 * reach the next test. last() returns the newest recorded input and fails if none was sent.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.RosterPayload;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

class InputTest {

    static Host host;

    @BeforeAll
    static void start() {
        host = Fight.join("neoforge");
        host.server.send(Fight.state(2, -1, 3600, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu")));
        host.run(1);
    }

    @BeforeEach
    void clear() {
        host.server.received.clear();
    }

    @AfterEach
    void release() {
        InputConstants.releaseAll();
        host.minecraft.setScreen(null);
        host.run(1);
    }

    static InputPayload last() {
        List<InputPayload> inputs = Fight.received(host, InputPayload.class);
        return inputs.get(inputs.size() - 1);
    }

    @Test
    void everyTickSendsTheHeldBitsItsTapsAndTheNextSequence() {
        host.hold(host.minecraft.options.keyRight, true);
        host.hold(host.minecraft.options.keyJump, true);
        host.hold(host.minecraft.options.keyShift, true);
        host.run(1);
        InputPayload first = last();
        // On the first tick, right, jump and sneak send RIGHT, JUMP and SHIELD, and only the jump
        // also carries its TAP_JUMP bit.
        assertEquals(InputPayload.RIGHT | InputPayload.JUMP | InputPayload.SHIELD | InputPayload.TAP_JUMP, first.bits());
        host.run(1);
        // A second tick with the same keys drops the tap and sends the next sequence number.
        assertEquals(new InputPayload(InputPayload.RIGHT | InputPayload.JUMP | InputPayload.SHIELD, first.seq() + 1), last());
        host.hold(host.minecraft.options.keyDrop, true);
        host.hold(host.minecraft.options.keySwapOffhand, true);
        host.tick();
        // Pressing drop and swap-offhand adds TAUNT and SMASH, each with its tap bit, because both
        // presses are new on this tick.
        assertEquals(InputPayload.RIGHT | InputPayload.JUMP | InputPayload.SHIELD | InputPayload.TAUNT | InputPayload.SMASH
                | InputPayload.TAP_TAUNT | InputPayload.TAP_SMASH, last().bits());
    }

    @Test
    void anActionPressBetweenTicksGoesOutAtOnce() {
        host.hold(host.minecraft.options.keyAttack, true);
        host.frame(0.3F);
        // Attack pressed during a frame at partial tick 0.3 goes out at once, with seq EARLY and
        // only the ATTACK bit.
        assertEquals(List.of(new InputPayload(InputPayload.ATTACK, InputPayload.EARLY)), Fight.received(host, InputPayload.class));
        host.frame(0.6F);
        // A second frame with attack still held sends nothing more.
        assertEquals(1, host.server.received.size(), "a held action goes out once");
        host.tick();
        assertEquals(InputPayload.ATTACK | InputPayload.TAP_ATTACK, last().bits(), "the tick still carries the tap");
        host.hold(host.minecraft.options.keyJump, true);
        host.frame(0.3F);
        // Jump is not sent early, so the count stays at two: the early attack and the tick's
        // input.
        assertEquals(2, host.server.received.size(), "a jump waits for the tick");
    }

    @Test
    void anOpenScreenZeroesTheBits() {
        host.hold(host.minecraft.options.keyLeft, true);
        host.minecraft.setScreen(new FighterSelectScreen(new RosterPayload(List.of(Fight.entry("cobblemon:eevee", false)))));
        host.tick();
        // With a screen open the tick still sends an input, but with zero bits even though left is
        // held.
        assertEquals(0, last().bits());
    }
}
