/*
 * Carries a destroyed cannon and the location handed in with it to listeners, both fixed at
 * construction. The one static HANDLERS list is returned by both getHandlers and getHandlerList,
 * the pair Bukkit looks up to register and call listeners of this type.
 */
package io.calnovia.siegecannon.api;

import io.calnovia.siegecannon.core.TntCannon;

import org.bukkit.Location;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a cannon is destroyed, while its stand still exists at the given location. */
public final class CannonDestroyEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final TntCannon cannon;
    private final Location location;

    public CannonDestroyEvent(TntCannon cannon, Location location) {
        this.cannon = cannon;
        this.location = location;
    }

    public TntCannon cannon() { return cannon; }
    public Location location() { return location; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
