/*
 * Reports the current target platform as the fixed string "neoforge", independent of any runtime
 * state.
 */
package architectury_inject_CobbleSmash_client_68aee92902c44010a763796f0f27bd84_1a18fa5e9460c37787979eeab7b93f68846f9ae6304e52851107732bbaf86a89CobbleSmashclient100devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
