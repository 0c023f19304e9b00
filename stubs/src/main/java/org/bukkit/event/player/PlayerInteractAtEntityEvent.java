// Paper API stand-in (see README).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerInteractAtEntityEvent extends PlayerEvent {

    private final Entity clicked;

    public PlayerInteractAtEntityEvent(Player who, Entity clickedEntity) {
        super(who);
        this.clicked = clickedEntity;
    }

    public Entity getRightClicked() { return clicked; }
}
