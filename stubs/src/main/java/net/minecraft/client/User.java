// Stand-in for the game's signed-in user: only a name, no sign-in.
package net.minecraft.client;

public record User(String getName) {
}
