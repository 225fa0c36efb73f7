/*
 * Immutable holder pairing an enchantment's display name with its level, set once and read through
 * getters.
 */
package com.jalrevia.web.model;

/**
 * One enchantment of an item, with its display name and level.
 */
public class EnchantmentDto {
    private final String name;
    private final int level;

    public EnchantmentDto(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String getName() { return name; }
    public int getLevel() { return level; }
}
