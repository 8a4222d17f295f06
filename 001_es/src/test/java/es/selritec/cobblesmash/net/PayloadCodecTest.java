/*
 * Round-trips each payload through its StreamCodec on a fresh heap buffer and checks both the
 * decoded value and that no byte is left over. The other tests pin the wire rules: byte fields
 * come back as signed bytes, −1 in a shifted field costs one byte, an inactive state is a single
 * flag, the soft-platform list is cut at 256 entries, and over-long strings fail on both encode
 * and decode. PARAMS is also the tuning that FighterMotionTest runs on.
 */
package es.selritec.cobblesmash.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    /**
     * Twenty positional values. FighterMotionTest derives its expected numbers from them, so
     * changing one moves those assertions too.
     */
    static final FighterMotion.Params PARAMS = new FighterMotion.Params(0.6, 0.08, 0.04, 0.08, 0.9, 1.4,
            0.62, 0.55, 1, 3, 0.4, 4, true, 2, 0.05, 0.3, 0.15, 0.4, 6, 8);

    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer());
    }

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = buffer();
        codec.encode(buf, value);
        T read = codec.decode(buf);
        // A leftover byte means decode read less than encode wrote, which comparing the values
        // alone would miss.
        assertEquals(0, buf.readableBytes(), "every byte written is read back");
        return read;
    }

    /**
     * An active state in which only the countdown and the fighter list vary between tests.
     */
    static StatePayload state(int countdown, List<StatePayload.FighterView> fighters) {
        return new StatePayload(true, 2, countdown, 1200, 2, Component.translatable("arena.name", 3), 0.5, 64, -2,
                -1, 0, 1, 65, 10, 180, 6, 10, 10, 8, 4, 0, -1, true, 3, fighters,
                List.of(new StatePayload.MoveView(Component.literal("Ember"), "fire", 12, 30)));
    }

    /**
     * A fighter view in which only the seat and the entity id vary between tests.
     */
    static StatePayload.FighterView fighter(int seat, int entityId) {
        return new StatePayload.FighterView(seat, entityId, "Steve", "cobblemon:pikachu", List.of("shiny"), 1.2F,
                Component.literal("Pikachu"), 37.5F, 2, false, 0.8F, true, 0.5F, -3, true, 0.25F, false);
    }

    @Test
    void everyPayloadRoundTripsThroughItsCodec() {
        assertEquals(new HelloPayload(6), roundTrip(HelloPayload.CODEC, new HelloPayload(6)));
        // The negative values here and in the roster move check that signs survive the codecs.
        assertEquals(new PickPayload(-1), roundTrip(PickPayload.CODEC, new PickPayload(-1)));
        InputPayload input = new InputPayload(InputPayload.LEFT | InputPayload.TAP_TAUNT, InputPayload.EARLY);
        assertEquals(input, roundTrip(InputPayload.CODEC, input));
        EventPayload event = new EventPayload(EventPayload.FINAL_CINEMA, 3, -1, 7, 1.5F, -2F, 0.25F, 90F);
        assertEquals(event, roundTrip(EventPayload.CODEC, event));
        PhysicsPayload physics = new PhysicsPayload(PARAMS, List.of("minecraft:oak_slab", "#minecraft:slabs"));
        assertEquals(physics, roundTrip(PhysicsPayload.CODEC, physics));
        RosterPayload roster = new RosterPayload(List.of(new RosterPayload.Entry("cobblemon:pikachu", List.of("shiny"),
                1.1F, Component.translatable("species.pikachu"), List.of("electric"), 1.2F, 0.5F, 0.9F, true,
                List.of(new RosterPayload.Move(Component.literal("Thunder"), "electric", -2, 110, 40,
                        Component.translatable("move.desc", Component.literal("zap")))))));
        assertEquals(roster, roundTrip(RosterPayload.CODEC, roster));
        StatePayload state = state(-1, List.of(fighter(0, -1), fighter(1, 42)));
        assertEquals(state, roundTrip(StatePayload.CODEC, state));

        FighterMotion.State s = new FighterMotion.State();
        s.u = 1.25; s.y = 2; s.vu = -0.3; s.vy = 0.1; s.lu = 0.5; s.ly = 0.75; s.speed = 0.3;
        s.grounded = true; s.jumpWasHeld = true; s.busy = true; s.facing = -5;
        // Facing −5 and dropTicks 200 are outside their wire ranges on purpose; the assertions
        // below show how each one is narrowed.
        s.airFactor = 0.1; s.jumpSquat = 2; s.airJumpsLeft = 1; s.dropTicks = 200;
        s.gait.tapAge = 100; s.gait.dir = -1; s.gait.running = true; s.gait.skid = 3;
        MotionPayload read = roundTrip(MotionPayload.CODEC, new MotionPayload(9, 300, true, s, 1, 64, 2, 0.6, 0.8));
        assertEquals(List.of(9, 300, true, 1.0, 64.0, 2.0, 0.6, 0.8), List.of(read.entityId(), read.seq(), read.predict(),
                read.centerX(), read.floorY(), read.centerZ(), read.rightX(), read.rightZ()));
        FighterMotion.State r = read.state();
        assertEquals(List.of(1.25, 2.0, -0.3, 0.1, 0.5, 0.75, 0.3), List.of(r.u, r.y, r.vu, r.vy, r.lu, r.ly, r.speed));
        // squatAttack and passSoft were never set, so reading back false shows each flag travels
        // on its own.
        assertEquals(List.of(true, false, true, false, true), List.of(r.grounded, r.squatAttack, r.jumpWasHeld, r.passSoft, r.busy));
        // Facing travels as a sign, factors as floats, counters as signed bytes.
        assertEquals(-1, r.facing);
        // airFactor comes back as 0.1 rounded to a float and widened to double, not as the double
        // 0.1.
        assertEquals((double) 0.1F, r.airFactor);
        // dropTicks 200 comes back as −56, which is 200 − 256 read as a signed byte.
        assertEquals(List.of(2, 1, -56), List.of(r.jumpSquat, r.airJumpsLeft, r.dropTicks));
        assertEquals(List.of(100, -1, true, 3), List.of(r.gait.tapAge, r.gait.dir, r.gait.running, r.gait.skid));
    }

    @Test
    void byteFieldsComeBackSigned() {
        EventPayload event = roundTrip(EventPayload.CODEC, new EventPayload(200, 130, 5, 0, 0, 0, 0, 0));
        // Byte fields wrap by 256: 200 becomes −56 and 130 becomes −126, while 5 fits and stays.
        assertEquals(List.of(-56, -126, 5), List.of(event.kind(), event.seat(), event.other()));
        StatePayload state = roundTrip(StatePayload.CODEC, new StatePayload(true, 1, 0, 0, 2, Component.empty(), 0, 0, 0,
                200, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 128, -1, false, 3, List.of(), List.of()));
        // rightX 200 becomes −56 and selfSeat 128 becomes −128 in the same way, while −3 and −1
        // already fit.
        assertEquals(List.of(-56, -3, -128, -1), List.of(state.rightX(), state.rightZ(), state.selfSeat(), state.winnerSeat()));
    }

    @Test
    void shiftedFieldsSendMinusOneAsOneByte() {
        RegistryFriendlyByteBuf buf = buffer();
        EventPayload.CODEC.encode(buf, new EventPayload(0, 0, -1, 0, 0, 0, 0, 0));
        // Four fields of one byte each plus four 4-byte floats, so an other of −1 costs only one
        // byte.
        assertEquals(1 + 1 + 1 + 1 + 16, buf.readableBytes());
        assertEquals(-1, EventPayload.CODEC.decode(buf).other());

        RegistryFriendlyByteBuf withShift = buffer();
        StatePayload.CODEC.encode(withShift, state(-1, List.of(fighter(0, -1))));
        RegistryFriendlyByteBuf without = buffer();
        StatePayload.CODEC.encode(without, state(126, List.of(fighter(0, 126))));
        // A countdown and entity id of −1 take exactly as many bytes as 126 does, and both still
        // decode as −1.
        assertEquals(without.readableBytes(), withShift.readableBytes());
        StatePayload read = StatePayload.CODEC.decode(withShift);
        assertEquals(List.of(-1, -1), List.of(read.countdown(), read.fighters().get(0).entityId()));
    }

    @Test
    void anInactiveStateIsOneFlag() {
        RegistryFriendlyByteBuf buf = buffer();
        StatePayload dropped = new StatePayload(false, 2, 5, 100, 4, Component.literal("x"), 1, 2, 3, 1, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, true, 3, List.of(fighter(0, 1)), List.of());
        StatePayload.CODEC.encode(buf, dropped);
        // With the active flag false nothing else is written, and decode returns inactive()
        // whatever the other fields held.
        assertEquals(1, buf.readableBytes());
        assertEquals(StatePayload.inactive(), StatePayload.CODEC.decode(buf));
    }

    @Test
    void onlyTheFirst256SoftPlatformsAreSent() {
        List<String> many = new ArrayList<>(Collections.nCopies(300, "minecraft:oak_slab"));
        RegistryFriendlyByteBuf buf = buffer();
        PhysicsPayload.CODEC.encode(buf, new PhysicsPayload(PARAMS, many));
        // Of 300 entries, only the first 256 are written and read back.
        assertEquals(256, PhysicsPayload.CODEC.decode(buf).softPlatforms().size());
        assertEquals(0, buf.readableBytes(), "no entry is left unread");
    }

    @Test
    void stringsPastTheirCapsAreRefused() {
        RosterPayload.Entry longSpecies = new RosterPayload.Entry("a".repeat(257), List.of(), 1, Component.empty(),
                List.of(), 0, 0, 0, false, List.of());
        // Encoding a 257-character species fails, so the cap is at most 256 characters.
        assertThrows(IllegalStateException.class, () -> RosterPayload.CODEC.encode(buffer(), new RosterPayload(List.of(longSpecies))));

        // A 257-character species from a peer with a looser cap does not decode.
        RegistryFriendlyByteBuf forged = buffer();
        forged.writeVarInt(1);
        forged.writeUtf("a".repeat(257), 300);
        // The entry count of 1 comes first, so the decoder meets the over-long species string
        // straight away.
        assertThrows(IllegalStateException.class, () -> RosterPayload.CODEC.decode(forged));
    }
}
