/*
 * Sends one tick of client input as two VarInts. bits packs held buttons in its low ten bits and
 * press edges above TAP_SHIFT, and seq numbers the input.
 */
package es.selritec.cobblesmash.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C2S: the button bitmask (below) plus the client's input sequence number. */
public record InputPayload(int bits, int seq) implements CustomPacketPayload {
    // Held buttons.
    public static final int LEFT = 1, RIGHT = 2, UP = 4, DOWN = 8, JUMP = 16,
            ATTACK = 32, SPECIAL = 64, SHIELD = 128, SMASH = 256, TAUNT = 512;
    // Tap bits: a button's press edge, shifted left by TAP_SHIFT.
    public static final int TAP_SHIFT = 10;
    /**
     * Each tap bit is its held bit moved up 10 places, for example TAP_JUMP = 16 << 10 = 16384.
     * Since the highest held bit, TAUNT (512), is below 1024, held and tap flags never overlap.
     */
    public static final int TAP_JUMP = JUMP << TAP_SHIFT, TAP_ATTACK = ATTACK << TAP_SHIFT,
            TAP_SPECIAL = SPECIAL << TAP_SHIFT, TAP_SMASH = SMASH << TAP_SHIFT,
            TAP_TAUNT = TAUNT << TAP_SHIFT;
    /**
     * Groups the four action buttons: 32|64|256|512 = 864. Direction, jump and shield are left
     * out.
     */
    public static final int BUTTONS = ATTACK | SPECIAL | SMASH | TAUNT;

    public static final int EARLY = -1;

    public static final Type<InputPayload> TYPE = new Type<>(Protocol.id("input_v6"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InputPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeVarInt(p.bits);
                b.writeVarInt(p.seq);
            },
            b -> new InputPayload(b.readVarInt(), b.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
