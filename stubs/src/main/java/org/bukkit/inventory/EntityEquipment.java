// Paper API stand-in (see README).
package org.bukkit.inventory;

public class EntityEquipment {

    private ItemStack helmet;

    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack helmet) { this.helmet = helmet; }
}
