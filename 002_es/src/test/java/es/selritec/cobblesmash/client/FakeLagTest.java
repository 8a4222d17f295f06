/*
 * Sets fake lag and jitter as system properties before the NeoForge host starts, so the delays
 * apply from the first tick. It then checks that outgoing inputs and incoming motion are both held
 * back and still arrive in sequence.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class FakeLagTest {

    @Test
    void lagAndJitterDelayInputsAndMotionInOrder() {
        System.setProperty("cobblesmash.fakeLag", "3");
        System.setProperty("cobblesmash.fakeJitter", "2");
        Host host = Fight.join("neoforge");
        host.server.send(new PhysicsPayload(Fight.PARAMS, List.of()));
        host.server.send(Fight.state(2, -1, 3600, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu")));
        host.run(1);
        assertTrue(Fight.received(host, InputPayload.class).isEmpty(), "the first input is still on the way");
        host.server.send(Fight.motion(host.fighter, MotionPredictor.seq(), true, 0, 0));
        host.run(1);
        assertFalse(MotionPredictor.predicts(host.fighter), "the motion is still on the way");
        // Forty more ticks are enough for the delayed motion to arrive and prediction to start.
        host.run(40);
        assertTrue(MotionPredictor.predicts(host.fighter));
        List<Integer> seqs = Fight.received(host, InputPayload.class).stream().map(InputPayload::seq).toList();
        // Forty-two ticks ran in all, so 36 to 40 arrivals leave room for lag plus jitter. Each
        // seq must be one more than the previous, so no input is reordered or dropped.
        assertTrue(seqs.size() >= 36 && seqs.size() <= 40, "inputs arrive two to four ticks late: " + seqs.size());
        for (int i = 1; i < seqs.size(); i++) assertEquals(seqs.get(i - 1) + 1, seqs.get(i), "in order");
    }
}
