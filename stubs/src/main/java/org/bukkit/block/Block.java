// Paper API stand-in (see README).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Block {

    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;

    public Block(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public BlockData getBlockData() { return new BlockData(type); }

    /**
     * The physics flag is ignored here; on Bukkit, true also sends block updates.
     */
    public void setType(Material type, boolean applyPhysics) { this.type = type; }
}
