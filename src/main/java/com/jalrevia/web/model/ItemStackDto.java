/*
 * Describes one item slot as plain values plus a list of enchantments, all set by the constructor.
 * Each getter returns its value unchanged, and the getter for the list returns the same list that
 * was passed in.
 */
package com.jalrevia.web.model;

import java.util.List;

public class ItemStackDto {

    private final String            material;
    private final int               amount;
    private final String            displayName;
    /**
     * The list reference is stored without a copy, so anyone holding the list passed to the
     * constructor sees the same contents this object returns.
     */
    private final List<EnchantmentDto> enchantments;
    /**
     * This flag is passed in separately and is not computed from the enchantments list, so the two
     * can disagree (for example, true with an empty list).
     */
    private final boolean           enchanted;
    /**
     * Damage and maxDurability are independent ints, and no check ties one to the other or keeps
     * either from being negative.
     */
    private final int               damage;
    private final int               maxDurability;

    public ItemStackDto(String material, int amount, String displayName,
                        List<EnchantmentDto> enchantments, boolean enchanted,
                        int damage, int maxDurability) {
        this.material      = material;
        this.amount        = amount;
        this.displayName   = displayName;
        this.enchantments  = enchantments;
        this.enchanted     = enchanted;
        this.damage        = damage;
        this.maxDurability = maxDurability;
    }

    public String              getMaterial()      { return material; }
    public int                 getAmount()        { return amount; }
    public String              getDisplayName()   { return displayName; }
    public List<EnchantmentDto> getEnchantments() { return enchantments; }
    public boolean             isEnchanted()      { return enchanted; }
    public int                 getDamage()        { return damage; }
    public int                 getMaxDurability() { return maxDurability; }
}
