/*
 * Reports the build's target loader as a constant: getCurrentTarget always returns "neoforge".
 */
package architectury_inject_CobbleSmash_protocol_c2bb8384857046399fdd61b5019110a1_198d59cc5cc476b5efc6ce6e02cff9525c19a224b02f82238f1468a47f3702f3CobbleSmashprotocol100devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
