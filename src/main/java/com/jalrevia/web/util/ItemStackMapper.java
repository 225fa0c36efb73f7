/*
 * Converts Bukkit item stacks into ItemStackDto objects for the web layer: readable names,
 * collected enchantments and durability damage. toDto handles one stack and returns null for an
 * empty slot. mapInventory and mapArmor apply toDto across arrays and keep those nulls, so slot
 * positions survive in the resulting lists.
 */
package com.jalrevia.web.util;

import com.jalrevia.web.model.EnchantmentDto;
import com.jalrevia.web.model.ItemStackDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStackMapper {
    private ItemStackMapper() {
    }

    public static ItemStackDto toDto(ItemStack itemStack) {
        // Null and AIR both mean an empty slot and become null rather than a DTO.
        if (itemStack == null || itemStack.getType() == Material.AIR) {
            return null;
        }

        ItemMeta meta = itemStack.getItemMeta();
        // A custom name has its color codes stripped. Otherwise the material key is prettified, so
        // "diamond_sword" becomes "Diamond sword".
        String displayName = (meta != null && meta.hasDisplayName())
                ? TextUtil.stripColors(meta.getDisplayName())
                : formatMaterialName(itemStack.getType());

        List<EnchantmentDto> enchantments = new ArrayList<>();
        if (meta != null) {
            for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                enchantments.add(new EnchantmentDto(formatEnchantment(entry.getKey()), entry.getValue()));
            }

            // Stored enchantments, as on enchanted books, are appended after applied ones in the
            // same list, so an item carrying both reports both.
            if (meta instanceof EnchantmentStorageMeta storageMeta) {
                for (Map.Entry<Enchantment, Integer> entry : storageMeta.getStoredEnchants().entrySet()) {
                    enchantments.add(new EnchantmentDto(formatEnchantment(entry.getKey()), entry.getValue()));
                }
            }
        }

        int maxDurability = itemStack.getType().getMaxDurability();
        int damage = 0;
        // Damage stays 0 unless the material has a positive max durability and its meta is
        // Damageable.
        if (maxDurability > 0 && meta instanceof Damageable damageable) {
            damage = damageable.getDamage();
        }

        // True if either applied or stored enchantments were found.
        boolean enchanted = !enchantments.isEmpty();

        return new ItemStackDto(
                itemStack.getType().getKey().getKey(),
                itemStack.getAmount(),
                displayName,
                enchantments,
                enchanted,
                damage,
                maxDurability
        );
    }

    public static List<ItemStackDto> mapInventory(ItemStack[] contents) {
        List<ItemStackDto> items = new ArrayList<>();
        if (contents == null) {
            return items;
        }

        for (ItemStack itemStack : contents) {
            // Null entries are added too, so index i in the list matches slot i in contents.
            items.add(toDto(itemStack));
        }

        return items;
    }

    public static List<ItemStackDto> mapArmor(ItemStack[] armorContents) {
        // An array with fewer than four entries yields four nulls rather than a partial list. Both
        // return paths give fixed-size lists from Arrays.asList.
        if (armorContents == null || armorContents.length < 4) {
            return Arrays.asList(null, null, null, null);
        }

        // Armor contents are stored boots-first; return them helmet-first
        return Arrays.asList(
                toDto(armorContents[3]),
                toDto(armorContents[2]),
                toDto(armorContents[1]),
                toDto(armorContents[0])
        );
    }

    private static String formatMaterialName(Material material) {
        String key = material.getKey().getKey().replace('_', ' ');
        // Underscores become spaces and only the first character is uppercased with Locale.ROOT,
        // so "oak_planks" gives "Oak planks".
        return key.substring(0, 1).toUpperCase(Locale.ROOT) + key.substring(1);
    }

    private static String formatEnchantment(Enchantment enchantment) {
        // Same formatting as formatMaterialName, so "fire_aspect" gives "Fire aspect".
        String key = enchantment.getKey().getKey().replace('_', ' ');
        return key.substring(0, 1).toUpperCase(Locale.ROOT) + key.substring(1);
    }
}
