package io.calnovia.siegecannon.bukkit.listener;

import io.calnovia.siegecannon.bukkit.service.TntCannonService;
import io.calnovia.siegecannon.i18n.I18n;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Handles damage to cannon armor stands.
 *
 * <ul>
 *   <li>Friendly fire (direct hit by a player, or a projectile shot by a player): cancel and report.</li>
 *   <li>Lethal damage: cancel the event and destroy the cannon.</li>
 * </ul>
 */
public final class CannonDamageListener implements Listener {
  private final TntCannonService cannonService;
  private final I18n i18n;

  /**
   * Creates a cannon-damage listener.
   *
   * @param cannonService runtime cannon service
   * @param i18n          localization service
   */
  public CannonDamageListener(TntCannonService cannonService, I18n i18n) {
    this.cannonService = cannonService;
    this.i18n = i18n;
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onDamage(EntityDamageEvent event) {
    // Only armor stands registered as a cannon are handled; all other damage passes through
    // untouched.
    if (!(event.getEntity() instanceof ArmorStand stand)) return;
    var inst = cannonService.findByStand(stand.getUniqueId());
    if (inst == null) return;

    // Players cannot damage cannons at all, even with lethal hits, because this check runs before
    // the lethality test.
    if (event instanceof EntityDamageByEntityEvent byEntity) {
      Player sourcePlayer = extractPlayerSource(byEntity.getDamager());
      if (sourcePlayer != null) {
        event.setCancelled(true);
        sourcePlayer.sendActionBar(
            Component.text(i18n.get(sourcePlayer, "cannon.friendly_fire")));
        return;
      }
    }

    // Final damage is the amount after armor and modifiers; reaching zero or less counts as
    // lethal.
    double projectedHp = stand.getHealth() - event.getFinalDamage();
    if (projectedHp <= 0) {
      // Cancelling keeps the stand from dying through vanilla logic, so removal goes only through
      // the service's destroy.
      event.setCancelled(true);
      cannonService.destroy(inst);
    }
    // Non-lethal damage is applied as usual.
  }

  /**
   * Checks whether the direct attacker is a player, or a projectile fired by a player. Damage via other entities, such as mobs, are not considered friendly fire.
   */
  private Player extractPlayerSource(Entity damager) {
    if (damager instanceof Player player) return player;
    // Projectiles count only when a player shot them; dispenser or mob projectiles can still
    // damage the cannon.
    if (damager instanceof Projectile proj &&
        proj.getShooter() instanceof Player shooter) {
      return shooter;
    }
    return null;
  }
}
