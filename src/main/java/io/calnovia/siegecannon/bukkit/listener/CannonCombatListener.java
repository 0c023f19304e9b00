package io.calnovia.siegecannon.bukkit.listener;

import io.calnovia.siegecannon.bukkit.service.TntCannonService;

import java.util.Iterator;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Monster;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * Handles combat events involving cannon TNT: filters explosion block damage, strips non-monster entity damage, and applies configured damage multipliers.
 */
public final class CannonCombatListener implements Listener {
  private final TntCannonService cannonService;
  private final NamespacedKey cannonTntKey;
  private final boolean protectBlocks;
  private final double fallingProbability;
  private final double destroyProbability;
  private final double fallingInitialVelocity;
  private final double fallingUpwardBoost;

  /**
   * Per-tick budget for converted falling blocks.
   */
  private static final int FALLING_BLOCK_PER_TICK_CAP = 60;

  /** A counter tracking falling blocks spawned this tick. */
  private long fallingBlockTickCounter;
  /** Tick time the counter is currently tracking. */
  private long fallingBlockLastTick = -1L;

  /**
   * Creates a combat listener and reads damage configuration.
   *
   * @param cannonService runtime cannon service
   * @param plugin        plugin used to read config
   */
  public CannonCombatListener(TntCannonService cannonService, JavaPlugin plugin) {
    this.cannonService = cannonService;
    this.cannonTntKey = cannonService.cannonTntKey();
    FileConfiguration cfg = plugin.getConfig();
    this.protectBlocks = cfg.getBoolean("cannon.tnt.protect-blocks", false);
    // Values outside 0..1 are clamped so the two probabilities partition a single roll in [0, 1);
    // with both at 1.0, the falling band covers every roll and no block reaches the destroy
    // branch.
    this.fallingProbability = clamp01(cfg.getDouble("cannon.tnt.explosion.falling-probability", 0.5));
    this.destroyProbability = clamp01(cfg.getDouble("cannon.tnt.explosion.destroy-probability", 0.3));
    this.fallingInitialVelocity = cfg.getDouble("cannon.tnt.explosion.falling-initial-velocity", 0.5);
    this.fallingUpwardBoost = cfg.getDouble("cannon.tnt.explosion.falling-upward-boost", 0.35);
  }

  /**
   * Clamps to the closed range 0..1; NaN passes through unchanged because both comparisons are
   * false for it.
   */
  private static double clamp01(double v) {
    if (v < 0.0) return 0.0;
    if (v > 1.0) return 1.0;
    return v;
  }

