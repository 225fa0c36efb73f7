/* Stand-in for a Paper server's player inventory and ender chest: slots (empty ones null), armour
   stored boots first, and the off-hand. */
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInInventory implements PlayerInventory {
    private final ItemStack[] contents;
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public StandInInventory(int size) {
        this.contents = new ItemStack[size];
    }

    @Override
    public synchronized ItemStack[] getContents() {
        // Gives only the main slots here, where Paper's player inventory also returns armour and
        // off-hand, 41 slots in all.
        return contents.clone();
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        contents[index] = item;
    }

    @Override
    public synchronized ItemStack[] getArmorContents() {
        return armor.clone();
    }

    @Override
    public synchronized void setArmorContents(ItemStack[] items) {
        System.arraycopy(items, 0, armor, 0, armor.length);
    }

    @Override
    public synchronized ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    @Override
    public synchronized void setItemInOffHand(ItemStack item) {
        this.offHand = item;
    }
}
