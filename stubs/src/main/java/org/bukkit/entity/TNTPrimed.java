// Paper API stand-in (see README).
package org.bukkit.entity;

import org.bukkit.Location;

public class TNTPrimed extends Entity {

    private int fuseTicks = 80;
    private float yield = 4f;
    private Entity source;

    public TNTPrimed(Location location) { super(location); }

    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int fuseTicks) { this.fuseTicks = fuseTicks; }
    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
    /**
     * Only stored; there is no getSource here.
     */
    public void setSource(Entity source) { this.source = source; }
}