  @EventHandler(ignoreCancelled = true)
  public void onExplode(EntityExplodeEvent event) {
    // Only primed TNT tagged with the cannon key is handled; vanilla explosions keep default block
    // and particle behavior.
    if (!isCannonTnt(event.getEntity())) return;

    var center = event.getEntity().getLocation();
    var world = center.getWorld();
    if (world == null) return;

    partitionBlocks(event, center, world);

    world.spawnParticle(Particle.EXPLOSION_EMITTER, center, 1, 0, 0, 0, 0, null, true);
    world.spawnParticle(Particle.EXPLOSION_EMITTER, center, 8, 3, 2, 3, 0, null, true);
    world.spawnParticle(Particle.FLAME, center, 40, 4, 2, 4, 0.3, null, true);
    world.spawnParticle(Particle.LARGE_SMOKE, center, 30, 4, 2, 4, 0.2, null, true);

    world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, SoundCategory.MASTER, 3.0f, 0.8f);
  }

  private void partitionBlocks(EntityExplodeEvent event, Location center, World world) {
    // With protection on, emptying the block list makes the explosion break nothing while entity
    // damage still applies.
    if (protectBlocks) {
      event.blockList().clear();
      return;
    }
    var rng = ThreadLocalRandom.current();
    double cx = center.getX();
    double cy = center.getY();
    double cz = center.getZ();

    // Only count falling blocks spawned during this tick.
    long currentTick = Bukkit.getCurrentTick();
    // The server tick changes every tick, even with the daylight cycle off, so the first explosion
    // of a new tick resets the budget; several cannon blasts within one tick share one cap of 60.
    if (currentTick != fallingBlockLastTick) {
      fallingBlockLastTick = currentTick;
      fallingBlockTickCounter = 0;
    }

    Iterator<Block> it = event.blockList().iterator();
    while (it.hasNext()) {
      Block b = it.next();
      int bx = b.getX();
      int by = b.getY();
      int bz = b.getZ();
      // Air entries are dropped early so they never consume a roll or the falling budget.
      if (b.getType() == Material.AIR) {
        it.remove();
        continue;
      }

      // One roll splits three ways: with falling 0.5 and destroy 0.3, rolls below 0.5 fall, 0.5 to
      // 0.8 are destroyed, and 0.8 or above survive.
      double roll = rng.nextDouble();
      if (roll < fallingProbability) {
        // Once the cap is hit, a falling-band block stays in the list and is destroyed by the
        // explosion like a destroy-band block.
        if (fallingBlockTickCounter >= FALLING_BLOCK_PER_TICK_CAP) {
          // Exceeding the per-tick spawn budget. Skip without removing the block.
          continue;
        }

        // Block data is read before the block is cleared, since afterwards it would read as air.
        var data = b.getBlockData();
        // The block leaves the list and is set to air without physics before the entity spawns, so
        // the explosion does not also break it and the falling block does not overlap a solid
        // block.
        it.remove();
        b.setType(Material.AIR, false);
        spawnFallingBlock(world, bx, by, bz, data, cx, cy, cz);
        fallingBlockTickCounter++;
      } else if (roll < fallingProbability + destroyProbability) {
        // Keep blocks within destroy range to proceed with normal explosion destruction.
        continue;
      } else {
        // The safe case. Remove from the list so the block survives.
        it.remove();
      }
    }
  }

  private void spawnFallingBlock(World world, int bx, int by, int bz, BlockData data,
                                 double cx, double cy, double cz) {
    Location spawnLoc = new Location(world, bx + 0.5, by + 0.5, bz + 0.5);

    // Calculate velocity vector (normalized direction vector) and multiply by initial velocity
    double dx = spawnLoc.getX() - cx;
    double dy = spawnLoc.getY() - cy;
    double dz = spawnLoc.getZ() - cz;
    double lenSq = dx * dx + dy * dy + dz * dz;

    Vector vel;
    // Below 0.01 squared distance the direction cannot be normalized reliably; for example, a
    // block centered on the blast gets straight-up speed 0.5 + 0.35 = 0.85 with the defaults.
    if (lenSq < 1e-4) {
      // If right at the center (or extremely close), assume throwing upward
      vel = new Vector(0, fallingInitialVelocity + fallingUpwardBoost, 0);
    } else {
      double invLen = 1.0 / Math.sqrt(lenSq);
      // A block 2 east of the center with defaults gets velocity (0.5, 0.35, 0).
      vel = new Vector(dx * invLen, dy * invLen, dz * invLen).multiply(fallingInitialVelocity);
      // Add gentle upward boost
      vel.setY(vel.getY() + fallingUpwardBoost);
    }

    // Configure the FallingBlock before it enters the world: block data, no item drop, and initial velocity.
    // Configuring inside the spawn callback applies the data and velocity before the entity is
    // added, so it never appears as the default block.
    world.spawn(spawnLoc, FallingBlock.class, fb -> {
      fb.setBlockData(data);
      fb.setDropItem(false);
      fb.setVelocity(vel);
    });
  }

  @EventHandler(ignoreCancelled = true)
  public void onDamage(EntityDamageByEntityEvent event) {
    if (!isCannonTnt(event.getDamager())) return;
    // Cannon TNT hurts only monsters; hits on players, animals and other entities are cancelled
    // outright.
    if (!(event.getEntity() instanceof Monster)) {
      event.setCancelled(true);
      return;
    }
    event.setDamage(event.getDamage() * cannonService.damageMultiplier());
  }

  private boolean isCannonTnt(Entity entity) {
    if (!(entity instanceof TNTPrimed)) return false;
    return entity.getPersistentDataContainer().has(cannonTntKey, PersistentDataType.BYTE);
  }
}
