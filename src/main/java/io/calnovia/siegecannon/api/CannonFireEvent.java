/*
 * Lets listeners veto a shot. It holds the gunner, the cannon and the muzzle location, all fixed
 * at construction, plus a cancelled flag that listeners may flip. The static HANDLERS list backs
 * both getHandlers and getHandlerList, which Bukkit needs to register and dispatch listeners of
 * this event.
 */
package io.calnovia.siegecannon.api;

import io.calnovia.siegecannon.core.TntCannon;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a gunner's shot passes the cooldown, before ignition; cancelling it stops the shot. */
public final class CannonFireEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final TntCannon cannon;
    private final Location muzzle;
    /**
     * False until a listener sets it; a plugin test shows that a listener cancelling it stops the
     * TNT launch.
     */
    private boolean cancelled;

    public CannonFireEvent(Player player, TntCannon cannon, Location muzzle) {
        this.player = player;
        this.cannon = cannon;
        this.muzzle = muzzle;
    }

    public Player player() { return player; }
    public TntCannon cannon() { return cannon; }
    public Location muzzle() { return muzzle; }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
