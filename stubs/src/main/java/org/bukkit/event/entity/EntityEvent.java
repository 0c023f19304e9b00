// Paper API stand-in (see README).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class EntityEvent extends Event {

    /**
     * One list is shared by all entity events here, unlike Bukkit's per-class lists.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;

    protected EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}
