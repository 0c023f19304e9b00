// Paper API stand-in (see README).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private ItemStack itemStack;

    public Item(Location location) { super(location); }

    /**
     * Only stored; there is no getItemStack here.
     */
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
}
