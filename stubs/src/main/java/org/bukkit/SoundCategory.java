// Paper API stand-in (see README).
package org.bukkit;

public enum SoundCategory {
    MASTER
}
