// Paper API stand-in (see README).
package org.bukkit.entity;

import io.papermc.paper.entity.TeleportFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** No physics or drawing here: an entity stays where it is put, with the velocity given. */
public class Entity {

    private final UUID id = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private Entity vehicle;
    private boolean valid = true;
    private boolean invulnerable;

    public Entity(Location location) { this.location = location.clone(); }

    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isValid() { return valid; }
    public boolean isDead() { return !valid; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public Entity getVehicle() { return vehicle; }
    public void setGravity(boolean gravity) { }
    public void setCustomNameVisible(boolean visible) { }

    public boolean addPassenger(Entity passenger) {
        if (passenger.vehicle == this) return false;
        passenger.leaveVehicle();
        passengers.add(passenger);
        passenger.vehicle = this;
        return true;
    }

    /** Fires an EntityDismountEvent while still riding, then leaves the vehicle. */
    public boolean leaveVehicle() {
        if (vehicle == null) return false;
        Bukkit.getPluginManager().callEvent(new EntityDismountEvent(this, vehicle));
        vehicle.passengers.remove(this);
        vehicle = null;
        return true;
    }

    /** As the server does, passengers are ejected first, each with an EntityDismountEvent. */
    public void remove() {
        for (Entity passenger : List.copyOf(passengers)) passenger.leaveVehicle();
        leaveVehicle();
        valid = false;
    }

    /** As on Paper, an entity carrying passengers only moves when told to keep them. */
    public boolean teleport(Location to, TeleportFlag... flags) {
        if (!passengers.isEmpty() && !List.of(flags).contains(TeleportFlag.EntityState.RETAIN_PASSENGERS)) return false;
        location = to.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }
}
