package es.selritec.cobblesmash.net;

/**
 * The elemental type ids that event payloads carry, as type names.
 */
public final class TypeIds {

    private static final String[] NAMES = {
            "normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };

    /** The lower-case type name for an id, or null for an id outside 0..17. */
    public static String name(int id) {
        return id >= 0 && id < NAMES.length ? NAMES[id] : null;
    }

    private TypeIds() {}
}
