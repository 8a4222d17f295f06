// Stand-in for the game's component codec: literal text, or a key with its arguments, nested.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    private static final int LITERAL = 0, TRANSLATABLE = 1;
    private static final int ARG_COMPONENT = 0, ARG_TEXT = 1, ARG_INT = 2;

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static void write(RegistryFriendlyByteBuf buf, Component c) {
        if (c.getKey() == null) {
            buf.writeByte(LITERAL);
            buf.writeUtf(c.getString());
            return;
        }
        buf.writeByte(TRANSLATABLE);
        buf.writeUtf(c.getKey());
        buf.writeVarInt(c.getArgs().length);
        for (Object arg : c.getArgs()) {
            if (arg instanceof Component nested) {
                buf.writeByte(ARG_COMPONENT);
                write(buf, nested);
            } else if (arg instanceof Integer i) {
                buf.writeByte(ARG_INT);
                buf.writeVarInt(i);
            } else {
                // Any other argument, such as a long or a boolean, is sent as its text here, so it
                // comes back as a String; the game's codec keeps such primitive arguments typed.
                buf.writeByte(ARG_TEXT);
                buf.writeUtf(String.valueOf(arg));
            }
        }
    }

    private static Component read(RegistryFriendlyByteBuf buf) {
        if (buf.readByte() == LITERAL) return Component.literal(buf.readUtf());
        String key = buf.readUtf();
        Object[] args = new Object[buf.readVarInt()];
        for (int i = 0; i < args.length; i++) {
            int kind = buf.readByte();
            args[i] = kind == ARG_COMPONENT ? read(buf) : kind == ARG_INT ? (Object) buf.readVarInt() : buf.readUtf();
        }
        return Component.translatable(key, args);
    }
}
