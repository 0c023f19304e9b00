// Paper API stand-in (see README).
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {

    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = 20.0;

    public LivingEntity(Location location) { super(location); }

    public double getHealth() { return health; }
    /** Health never rises above the MAX_HEALTH attribute. */
    public void setHealth(double health) { this.health = Math.min(health, maxHealth.getBaseValue()); }
    public AttributeInstance getAttribute(Attribute a) { return a == Attribute.MAX_HEALTH ? maxHealth : null; }
    public EntityEquipment getEquipment() { return equipment; }

    /** Fires the damage event and, unless cancelled, takes its final damage; at no health it dies. */
    public void damage(double amount, Entity source) {
        if (isInvulnerable()) return;
        var event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        health = Math.max(0.0, health - event.getFinalDamage());
        if (health == 0.0) remove();
    }
}
