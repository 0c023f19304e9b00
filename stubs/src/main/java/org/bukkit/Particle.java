// Paper API stand-in (see README).
package org.bukkit;

public enum Particle {
    CLOUD, ELECTRIC_SPARK, EXPLOSION, EXPLOSION_EMITTER, FLAME, LARGE_SMOKE, SMALL_FLAME, SMOKE
}
