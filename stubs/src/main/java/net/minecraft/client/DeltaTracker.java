// Stand-in for the game's frame timer.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The host's timer: the partial tick of the frame being drawn. */
    final class Timer implements DeltaTracker {
        public float partialTick;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }
    }
}
