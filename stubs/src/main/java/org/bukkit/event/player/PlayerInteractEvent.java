// Paper API stand-in (see README).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent {

    private final Action action;

    /** As on the server, a click that hits no block reaches listeners already cancelled. */
    public PlayerInteractEvent(Player who, Action action, Block clickedBlock) {
        super(who);
        this.action = action;
        setCancelled(clickedBlock == null);
    }

    public Action getAction() { return action; }
}
