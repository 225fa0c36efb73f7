/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<String, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment SHARPNESS = register("sharpness");
    public static final Enchantment EFFICIENCY = register("efficiency");
    public static final Enchantment UNBREAKING = register("unbreaking");
    public static final Enchantment PROTECTION = register("protection");
    public static final Enchantment FIRE_PROTECTION = register("fire_protection");
    public static final Enchantment MENDING = register("mending");

    private static Enchantment register(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        Enchantment enchantment = new Enchantment() {
            @Override
            public NamespacedKey getKey() {
                return namespacedKey;
            }
        };
        BY_KEY.put(key, enchantment);
        return enchantment;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        // Matches only the key's path, ignoring its namespace, and knows just these six; Paper
        // looks up the full key in its registry.
        return BY_KEY.get(key.getKey());
    }
}
