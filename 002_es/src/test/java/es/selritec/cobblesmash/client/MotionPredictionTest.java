/*
 * Checks the client's motion prediction for the player's fighter on one shared NeoForge host:
 * running ahead on held keys, colliding with blocks, the extra tick of lead, gliding or snapping
 * toward server positions, and dropping through soft platforms. Each test calls stand to start a
 * match and place the fighter, holds keys, then reads the entity, while acknowledge plays the
 * server's motion reply. clear runs before and after every test so held keys, the lead setting and
 * placed blocks do not carry over.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.StatePayload;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

class MotionPredictionTest {

    static Host host;

    @BeforeAll
    static void start() {
        host = Fight.join("neoforge");
    }

    /** A fresh match with the fighter standing at u 0, y (above the floor at 64). */
    static void stand(double y, String... soft) {
        // Ending the match first is what makes a second stand call in one test start fresh.
        host.server.send(StatePayload.inactive());
        host.server.send(new PhysicsPayload(Fight.PARAMS, List.of(soft)));
        host.server.send(Fight.state(2, -1, 3600, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu")));
        host.run(1);
        // The floor is at 64; setting the previous-tick position too stops the first frame
        // interpolating a slide from the old spot.
        host.fighter.setPos(0, 64 + y, 0);
        host.fighter.setOldPosAndRot();
        acknowledge(0, y, true);
    }

    static void acknowledge(double u, double y, boolean predict) {
        // With predict false the client stops predicting and shows the server's position instead.
        host.server.send(Fight.motion(host.fighter, MotionPredictor.seq(), predict, u, y));
    }

    static void hold(KeyMapping key, int ticks) {
        host.hold(key, true);
        host.run(ticks);
        host.hold(key, false);
    }

    static void platform(Block block, int y) {
        // A 5 by 2 pad, x -2..2 and z -1..0, under the fighter at x 0, z 0.
        for (int x = -2; x <= 2; x++) {
            for (int z = -1; z <= 0; z++) host.minecraft.level.setBlock(new BlockPos(x, y, z), block.defaultBlockState());
        }
    }

    @BeforeEach
    @AfterEach
    void clear() {
        InputConstants.releaseAll();
        SmashClient.config.predictAhead = true;
        platform(Blocks.AIR, 66);
        for (int y = 64; y < 66; y++) host.minecraft.level.setBlock(new BlockPos(2, y, 0), Blocks.AIR.defaultBlockState());
    }

    @Test
    void thePredictedFighterRunsAheadOfTheServer() {
        stand(0);
        hold(host.minecraft.options.keyRight, 10);
        assertTrue(MotionPredictor.predicts(host.fighter));
        assertTrue(host.fighter.getX() > 1, "moved on its own inputs: " + host.fighter.getX());
        assertEquals(64, host.fighter.getY(), 1e-9);
        assertEquals(-90, host.fighter.getYRot(), 1e-3, "faces right along +x");
    }

    @Test
    void theReplayCollidesThroughTheRealEntity() {
        for (int y = 64; y < 66; y++) host.minecraft.level.setBlock(new BlockPos(2, y, 0), Blocks.STONE.defaultBlockState());
        stand(0);
        hold(host.minecraft.options.keyRight, 40);
        // 1.55 is the wall face at x 2 less the fighter's half-width of 0.45.
        assertEquals(2 - 0.45, host.fighter.getX(), 1e-6, "stopped by the wall");
    }

    @Test
    void theLeadIsOneMoreTickOfTheHeldKeys() {
        stand(0);
        SmashClient.config.predictAhead = false;
        hold(host.minecraft.options.keyRight, 8);
        double without = host.fighter.getX();
        stand(0);
        SmashClient.config.predictAhead = true;
        hold(host.minecraft.options.keyRight, 8);
        assertTrue(host.fighter.getX() > without + 0.1, host.fighter.getX() + " vs " + without);
    }

    @Test
    void theFirstPredictedPlacementGlidesFromWhereTheFighterStood() {
        stand(0);
        // The first tick draws the fighter where it was put, and the next closes 45% of the gap to
        // u 0: -2.5 × 0.55 = -1.375.
        host.fighter.setPos(-2.5, 64, 0);
        host.fighter.setOldPosAndRot();
        host.run(1);
        assertEquals(-2.5, host.fighter.getX(), 1e-9, "drawn where it stood");
        host.run(1);
        assertEquals(-2.5 * 0.55, host.fighter.getX(), 1e-9, "glides toward the acknowledged u 0");
    }

    @Test
    void handingOverToTheServerGlidesOrSnaps() {
        stand(0);
        host.run(1);
        // 3 - 3 × 0.55 = 1.35 is one glide step from 0 toward the server's u 3.
        acknowledge(3, 0, false);
        host.run(2);
        assertEquals(3 - 3 * 0.55, host.fighter.getX(), 1e-9, "a small correction glides");
        host.run(20);
        assertEquals(3, host.fighter.getX(), 1e-3, "the server places a fighter it does not predict");
        stand(0);
        host.run(1);
        // 9 blocks is over the 8-block limit, so the fighter jumps there in one tick.
        acknowledge(9, 0, false);
        host.run(1);
        assertEquals(9, host.fighter.getX(), 1e-9, "a correction over 8 blocks snaps");
    }

    @Test
    void holdingDownDropsThroughListedSoftPlatformsOnly() {
        for (String listed : List.of("minecraft:oak_slab", "#minecraft:wooden_slabs")) {
            platform(Blocks.OAK_SLAB, 66);
            // 2.5 above 64 stands the fighter on the slab tops at 66.5; the oak slab is listed
            // once by id and once by tag.
            stand(2.5, listed);
            hold(host.minecraft.options.keyDown, 12);
            assertTrue(host.fighter.getY() < 66, listed + " let the fighter through: " + host.fighter.getY());
        }
        platform(Blocks.STONE_SLAB, 66);
        stand(2.5, "minecraft:oak_slab");
        hold(host.minecraft.options.keyDown, 12);
        assertEquals(66.5, host.fighter.getY(), 1e-6, "an unlisted slab holds");
        // Full stone at 66 holds the fighter at 67 even when it is listed.
        platform(Blocks.STONE, 66);
        stand(3, "minecraft:stone");
        hold(host.minecraft.options.keyDown, 12);
        assertEquals(67, host.fighter.getY(), 1e-6, "a full block is never soft");
    }
}
