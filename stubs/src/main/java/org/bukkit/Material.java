/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    AIR(0),
    BREAD(0),
    TORCH(0),
    OAK_LOG(0),
    ENCHANTED_BOOK(0),
    DIAMOND_SWORD(1561),
    DIAMOND_PICKAXE(1561),
    BOW(384),
    SHIELD(336),
    DIAMOND_HELMET(363),
    DIAMOND_CHESTPLATE(528),
    DIAMOND_LEGGINGS(495),
    DIAMOND_BOOTS(429);

    private final short maxDurability;

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public static Material matchMaterial(String name) {
        try {
            // Only uppercases here; Bukkit also strips a minecraft: prefix and turns spaces into
            // underscores before the lookup.
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
