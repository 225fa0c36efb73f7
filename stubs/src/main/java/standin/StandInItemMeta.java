/* Stand-in for a Paper server's item meta: display name, enchantments (applied and stored, as on a
   book) and damage. */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public final class StandInItemMeta implements Damageable, EnchantmentStorageMeta {
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Map<Enchantment, Integer> storedEnchants = new LinkedHashMap<>();
    private String displayName;
    private int damage;

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Takes any level and ignores the restriction flag, and gives true only for a new
        // enchantment; Bukkit refuses out-of-range levels unless told to ignore them and also
        // gives true for a changed level.
        return enchants.put(enchantment, level) == null;
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<>(storedEnchants);
    }

    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return storedEnchants.put(enchantment, level) == null;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }
}
