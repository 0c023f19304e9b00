// Paper API stand-in (see README).
package org.bukkit.inventory.meta;

import org.bukkit.NamespacedKey;

public class ItemMeta {

    private NamespacedKey itemModel;

    public void setItemModel(NamespacedKey itemModel) { this.itemModel = itemModel; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.itemModel = itemModel;
        return copy;
    }
}
