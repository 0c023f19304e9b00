// Paper API stand-in (see README).
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
