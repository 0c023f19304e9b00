// Paper API stand-in (see README).
package org.bukkit;

public enum Material {
    AIR, STONE, TNT, IRON_SWORD;

    /**
     * Bukkit also counts CAVE_AIR and VOID_AIR as air.
     */
    public boolean isAir() {
        return this == AIR;
    }
}
