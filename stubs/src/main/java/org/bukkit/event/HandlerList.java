// Paper API stand-in (see README).
package org.bukkit.event;

public class HandlerList {
}
