// Paper API stand-in (see README).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {

    private BlockData blockData;

    public FallingBlock(Location location) { super(location); }

    public BlockData getBlockData() { return blockData; }
    public void setBlockData(BlockData blockData) { this.blockData = blockData; }
    /**
     * Ignored; nothing ever lands here to drop.
     */
    public void setDropItem(boolean drop) { }
}
