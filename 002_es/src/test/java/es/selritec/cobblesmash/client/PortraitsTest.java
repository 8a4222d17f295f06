/*
 * Checks that HUD portraits and roster previews go through the creature mod's drawing helpers and
 * that one failing draw turns each kind off. The placeholder draw throws for a species outside the
 * cobblemon namespace, so othermod:thing is the failing fighter.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Seat 0's portrait square is 119..147 by 194..222 at the foot of the HUD. */
class PortraitsTest {

    @Test
    void portraitsAndPreviewsDrawThroughTheCreatureModAndSwitchOffAfterAFailure() {
        Host host = Fight.join("neoforge");
        LivingEntity rival = Fight.rival(host, 3);
        StatePayload.FighterView me = Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu");
        host.server.send(Fight.state(2, -1, 3600, me, Fight.fighter(1, rival.getId(), "cobblemon:eevee")));
        host.run(1);
        // Pixel (130, 210) lies inside seat 0's portrait, so it shows Pikachu's placeholder colour
        // while portraits draw.
        assertEquals(FighterSelectScreenTest.placeholder("pikachu"), host.lastFrame.image().getRGB(130, 210));

        // Seat 0 is unchanged; only the rival's species now fails.
        host.server.send(Fight.state(2, -1, 3600, me, Fight.fighter(1, rival.getId(), "othermod:thing")));
        host.run(2);
        assertNotEquals(FighterSelectScreenTest.placeholder("pikachu"), host.lastFrame.image().getRGB(130, 210),
                "one failure turns every portrait off");

        host.server.send(StatePayload.inactive());
        // A lobby whose roster puts the failing species first, then Eevee, whose preview is
        // checked next.
        host.server.send(new RosterPayload(List.of(Fight.entry("othermod:thing", false), Fight.entry("cobblemon:eevee", false))));
        host.server.send(Fight.state(0, -1, -1, Fight.fighter(0, host.fighter.getId(), "")));
        host.run(1);
        host.moveMouse(247, 92);
        host.frame(0);
        assertNotEquals(FighterSelectScreenTest.placeholder("eevee"), host.lastFrame.image().getRGB(76, 195),
                "the preview is off after its own failure");
    }
}
