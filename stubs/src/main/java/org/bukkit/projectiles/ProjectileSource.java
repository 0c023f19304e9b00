// Paper API stand-in (see README).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
