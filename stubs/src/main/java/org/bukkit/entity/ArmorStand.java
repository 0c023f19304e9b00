// Paper API stand-in (see README).
package org.bukkit.entity;

import org.bukkit.Location;

/** Nothing is drawn here, so the look setters change nothing. */
public class ArmorStand extends LivingEntity {

    public ArmorStand(Location location) { super(location); }

    public void setBasePlate(boolean basePlate) { }
    public void setArms(boolean arms) { }
    public void setVisible(boolean visible) { }
    public void setMarker(boolean marker) { }
}
