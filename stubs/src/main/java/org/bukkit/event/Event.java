// Paper API stand-in (see README).
package org.bukkit.event;

public abstract class Event {

    public abstract HandlerList getHandlers();
}
