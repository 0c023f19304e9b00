package io.calnovia.siegecannon.bukkit.listener;

import io.calnovia.siegecannon.bukkit.service.TntCannonService;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Mounting, firing and leaving a cannon: right-click its stand to mount, left-click while riding
 * to fire, dismount to leave.
 */
public final class CannonInteractListener implements Listener {
  private final TntCannonService cannonService;

  public CannonInteractListener(TntCannonService cannonService) {
    this.cannonService = cannonService;
  }

  /**
   * A right click that another plug-in already cancelled does not mount.
   */
  @EventHandler(ignoreCancelled = true)
  public void onRightClick(PlayerInteractAtEntityEvent event) {
    var inst = cannonService.findByStand(event.getRightClicked().getUniqueId());
    // Stands that are not cannons are left to other handlers.
    if (inst == null) return;
    // Cancelled so the stand's TNT helmet cannot be taken.
    event.setCancelled(true);
    cannonService.tryMount(event.getPlayer(), inst);
  }

  /** A left click in the air arrives already cancelled, so cancelled events are not ignored here. */
  @EventHandler
  public void onLeftClick(PlayerInteractEvent event) {
    // Covers left clicks both in the air and on a block.
    if (!event.getAction().isLeftClick()) return;
    Entity vehicle = event.getPlayer().getVehicle();
    if (vehicle == null) return;
    var inst = cannonService.findByStand(vehicle.getUniqueId());
    if (inst == null) return;
    // Cancelled so a left click on a block while firing does not start breaking it.
    event.setCancelled(true);
    cannonService.tryFire(event.getPlayer(), inst);
  }

  @EventHandler
  public void onDismount(EntityDismountEvent event) {
    if (!(event.getEntity() instanceof Player player)) return;
    // Leaving any vehicle that is not a cannon finds nothing and is ignored.
    var inst = cannonService.findByStand(event.getDismounted().getUniqueId());
    if (inst != null) cannonService.handleDismount(player, inst);
  }
}
