/*
 * Holds the fight protocol's namespace and version number and builds the ResourceLocation ids that
 * the payload types here use.
 */
package es.selritec.cobblesmash.net;

import net.minecraft.resources.ResourceLocation;

/**
 * Fight-net protocol version and namespace.
 */
public final class Protocol {

    public static final String NAMESPACE = "cobblesmash";

    public static final int VERSION = 6;

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, path);
    }

    private Protocol() {}
}
